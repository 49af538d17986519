/*
 * Stand-in for the host platform's BeforeF7SelectEvent: the picker's show parameter and filters.
 */
package kd.bos.form.field.events;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

  private final IDataEntityProperty property;
  private final FormShowParameter formShowParameter;

  public BeforeF7SelectEvent(IDataEntityProperty property, FormShowParameter formShowParameter) {
    this.property = property;
    this.formShowParameter = formShowParameter;
  }

  public IDataEntityProperty getProperty() {
    return property;
  }

  public FormShowParameter getFormShowParameter() {
    return formShowParameter;
  }

  public List<QFilter> getCustomQFilters() {
    return formShowParameter.getListFilters();
  }
}
