/*
 * Stand-in for the host platform's metadata cache: a form's layout from
 * /metadata/<formId>.json (entity, plugins, controls, fields, list, tree). A list form without a
 * file of its own (<entity>_list) is a plain list of that entity.
 */
package kd.bos.metadata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadata {

  private static final Map<String, JSONObject> CACHE = new ConcurrentHashMap<>();

  public static JSONObject get(String formId) {
    return CACHE.computeIfAbsent(formId, FormMetadata::read);
  }

  private static JSONObject read(String formId) {
    try (InputStream in = FormMetadata.class.getResourceAsStream("/metadata/" + formId + ".json")) {
      if (in == null) {
        return new JSONObject().fluentPut("entity", formId.replaceAll("_list$", "")).fluentPut("list", true);
      }
      return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static JSONObject field(String formId, String field) {
    JSONObject fields = get(formId).getJSONObject("fields");
    return fields == null || fields.getJSONObject(field) == null ? new JSONObject() : fields.getJSONObject(field);
  }
}
