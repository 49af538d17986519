/*
 * Tree-list plugin for knowledge categories that hides the tree root and keeps node 1010 out of
 * ordinary list queries. It opens focused on node 1010 with its whole subtree expanded. Choosing
 * any other node replaces the platform's tree filter with one listing that node and all its
 * descendants. After binding it hides the new, edit and delete buttons. Before the new operation
 * it asks KnowledgeCategoryService.levelLimit whether another level fits under the current node,
 * and cancels with a tip when it does not.
 */
package kd.hros.hraic.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.hros.hraic.business.KlTreeListUtils;
import kd.hros.hraic.business.KnowledgeCategoryService;
import kd.hros.hraic.constants.KnowledgeCategoryConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Description  : 知识库分类列表插件
 */
public class KnowledgeCategoryTreeList extends AbstractTreeListPlugin implements KnowledgeCategoryConstants {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        List<QFilter> qFilters = evt.getQFilters();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 查的时候还是所有节点
        Object queryRoot = formShowParameter.getCustomParam("QUERY_ROOT");
        // Node 1010 is excluded unless the opener passes QUERY_ROOT as true, as the edit form's
        // parent picker does; rows sort by level, and newest first within a level.
        if (!Boolean.TRUE.equals(queryRoot)) {
            qFilters.add(new QFilter("id", "!=", 1010L));
        }
        evt.setOrderBy("level asc,createtime desc");
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        // The fixed id string is the fallback when no node is selected; for it and for node 1010
        // the platform's own filter is left in place.
        String nodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
        if (getTreeModel().getCurrentNodeId() != null) {
            nodeId = getTreeModel().getCurrentNodeId().toString();
        }

        if (!StringUtils.equalsAny(nodeId, "8609760E-EF83-4775-A9FF-CCDEC7C0B689", "1010")) {
            // Cancelling drops the default filter. The parents list starts with the node id and is
            // handed to KlTreeListUtils.getAllChildIds with the matching tree node. The resulting
            // filter matches rows whose parent is in that list, plus the node itself.
            evt.setCancel(true);
            List<Long> parents = new ArrayList(10);
            parents.add(Long.parseLong(nodeId));
            TreeNode treeNode = getTreeModel().getRoot().getTreeNode(nodeId);
            KlTreeListUtils.getAllChildIds(treeNode, parents);
            QFilter qFilter = new QFilter("parent", "in", parents.toArray());
            qFilter.or("id", "=", Long.parseLong(nodeId));
            evt.addQFilter(qFilter);
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        // 设置树网格不显示根节点
        getTreeListView().getTreeView().setRootVisible(false);
    }

    @Override
    public void refreshNode(RefreshNodeEvent refreshNodeEvent) {
        TreeListModel treeModel = (TreeListModel) this.getTreeModel();
        // 设置树网格不显示根节点
        getTreeListView().getTreeView().setRootVisible(false);
        // The root is hidden again and the sort is set before super, so refreshed children come
        // back ordered by level, then index, then newest creation.
        treeModel.getQueryParas().put("order", "level asc,index asc,createtime desc");
        super.refreshNode(refreshNodeEvent);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);

        this.getView().setVisible(false, "btnnew", "btnedit", "btndel");

        if (this.getTreeListView() == null) {
            return;
        }
        TreeView treeView = this.getTreeListView().getTreeView();
        String currentNodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
        if (getTreeModel().getCurrentNodeId() != null) {
            currentNodeId = getTreeModel().getCurrentNodeId().toString();
        }
        // With no node selected, the root's child 1010 is focused and expanded with all its
        // descendants. It is also made current, so later filter and operation events treat it as
        // the selected node.
        if (currentNodeId.equals("8609760E-EF83-4775-A9FF-CCDEC7C0B689")) {
            TreeNode root = this.getTreeModel().getRoot();
            List<TreeNode> children = root.getChildren();
            if (children == null) {
                return;
            }
            Optional<TreeNode> first = children.stream().filter(
                    child -> "1010".equals(child.getId())).findFirst();
            if (first.isPresent()) {
                TreeNode treeNode = first.get();
                treeView.focusNode(treeNode);
                treeView.expand("1010");
                expandAll(treeNode);
                this.getTreeModel().setCurrentNodeId("1010");
            }
        } else {
            // For an already selected node, only that node is expanded.
            treeView.expand(currentNodeId);
        }
    }

    /**
     * Depth-first expansion of every descendant; a null child list ends a branch.
     */
    private void expandAll(TreeNode parentTreeNode) {
        List<TreeNode> children = parentTreeNode.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                getTreeListView().getTreeView().expand(child.getId());
                expandAll(child);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 新增时校验分类层级上限
        if (StringUtils.equals(operateKey, "new")) {
            String currentNodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
            if (getTreeModel().getCurrentNodeId() != null) {
                currentNodeId = getTreeModel().getCurrentNodeId().toString();
            }
            KnowledgeCategoryService categoryService = new KnowledgeCategoryService();
            // The limit of 5 matches the five levels named in the tip; the check receives the
            // current node id, or the fallback string when no node is selected.
            int maxLevel = 5;
            boolean success = categoryService.levelLimit(currentNodeId, maxLevel);
            if (!success) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("最多可添加五级知识库分类。",
                                "KnowledgeCategoryTreeList_1", "hros-hraic-formplugin"));
                args.setCancel(true);
            }
        }
    }
}
