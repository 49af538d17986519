/*
 * Tree plugin of the knowledge list. initializeTree hangs each subcategory under its category
 * (source true) or under its parent subcategory. A node click caches the node's type,
 * hraic_klcategory or hraic_klsubcategory, as currentnote_type for HraicKnowledgeList. After the
 * newsubcategory operation it opens hraic_klsubcategory with the source, nodeid and level that
 * KlSubCategoryEdit reads.
 */
package kd.hros.hraic.formplugin.web;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 知识库列表分类树插件
 */
public class HraicKnowledgeTreeList extends AbstractTreeListPlugin {

    private static final String CATEGORY = "hraic_klcategory";
    private static final String SUBCATEGORY = "hraic_klsubcategory";

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        TreeNode root = getTreeModel().getRoot();
        // All subcategories are read with no filter and attached to the tree the superclass has
        // already built.
        DynamicObject[] subCategoryDys = new HRBaseServiceHelper(SUBCATEGORY).query("name,source,category,parent,level",
                new QFilter[0]);
        // 按层级挂载，上级子分类先于下级
        Arrays.sort(subCategoryDys, Comparator.comparingLong(dy -> dy.getLong("level")));
        // The level sort matters because getTreeNode finds only nodes already attached; without
        // it, a level 4 subcategory read before its level 3 parent would be dropped.
        for (DynamicObject subCategoryDy : subCategoryDys) {
            // source true hangs the subcategory directly under its category; otherwise it hangs
            // under its parent subcategory.
            String parentId = subCategoryDy.getBoolean("source") ? subCategoryDy.getString("category.id")
                    : subCategoryDy.getString("parent.id");
            TreeNode parentNode = root.getTreeNode(parentId);
            // A parent missing from the tree causes the subcategory to be skipped, and its
            // descendants with it.
            if (parentNode != null) {
                parentNode.addChild(new TreeNode(subCategoryDy.getString("id"), subCategoryDy.getString("name")));
            }
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        super.treeNodeClick(e);
        // Any node without a category record, including one with a non-numeric id, is cached as a
        // subcategory.
        String nodeType = queryNode(CATEGORY, String.valueOf(e.getNodeId())).length > 0 ? CATEGORY : SUBCATEGORY;
        getPageCache().put("currentnote_type", nodeType);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("newsubcategory".equals(args.getOperateKey()) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            String nodeId = String.valueOf(getTreeModel().getCurrentNodeId());
            DynamicObject[] categoryDys = queryNode(CATEGORY, nodeId);
            // The category lookup wins, and subcategories are queried only when no category has
            // that id.
            DynamicObject[] nodeDys = categoryDys.length > 0 ? categoryDys : queryNode(SUBCATEGORY, nodeId);
            // 新增子分类
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(SUBCATEGORY);
            // source is true only when the current node is a category, matching the flag
            // initializeTree reads.
            showParameter.setCustomParam("source", categoryDys.length > 0);
            showParameter.setCustomParam("nodeid", nodeId);
            // The level passed is the current node's own level, or 1 when neither entity holds the
            // node.
            showParameter.setCustomParam("level", nodeDys.length > 0 ? (int) nodeDys[0].getLong("level") : 1);
            getView().showForm(showParameter);
        }
    }

    private DynamicObject[] queryNode(String entityNumber, String nodeId) {
        // Non-numeric ids return no rows instead of failing in Long.parseLong.
        if (!NumberUtils.isDigits(nodeId)) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(entityNumber).query("level",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(nodeId))});
    }
}
