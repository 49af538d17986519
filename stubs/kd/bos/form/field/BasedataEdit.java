/*
 * Stand-in for the host platform's BasedataEdit: a click fires beforeF7Select, then opens the
 * list of the picked entity (formId entity_list) with the event's parameters and filters.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

  private final IFormView view;
  private final String key;
  private final String entityName;
  private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

  public BasedataEdit(IFormView view, String key, String entityName) {
    this.view = view;
    this.key = key;
    this.entityName = entityName;
  }

  public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
    listeners.add(listener);
  }

  public void click() {
    FormShowParameter parameter = new FormShowParameter();
    parameter.setFormId(entityName + "_list");
    BeforeF7SelectEvent event = new BeforeF7SelectEvent(() -> key, parameter);
    listeners.forEach(listener -> listener.beforeF7Select(event));
    view.showForm(parameter);
  }
}
