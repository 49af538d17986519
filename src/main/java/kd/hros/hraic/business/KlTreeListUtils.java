/*
 * Tree helpers of the knowledge category lists.
 */
package kd.hros.hraic.business;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * Walks depth first, parent before children: for a start node with children B (holding C) and D,
 * ids gains B, C, D, and the start node's own id is never added.
 */
public class KlTreeListUtils {

    /**
     * 递归收集所有下级节点id
     */
    public static void getAllChildIds(TreeNode treeNode, List<Long> ids) {
        if (treeNode == null || treeNode.getChildren() == null) {
            return;
        }
        for (TreeNode child : treeNode.getChildren()) {
            ids.add(Long.parseLong(child.getId()));
            getAllChildIds(child, ids);
        }
    }
}
