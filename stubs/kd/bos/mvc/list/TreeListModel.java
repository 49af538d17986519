/*
 * Stand-in for the host platform's TreeListModel: the tree, its current node and query parameters.
 */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {

  private final TreeNode root;
  private final Map<String, Object> queryParas = new HashMap<>();
  private Object currentNodeId;

  public TreeListModel(TreeNode root) {
    this.root = root;
  }

  public TreeNode getRoot() {
    return root;
  }

  public Object getCurrentNodeId() {
    return currentNodeId;
  }

  public void setCurrentNodeId(Object currentNodeId) {
    this.currentNodeId = currentNodeId;
  }

  public Map<String, Object> getQueryParas() {
    return queryParas;
  }
}
