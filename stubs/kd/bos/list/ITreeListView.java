/*
 * Stand-in for the host platform's ITreeListView.
 */
package kd.bos.list;

import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.TreeListModel;

public interface ITreeListView {

  TreeListModel getTreeModel();

  TreeView getTreeView();
}
