/*
 * Stand-in for the host platform's HRBaseServiceHelper: queries one entity of the store.
 * queryOriginalArray gives flat rows keyed by the dotted names, one per element of the collection
 * that a dotted property names (one with nulls when it is empty), each filtered on its own.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

  private final String entityName;

  public HRBaseServiceHelper(String entityName) {
    this.entityName = entityName;
  }

  public DynamicObject[] query(String properties, QFilter[] filters) {
    return Store.query(entityName, filters).stream().map(row -> select(row, properties)).toArray(DynamicObject[]::new);
  }

  public DynamicObject[] queryOriginalArray(String properties, QFilter[] filters) {
    List<DynamicObject> flatRows = new ArrayList<>();
    for (DynamicObject row : Store.rows(entityName)) {
      String collection = null;
      for (String property : properties.split(",")) {
        String head = property.trim().split("\\.")[0];
        if (property.contains(".") && row.get(head) instanceof DynamicObjectCollection) {
          collection = head;
        }
      }
      List<DynamicObject> views = new ArrayList<>();
      if (collection == null || row.getDynamicObjectCollection(collection).isEmpty()) {
        views.add(row);
      } else {
        for (DynamicObject element : row.getDynamicObjectCollection(collection)) {
          DynamicObject view = new DynamicObject(entityName);
          view.getValues().putAll(row.getValues());
          DynamicObjectCollection single = new DynamicObjectCollection();
          single.add(element);
          view.set(collection, single);
          views.add(view);
        }
      }
      views.stream().filter(view -> Store.test(view, filters)).forEach(view -> flatRows.add(select(view, properties)));
    }
    return flatRows.toArray(new DynamicObject[0]);
  }

  private DynamicObject select(DynamicObject row, String properties) {
    DynamicObject selected = new DynamicObject(entityName);
    selected.set("id", row.get("id"));
    for (String property : properties.split(",")) {
      selected.set(property.trim(), row.get(property.trim()));
    }
    return selected;
  }
}
