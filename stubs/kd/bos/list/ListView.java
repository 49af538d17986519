/*
 * Stand-in for the host platform's list view, a tree list when its metadata has a tree (entity,
 * parent field, and the list field a node filters). Opening fires registerListener,
 * initializeTree, setFilter and buildTreeListFilter, queries the rows, then fires beforeBindData
 * and afterBindData.
 */
package kd.bos.list;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView, ITreeListView {

  public static final String ROOT_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

  private final String entityName;
  private final JSONObject tree;
  private final TreeListModel treeModel = new TreeListModel(new TreeNode(ROOT_ID, ""));
  private final TreeView treeView = new TreeView();
  private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
  private List<DynamicObject> rows = new ArrayList<>();

  public ListView(FormShowParameter showParameter, JSONObject metadata, IFormView parentView) {
    super(showParameter, metadata, parentView);
    this.entityName = metadata.getString("entity");
    this.tree = metadata.getJSONObject("tree");
  }

  @Override
  protected void start() {
    EventObject event = new EventObject(this);
    fire(plugin -> plugin.registerListener(event));
    if (tree != null) {
      reloadNode(ROOT_ID);
      fireTree(plugin -> plugin.initializeTree(event));
    }
    refresh();
    fire(plugin -> plugin.beforeBindData(event));
    fire(plugin -> plugin.afterBindData(event));
  }

  private void fireTree(Consumer<AbstractTreeListPlugin> event) {
    fire(plugin -> {
      if (plugin instanceof AbstractTreeListPlugin) {
        event.accept((AbstractTreeListPlugin) plugin);
      }
    });
  }

  @Override
  public void refresh() {
    List<QFilter> filters = new ArrayList<>(showParameter.getListFilters());
    SetFilterEvent setFilter = new SetFilterEvent(filters);
    fire(plugin -> {
      if (plugin instanceof AbstractListPlugin) {
        ((AbstractListPlugin) plugin).setFilter(setFilter);
      }
    });
    if (tree != null) {
      BuildTreeListFilterEvent buildFilter = new BuildTreeListFilterEvent();
      fireTree(plugin -> plugin.buildTreeListFilter(buildFilter));
      Object nodeId = treeModel.getCurrentNodeId();
      if (!buildFilter.isCancel() && nodeId != null && !ROOT_ID.equals(nodeId.toString())) {
        filters.add(new QFilter(tree.getString("filterField"), "=", Long.parseLong(nodeId.toString())));
      }
      filters.addAll(buildFilter.getQFilters());
    }
    rows = Store.sort(Store.query(entityName, filters.toArray(new QFilter[0])), setFilter.getOrderBy());
  }

  /**
   * Loads the node's children (and theirs) from the tree entity in the order of the query
   * parameters.
   */
  public void reloadNode(String nodeId) {
    TreeNode node = treeModel.getRoot().getTreeNode(nodeId);
    String parentId = ROOT_ID.equals(nodeId) ? "0" : nodeId;
    List<DynamicObject> children = Store.rows(tree.getString("entity")).stream()
        .filter(row -> String.valueOf(row.getLong(tree.getString("parent"))).equals(parentId)).collect(Collectors.toList());
    node.setChildren(null);
    for (DynamicObject child : Store.sort(children, (String) treeModel.getQueryParas().get("order"))) {
      node.addChild(new TreeNode(child.getString("id"), child.getString("name")));
      reloadNode(child.getString("id"));
    }
  }

  public void clickNode(String nodeId) {
    treeModel.setCurrentNodeId(nodeId);
    fireTree(plugin -> plugin.treeNodeClick(new TreeNodeEvent(nodeId)));
    refresh();
  }

  public void refreshNode(String nodeId) {
    fireTree(plugin -> plugin.refreshNode(new RefreshNodeEvent(nodeId)));
  }

  public void select(Object... ids) {
    selectedRows.clear();
    for (Object id : ids) {
      selectedRows.add(new ListSelectedRow(id));
    }
  }

  public ListSelectedRowCollection getSelectedRows() {
    return selectedRows;
  }

  public List<DynamicObject> getRows() {
    return rows;
  }

  @Override
  protected OperationResult runOperation(String operateKey) {
    if ("delete".equals(operateKey)) {
      Store.delete(entityName, selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
      refresh();
    } else if ("new".equals(operateKey)) {
      FormShowParameter parameter = new FormShowParameter();
      parameter.setFormId(entityName);
      showForm(parameter);
    }
    return new OperationResult(true);
  }

  @Override
  public ITreeListView getTreeListView() {
    return tree == null ? null : this;
  }

  @Override
  public TreeListModel getTreeModel() {
    return treeModel;
  }

  @Override
  public TreeView getTreeView() {
    return treeView;
  }
}
