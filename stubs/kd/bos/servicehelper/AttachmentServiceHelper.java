/*
 * Stand-in for the host platform's AttachmentServiceHelper: reads the attachment table
 * (bos_attachment: entity, pk, panel, name, url), grouped by the record's pk.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {

  public static Map<String, List<Map<String, Object>>> getAttachments(String entity, Object[] pks, String panelKey,
      boolean withUrl) {
    Map<String, List<Map<String, Object>>> attachments = new HashMap<>();
    for (DynamicObject row : Store.query("bos_attachment", new QFilter("entity", "=", entity),
        new QFilter("pk", "in", pks), new QFilter("panel", "=", panelKey))) {
      Map<String, Object> attachment = new HashMap<>();
      attachment.put("name", row.getString("name"));
      attachment.put("url", row.getString("url"));
      attachments.computeIfAbsent(row.getString("pk"), key -> new ArrayList<>()).add(attachment);
    }
    return attachments;
  }
}
