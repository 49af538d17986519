/*
 * Stand-in for the host platform's database: in-memory tables of DynamicObject by entity, with
 * ids unique across all tables. Tables load from JSON ({"entity": [rows]}): whole numbers become
 * Long, yyyy-MM-dd strings Date, arrays of objects DynamicObjectCollection.
 */
package kd.bos.orm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class Store {

  private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
  private static long nextId = 9_000_000L;

  public static void clear() {
    TABLES.clear();
  }

  public static void load(String json) {
    JSONObject tables = JSON.parseObject(json);
    for (String entity : tables.keySet()) {
      for (Object row : tables.getJSONArray(entity)) {
        rows(entity).add(toObject(entity, (JSONObject) row));
      }
    }
  }

  public static DynamicObject toObject(String entity, JSONObject row) {
    DynamicObject object = new DynamicObject(entity);
    row.forEach((key, value) -> object.set(key, toValue(key, value)));
    return object;
  }

  private static Object toValue(String key, Object value) {
    if (value instanceof Integer) {
      return ((Integer) value).longValue();
    }
    if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
      try {
        return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
      } catch (ParseException e) {
        return value;
      }
    }
    if (value instanceof JSONArray) {
      DynamicObjectCollection collection = new DynamicObjectCollection();
      ((JSONArray) value).forEach(element -> collection.add(toObject(key, (JSONObject) element)));
      return collection;
    }
    return value;
  }

  public static List<DynamicObject> rows(String entity) {
    return TABLES.computeIfAbsent(entity, key -> new ArrayList<>());
  }

  public static DynamicObject find(Object id) {
    return TABLES.values().stream().flatMap(List::stream)
        .filter(row -> compare(row.get("id"), id) == 0).findFirst().orElse(null);
  }

  public static List<DynamicObject> query(String entity, QFilter... filters) {
    return rows(entity).stream().filter(row -> test(row, filters)).collect(Collectors.toList());
  }

  public static boolean test(DynamicObject row, QFilter... filters) {
    return Stream.of(filters).allMatch(filter -> filter == null || filter.test(row));
  }

  public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
    Comparator<DynamicObject> order = (one, other) -> 0;
    for (String part : Objects.toString(orderBy, "").split(",")) {
      String[] words = part.trim().split("\\s+");
      if (!words[0].isEmpty()) {
        Comparator<DynamicObject> byField = (one, other) -> compare(one.get(words[0]), other.get(words[0]));
        order = order.thenComparing(words.length > 1 && "desc".equals(words[1]) ? byField.reversed() : byField);
      }
    }
    rows.sort(order);
    return rows;
  }

  public static DynamicObject save(DynamicObject object) {
    DynamicObject stored = object.getLong("id") == 0 ? null : find(object.get("id"));
    if (stored == null) {
      stored = new DynamicObject(object.getEntityName());
      object.set("id", object.getLong("id") == 0 ? nextId++ : object.get("id"));
      rows(object.getEntityName()).add(stored);
    }
    stored.getValues().putAll(object.getValues());
    return stored;
  }

  public static void delete(String entity, Collection<?> ids) {
    rows(entity).removeIf(row -> ids.stream().anyMatch(id -> compare(row.get("id"), id) == 0));
  }

  /**
   * Numbers by value, dates by time, anything else by its text; null first.
   */
  public static int compare(Object one, Object other) {
    if (one == null || other == null) {
      return one == other ? 0 : one == null ? -1 : 1;
    }
    if (one instanceof Number && other instanceof Number) {
      return new BigDecimal(one.toString()).compareTo(new BigDecimal(other.toString()));
    }
    if (one instanceof Date && other instanceof Date) {
      return ((Date) one).compareTo((Date) other);
    }
    return String.valueOf(one).compareTo(String.valueOf(other));
  }
}
