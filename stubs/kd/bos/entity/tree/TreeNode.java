/*
 * Stand-in for the host platform's TreeNode.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

  private final String id;
  private final String text;
  private List<TreeNode> children;

  public TreeNode(String id, String text) {
    this.id = id;
    this.text = text;
  }

  public String getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public List<TreeNode> getChildren() {
    return children;
  }

  public void setChildren(List<TreeNode> children) {
    this.children = children;
  }

  public void addChild(TreeNode child) {
    if (children == null) {
      children = new ArrayList<>();
    }
    children.add(child);
  }

  public TreeNode getTreeNode(String nodeId) {
    if (id.equals(nodeId)) {
      return this;
    }
    for (TreeNode child : children == null ? List.<TreeNode>of() : children) {
      TreeNode found = child.getTreeNode(nodeId);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
