/*
 * Stand-in for the host platform's AbstractFormPlugin: the events a form fires, empty here.
 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public abstract class AbstractFormPlugin {

  private IFormView view;

  public void setView(IFormView view) {
    this.view = view;
  }

  public IFormView getView() {
    return view;
  }

  public DataModel getModel() {
    return view.getModel();
  }

  public <T> T getControl(String key) {
    return view.getControl(key);
  }

  public Map<String, String> getPageCache() {
    return view.getPageCache();
  }

  public void registerListener(EventObject e) {
  }

  public void afterCreateNewData(EventObject e) {
  }

  public void beforeBindData(EventObject e) {
  }

  public void afterBindData(EventObject e) {
  }

  public void propertyChanged(PropertyChangedArgs e) {
  }

  public void beforeDoOperation(BeforeDoOperationEventArgs e) {
  }

  public void afterDoOperation(AfterDoOperationEventArgs e) {
  }
}
