/*
 * Stand-in for the host platform's IFormView: what a plug-in asks of its form.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

  void setVisible(Boolean visible, String... keys);

  void setEnable(Boolean enable, String... keys);

  IFormView getParentView();

  FormShowParameter getFormShowParameter();

  Map<String, String> getPageCache();

  <T> T getControl(String key);

  DataModel getModel();

  void showTipNotification(String message);

  void showSuccessNotification(String message);

  void showForm(FormShowParameter parameter);

  void showOperationResult(OperationResult result);

  void sendFormAction(IFormView view);

  void close();

  void updateView();
}
