/*
 * Stand-in for the host platform's RuleCondition control: holds the scene and the condition
 * expression; setting the scene caches the date format the control uses.
 */
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.IFormView;

public class RuleCondition {

  private final IFormView view;
  private String scene;
  private String value;
  private String date;

  public RuleCondition(IFormView view) {
    this.view = view;
  }

  public String getScene() {
    return scene;
  }

  public void setScene(String scene) {
    this.scene = scene;
    view.getPageCache().put("ruleDateFormat", "yyyy-MM-dd");
  }

  public String getValue() {
    return value;
  }

  public String getValue(boolean build) {
    return value;
  }

  public void setValueAndUpdateControl(String value) {
    this.value = value;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }
}
