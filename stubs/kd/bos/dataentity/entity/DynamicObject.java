/*
 * Stand-in for the host platform's DynamicObject: a map of field values. A dotted path navigates
 * references and collections (first element), x_id reads x.id, and a reference stored as a bare
 * id answers .id with itself and any other field from the store.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.Store;

public class DynamicObject {

  private final String entityName;
  private final Map<String, Object> values = new LinkedHashMap<>();

  public DynamicObject(String entityName) {
    this.entityName = entityName;
  }

  public String getEntityName() {
    return entityName;
  }

  public Map<String, Object> getValues() {
    return values;
  }

  public Object get(String path) {
    if (values.containsKey(path)) {
      return values.get(path);
    }
    int dot = path.indexOf('.');
    if (dot < 0) {
      return path.endsWith("_id") ? get(path.substring(0, path.length() - 3) + ".id") : null;
    }
    Object head = get(path.substring(0, dot));
    String rest = path.substring(dot + 1);
    if (head instanceof List) {
      head = ((List<?>) head).isEmpty() ? null : ((List<?>) head).get(0);
    }
    if (head == null || head instanceof DynamicObject) {
      return head == null ? null : ((DynamicObject) head).get(rest);
    }
    if ("id".equals(rest)) {
      return head;
    }
    DynamicObject reference = Store.find(head);
    return reference == null ? null : reference.get(rest);
  }

  /**
   * Any key is stored here, while the platform's object only holds the properties its entity type
   * declares.
   */
  public void set(String key, Object value) {
    values.put(key, value);
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
  }

  public long getLong(String path) {
    Object value = get(path);
    if (value instanceof DynamicObject) {
      value = ((DynamicObject) value).get("id");
    }
    return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
  }

  public boolean getBoolean(String path) {
    Object value = get(path);
    return value != null && ("true".equals(value.toString()) || "1".equals(value.toString()));
  }

  public Date getDate(String path) {
    return (Date) get(path);
  }

  public DynamicObject getDynamicObject(String path) {
    Object value = get(path);
    return value == null || value instanceof DynamicObject ? (DynamicObject) value : Store.find(value);
  }

  public DynamicObjectCollection getDynamicObjectCollection(String path) {
    return (DynamicObjectCollection) get(path);
  }
}
