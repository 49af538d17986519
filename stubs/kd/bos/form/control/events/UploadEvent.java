/*
 * Stand-in for the host platform's UploadEvent: the uploaded files, each a map with name and url.
 */
package kd.bos.form.control.events;

public class UploadEvent {

  private final Object[] urls;
  private boolean cancel;
  private String cancelMsg;

  public UploadEvent(Object[] urls) {
    this.urls = urls;
  }

  public Object[] getUrls() {
    return urls;
  }

  public boolean isCancel() {
    return cancel;
  }

  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }

  public String getCancelMsg() {
    return cancelMsg;
  }

  public void setCancelMsg(String cancelMsg) {
    this.cancelMsg = cancelMsg;
  }
}
