/*
 * Stand-in for the host platform's FormShowParameter: what a form is opened with. A pkId opens
 * that record for editing; without one the form opens a new record. A list takes listFilters.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.orm.query.QFilter;

public class FormShowParameter {

  private String formId;
  private Object pkId;
  private final Map<String, Object> customParams = new HashMap<>();
  private final OpenStyle openStyle = new OpenStyle();
  private final List<QFilter> listFilters = new ArrayList<>();

  public String getFormId() {
    return formId;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }

  public Object getPkId() {
    return pkId;
  }

  public void setPkId(Object pkId) {
    this.pkId = pkId;
  }

  public OperationStatus getStatus() {
    return pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT;
  }

  public Object getCustomParam(String key) {
    return customParams.get(key);
  }

  public Map<String, Object> getCustomParams() {
    return customParams;
  }

  public void setCustomParam(String key, Object value) {
    customParams.put(key, value);
  }

  public OpenStyle getOpenStyle() {
    return openStyle;
  }

  public List<QFilter> getListFilters() {
    return listFilters;
  }
}
