/*
 * A form that a GPT action may open: what the knowledge text says of it and the ids a link needs.
 * fastjson writes it and reads it back between the steps, so every field has a getter and setter.
 */
package kd.hros.hraic.gpt.form;

/**
 * A plain mutable bean with no validation; every field may be null except autoOpen, which defaults
 * to false.
 */
public class FormParamDTO {

  private String formName;
  private String intention;
  private String questions;
  private String description;
  private String billFormId;
  private String billPkId;
  private String appId;
  private String title;
  /**
   * Primitive, so a missing value reads back as false rather than null.
   */
  private boolean autoOpen;
  private String remark;
  /**
   * The ten-argument constructor does not set it; only setMenuId fills it, so a constructed
   * instance holds null until that call.
   */
  private String menuId;

  /**
   * Gives the empty instance that the setters then fill one field at a time.
   */
  public FormParamDTO() {
  }

  /**
   * Takes every field except menuId, in declaration order.
   */
  public FormParamDTO(String formName, String intention, String questions, String description, String billFormId,
      String billPkId, String appId, String title, boolean autoOpen, String remark) {
    this.formName = formName;
    this.intention = intention;
    this.questions = questions;
    this.description = description;
    this.billFormId = billFormId;
    this.billPkId = billPkId;
    this.appId = appId;
    this.title = title;
    this.autoOpen = autoOpen;
    this.remark = remark;
  }

  public String getFormName() {
    return formName;
  }

  public void setFormName(String formName) {
    this.formName = formName;
  }

  public String getIntention() {
    return intention;
  }

  public void setIntention(String intention) {
    this.intention = intention;
  }

  public String getQuestions() {
    return questions;
  }

  public void setQuestions(String questions) {
    this.questions = questions;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getBillFormId() {
    return billFormId;
  }

  public void setBillFormId(String billFormId) {
    this.billFormId = billFormId;
  }

  public String getBillPkId() {
    return billPkId;
  }

  public void setBillPkId(String billPkId) {
    this.billPkId = billPkId;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Named isAutoOpen, so bean tools see the property as autoOpen.
   */
  public boolean isAutoOpen() {
    return autoOpen;
  }

  public void setAutoOpen(boolean autoOpen) {
    this.autoOpen = autoOpen;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getMenuId() {
    return menuId;
  }

  public void setMenuId(String menuId) {
    this.menuId = menuId;
  }
}
