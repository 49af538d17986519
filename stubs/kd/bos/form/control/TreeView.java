/*
 * Stand-in for the host platform's TreeView control: keeps what was shown of the tree.
 */
package kd.bos.form.control;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;

public class TreeView {

  private boolean rootVisible = true;
  private TreeNode focusNode;
  private final Set<String> expanded = new LinkedHashSet<>();

  public void setRootVisible(boolean rootVisible) {
    this.rootVisible = rootVisible;
  }

  public boolean isRootVisible() {
    return rootVisible;
  }

  public void focusNode(TreeNode node) {
    this.focusNode = node;
  }

  public TreeNode getFocusNode() {
    return focusNode;
  }

  public void expand(String nodeId) {
    expanded.add(nodeId);
  }

  public Set<String> getExpanded() {
    return expanded;
  }
}
