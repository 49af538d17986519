/*
 * Stand-in for the host platform's AbstractTreeListPlugin: refreshNode reloads the node's
 * children in the order of the tree model's query parameters.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.TreeListModel;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

  public void initializeTree(EventObject e) {
  }

  public void buildTreeListFilter(BuildTreeListFilterEvent e) {
  }

  public void treeNodeClick(TreeNodeEvent e) {
  }

  public void refreshNode(RefreshNodeEvent e) {
    ((ListView) getView()).reloadNode(String.valueOf(e.getNodeId()));
  }

  public ITreeListView getTreeListView() {
    return ((IListView) getView()).getTreeListView();
  }

  public TreeListModel getTreeModel() {
    return getTreeListView().getTreeModel();
  }
}
