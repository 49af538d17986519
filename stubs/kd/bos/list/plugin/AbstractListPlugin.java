/*
 * Stand-in for the host platform's AbstractListPlugin.
 */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

  public void setFilter(SetFilterEvent e) {
  }

  public ListSelectedRowCollection getSelectedRows() {
    return ((ListView) getView()).getSelectedRows();
  }
}
