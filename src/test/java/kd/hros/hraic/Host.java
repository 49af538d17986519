package kd.hros.hraic;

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

  @SuppressWarnings("unchecked")
  public static <T extends FormView> T open(String formId, Object pkId) {
    FormShowParameter parameter = new FormShowParameter();
    parameter.setFormId(formId);
    parameter.setPkId(pkId);
    return (T) FormView.open(parameter, null);
  }
}
