/*
 * Stand-in for the host platform's data model: holds the form's data entity. A value set outside
 * beginInit/endInit fires propertyChanged; null on a collection field stores an empty collection.
 */
package kd.bos.entity.datamodel;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel {

  private final DynamicObject dataEntity;
  private final Consumer<PropertyChangedArgs> listener;
  private boolean initializing;

  public DataModel(DynamicObject dataEntity, Consumer<PropertyChangedArgs> listener) {
    this.dataEntity = dataEntity;
    this.listener = listener;
  }

  public void beginInit() {
    initializing = true;
  }

  public void endInit() {
    initializing = false;
  }

  public DynamicObject getDataEntity() {
    return dataEntity;
  }

  public Object getValue(String key) {
    return dataEntity.get(key);
  }

  public void setValue(String key, Object value) {
    Object oldValue = dataEntity.get(key);
    Object newValue = value == null && oldValue instanceof DynamicObjectCollection ? new DynamicObjectCollection() : value;
    dataEntity.set(key, newValue);
    if (!initializing) {
      listener.accept(new PropertyChangedArgs(() -> key, new ChangeData(oldValue, newValue)));
    }
  }
}
