package kd.hros.hraic;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.Store;

/**
 * Starts each test as the host does: fresh store data (fastjson's lenient JSON), a current user,
 * and forms opened from their metadata.
 */
public final class Host {

  public static void data(long userId, String json) {
    Store.clear();
    Store.load(json);
    RequestContext.get().setCurrUserId(userId);
  }

  /**
   * The parameter map a GPT action is called with, from key, value pairs.
   */
  public static Map<String, String> params(String... keyValues) {
    Map<String, String> params = new HashMap<>();
    for (int index = 0; index < keyValues.length; index += 2) {
      params.put(keyValues[index], keyValues[index + 1]);
    }
    return params;
  }

  @SuppressWarnings("unchecked")
  public static <T extends FormView> T open(String formId, Object pkId) {
    FormShowParameter parameter = new FormShowParameter();
    parameter.setFormId(formId);
    parameter.setPkId(pkId);
    return (T) FormView.open(parameter, null);
  }
}
