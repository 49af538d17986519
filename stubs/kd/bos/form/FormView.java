/*
 * Stand-in for the host platform's form view. Opening a form reads its metadata, creates its
 * plug-ins and controls and fires registerListener, afterCreateNewData (new records, after the
 * field defaults), beforeBindData and afterBindData. It keeps what the plug-ins did to it.
 */
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;
import kd.bos.metadata.FormMetadata;
import kd.bos.orm.Store;

public class FormView implements IFormView {

  protected final FormShowParameter showParameter;
  protected final JSONObject metadata;
  private final IFormView parentView;
  private final List<AbstractFormPlugin> plugins = new ArrayList<>();
  private final Map<String, Object> controls = new HashMap<>();
  private final Map<String, String> pageCache = new HashMap<>();
  private final Set<String> hidden = new LinkedHashSet<>();
  private final Set<String> disabled = new LinkedHashSet<>();
  private final List<String> notifications = new ArrayList<>();
  private final List<FormView> shownForms = new ArrayList<>();
  private boolean closed;
  private DataModel model;

  protected FormView(FormShowParameter showParameter, JSONObject metadata, IFormView parentView) {
    this.showParameter = showParameter;
    this.metadata = metadata;
    this.parentView = parentView;
    for (Object className : metadata.getJSONArray("plugins") == null ? List.of() : metadata.getJSONArray("plugins")) {
      try {
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className.toString()).getDeclaredConstructor().newInstance();
        plugin.setView(this);
        plugins.add(plugin);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    JSONObject controlTypes = metadata.getJSONObject("controls") == null ? new JSONObject() : metadata.getJSONObject("controls");
    controlTypes.forEach((key, type) -> controls.put(key, newControl(key, type.toString().split(":"))));
  }

  public static FormView open(FormShowParameter showParameter, IFormView parentView) {
    JSONObject metadata = FormMetadata.get(showParameter.getFormId());
    FormView view = metadata.getBooleanValue("list") ? new ListView(showParameter, metadata, parentView)
        : new FormView(showParameter, metadata, parentView);
    view.start();
    return view;
  }

  private Object newControl(String key, String[] type) {
    switch (type[0]) {
      case "AttachmentPanel":
        return new AttachmentPanel();
      case "RuleCondition":
        return new RuleCondition(this);
      case "ComboEdit":
        return new ComboEdit();
      default:
        return new BasedataEdit(this, key, type[1]);
    }
  }

  protected void start() {
    EventObject event = new EventObject(this);
    fire(plugin -> plugin.registerListener(event));
    JSONObject defaults = new JSONObject();
    JSONObject fields = metadata.getJSONObject("fields") == null ? new JSONObject() : metadata.getJSONObject("fields");
    fields.forEach((key, field) -> defaults.put(key, ((JSONObject) field).get("default")));
    DynamicObject dataEntity = Store.toObject(metadata.getString("entity"), defaults);
    if (showParameter.getPkId() != null) {
      dataEntity.getValues().putAll(Store.find(showParameter.getPkId()).getValues());
    }
    model = new DataModel(dataEntity, args -> fire(plugin -> plugin.propertyChanged(args)));
    if (showParameter.getPkId() == null) {
      fire(plugin -> plugin.afterCreateNewData(event));
    }
    fire(plugin -> plugin.beforeBindData(event));
    fire(plugin -> plugin.afterBindData(event));
  }

  protected void fire(Consumer<AbstractFormPlugin> event) {
    plugins.forEach(event);
  }

  /**
   * Runs an operation as a user's click does; returns it with the option the plug-ins set.
   */
  public FormOperate invokeOperation(String operateKey) {
    FormOperate operate = new FormOperate(operateKey);
    BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
    fire(plugin -> plugin.beforeDoOperation(before));
    if (!before.isCancel()) {
      OperationResult result = runOperation(operateKey);
      fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result)));
    }
    return operate;
  }

  /**
   * Only the save operation does anything here: it writes the data entity to the store, and every
   * operation, save included, reports success, while the platform runs each operation's own
   * service and validation, which can fail.
   */
  protected OperationResult runOperation(String operateKey) {
    if ("save".equals(operateKey)) {
      Store.save(model.getDataEntity());
    }
    return new OperationResult(true);
  }

  @Override
  public void setVisible(Boolean visible, String... keys) {
    mark(hidden, !visible, keys);
  }

  @Override
  public void setEnable(Boolean enable, String... keys) {
    mark(disabled, !enable, keys);
  }

  private static void mark(Set<String> marked, boolean on, String... keys) {
    for (String key : keys) {
      if (on) {
        marked.add(key);
      } else {
        marked.remove(key);
      }
    }
  }

  public Set<String> getHidden() {
    return hidden;
  }

  public Set<String> getDisabled() {
    return disabled;
  }

  @Override
  public IFormView getParentView() {
    return parentView;
  }

  @Override
  public FormShowParameter getFormShowParameter() {
    return showParameter;
  }

  @Override
  public Map<String, String> getPageCache() {
    return pageCache;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getControl(String key) {
    return (T) controls.get(key);
  }

  @Override
  public DataModel getModel() {
    return model;
  }

  @Override
  public void showTipNotification(String message) {
    // Messages are only recorded for the test to read, where the platform shows them to the user.
    notifications.add(message);
  }

  @Override
  public void showSuccessNotification(String message) {
    notifications.add(message);
  }

  @Override
  public void showOperationResult(OperationResult result) {
    notifications.add(result.isSuccess() ? "operation succeeded" : "operation failed");
  }

  public List<String> getNotifications() {
    return notifications;
  }

  @Override
  public void showForm(FormShowParameter parameter) {
    // The child form opens at once, with all its plug-in events, instead of being sent to the
    // client to open.
    shownForms.add(open(parameter, this));
  }

  public List<FormView> getShownForms() {
    return shownForms;
  }

  /**
   * The stand-in has no client: every action already reached the view it was meant for.
   */
  @Override
  public void sendFormAction(IFormView view) {
  }

  @Override
  public void close() {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Does nothing here, while the platform's view pushes the model's values to its controls.
   */
  @Override
  public void updateView() {
  }
}
