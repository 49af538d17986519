/*
 * Stand-in for the host platform's QFilter: evaluates =, !=, <, <=, >, >=, in and like (%) on a
 * row; a path through a collection matches when any element does, a reference compares by its
 * id, and and/or append to this filter in order.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Store;

public class QFilter {

  private final String property;
  private final String cp;
  private final Object value;
  private final List<Object[]> nests = new ArrayList<>();

  public QFilter(String property, String cp, Object value) {
    this.property = property;
    this.cp = cp;
    this.value = value;
  }

  public QFilter and(QFilter filter) {
    nests.add(new Object[] {"and", filter});
    return this;
  }

  public QFilter or(QFilter filter) {
    nests.add(new Object[] {"or", filter});
    return this;
  }

  public QFilter or(String property, String cp, Object value) {
    return or(new QFilter(property, cp, value));
  }

  public boolean test(DynamicObject row) {
    boolean result = values(row, property).stream().anyMatch(this::matches);
    for (Object[] nest : nests) {
      boolean next = ((QFilter) nest[1]).test(row);
      result = "and".equals(nest[0]) ? result && next : result || next;
    }
    return result;
  }

  private static List<Object> values(DynamicObject row, String path) {
    int dot = path.indexOf('.');
    if (dot > 0 && row.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
      List<Object> found = new ArrayList<>();
      for (DynamicObject element : row.getDynamicObjectCollection(path.substring(0, dot))) {
        found.addAll(values(element, path.substring(dot + 1)));
      }
      return found;
    }
    Object found = row.get(path);
    return Collections.singletonList(found instanceof DynamicObject ? ((DynamicObject) found).get("id") : found);
  }

  private boolean matches(Object actual) {
    if ("in".equals(cp)) {
      Collection<?> list = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
      return list.stream().anyMatch(item -> Store.compare(actual, item) == 0);
    }
    if ("like".equals(cp)) {
      String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q");
      return actual != null && String.valueOf(actual).matches(regex);
    }
    int order = Store.compare(actual, value);
    switch (cp) {
      case "=":
        return order == 0;
      case "!=":
        return order != 0;
      case "<":
        return actual != null && order < 0;
      case "<=":
        return actual != null && order <= 0;
      case ">":
        return actual != null && order > 0;
      default:
        return actual != null && order >= 0;
    }
  }
}
