/*
 * Stand-in for the host platform's IListView.
 */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

  ITreeListView getTreeListView();

  void refresh();
}
