/*
 * Edit-form plugin for knowledge category records. It narrows what the parent, admin org and
 * business category pickers offer, based on the chosen parent. It also blocks removing admin orgs
 * or business categories that descendant categories still reference. registerListener hooks
 * beforeF7Select onto three basedata fields. propertyChanged clears both multi-select fields when
 * the parent changes and, for non-leaf records, runs checkSubNodeReference on the old and new
 * selections. That check walks the tree through queryAllSubNodeIter. A rejected change is rolled
 * back by writing the old value back, and a page cache flag tells the resulting second
 * propertyChanged call to skip the check.
 */
package kd.hros.hraic.formplugin.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hros.hraic.constants.KnowledgeCategoryConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Description  : 知识库分类单据插件
 */
public class KnowledgeCategoryFormPlugin extends HRDataBaseEdit implements BeforeF7SelectListener,
        KnowledgeCategoryConstants {

    private static final Log LOG = LogFactory.getLog(KnowledgeCategoryFormPlugin.class);

    /**
     * One helper queries the category entity for the recursive child lookups; the other reads
     * structlongnumber from the admin org entity so org hierarchy can be compared by prefix.
     */
    private final HRBaseServiceHelper hraicKnowledgeCategoryHelper = new HRBaseServiceHelper("hraic_klcategory");
    private final HRBaseServiceHelper haosAdminOrgService = new HRBaseServiceHelper("haos_adminorghr");

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // All three fields share this instance as their listener, so beforeF7Select must branch on
        // the property name.
        BasedataEdit org = this.getView().getControl("adminorgs");
        org.addBeforeF7SelectListener(this);
        BasedataEdit bizCategories = this.getView().getControl("bizcategorys");
        bizCategories.addBeforeF7SelectListener(this);

        BasedataEdit parent = this.getView().getControl("parent");
        parent.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventArgs) {
        super.beforeBindData(eventArgs);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isLeaf = dataEntity.getBoolean("isleaf");
        // The parent field is editable only when the record is flagged as a leaf; non-leaf records
        // keep their current parent.
        this.getView().setEnable(isLeaf, "parent");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String propName = beforeF7SelectEvent.getProperty().getName();
        if ("parent".equals(propName)) {
            // 查的时候还是所有节点
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("QUERY_ROOT", Boolean.TRUE);
            return;
        }

        DynamicObject parent = dataEntity.getDynamicObject("parent");
        // With no parent chosen, admin orgs and business categories open unfiltered.
        if (parent == null) {
            return;
        }

        if ("adminorgs".equals(propName)) {
            DynamicObjectCollection adminOrgs = parent.getDynamicObjectCollection("adminorgs");
            List<Long> parentAdminOrgIds = adminOrgs.stream().map(
                    adminOrgDy -> adminOrgDy.getLong("fbasedataid_id")).collect(Collectors.toList());
            // If the parent has no admin orgs, no filter is added and every org stays selectable.
            if (CollectionUtils.isNotEmpty(parentAdminOrgIds)) {
                QFilter orgQFilter = null;
                DynamicObject[] haosOrgs = this.haosAdminOrgService.query("structlongnumber", new QFilter[]{
                        new QFilter("id", "in", parentAdminOrgIds)});
                LOG.info("parentAdminOrgIds.size:{}, parentAdminOrgIds:{}", parentAdminOrgIds.size(), parentAdminOrgIds);
                for (DynamicObject haosOrg : haosOrgs) {
                    // Each parent org contributes a prefix match on its structure long number, and
                    // the matches are ORed; for example, parent numbers 001 and 002 admit 001,
                    // 001005 and 002 but not 003.
                    QFilter qFilter = new QFilter("structlongnumber", "like",
                            haosOrg.getString("structlongnumber") + "%");
                    orgQFilter = orgQFilter == null ? qFilter : orgQFilter.or(qFilter);
                }
                beforeF7SelectEvent.getCustomQFilters().add(orgQFilter);
            }
        } else if ("bizcategorys".equals(propName)) {
            DynamicObjectCollection parentBizCategories = parent.getDynamicObjectCollection("bizcategorys");
            List<Long> parentBizCatIds = parentBizCategories.stream().map(
                    bizCategoryDy -> bizCategoryDy.getLong("fbasedataid_id")).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(parentBizCatIds)) {
                // Business categories use an exact id list, so a child may only pick categories
                // its parent already holds.
                QFilter bizCategoryQFilter = new QFilter("id", "in", parentBizCatIds);
                beforeF7SelectEvent.getCustomQFilters().add(bizCategoryQFilter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propName = evt.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isLeaf = dataEntity.getBoolean("isleaf");
        ChangeData[] changeSet = evt.getChangeSet();
        // Only the first ChangeData entry is read; for these multi-select fields it carries the
        // whole collection before and after the edit.
        Object oldValue = changeSet[0].getOldValue();
        Object newValue = changeSet[0].getNewValue();
        switch (propName) {
            case "parent":
                // Both selections were constrained by the old parent in beforeF7Select, so they
                // are cleared when the parent changes.
                this.getModel().setValue("bizcategorys", null);
                this.getModel().setValue("adminorgs", null);

                break;
            case "adminorgs":
            case "bizcategorys":
                // 叶子节点不需要校验下级引用
                if (isLeaf) {
                    return;
                }
                String cacheKey = getCacheKey(propName);
                String cacheValue = this.getView().getPageCache().get(cacheKey);
                // A present flag means this event came from the rollback setValue below; removing
                // it ensures the user's next edit is checked again.
                if (cacheValue != null) {
                    // 回退触发的变更不再校验
                    this.getView().getPageCache().remove(cacheKey);
                    return;
                }
                // 检查变更的数据是否已被下级节点引用，被其引用则无权取消
                String errTips = checkSubNodeReference(
                        (DynamicObjectCollection) oldValue, (DynamicObjectCollection) newValue, propName);
                if (StringUtils.isNotEmpty(errTips)) {
                    this.getView().showTipNotification(errTips);
                    // The flag has to be stored before setValue, because restoring oldValue fires
                    // propertyChanged again for the same property.
                    this.getView().getPageCache().put(cacheKey, cacheKey);
                    this.getModel().setValue(propName, oldValue);
                }
                break;
            default:
                break;
        }
    }

    private String getCacheKey(String cacheProp) {
        // One key per property, e.g. "cache_adminorgs", so a rollback of one field does not
        // suppress the check on the other.
        return "cache_" + cacheProp;
    }

    /**
     * Returns a localized message naming removed values still used below this node, or null when
     * nothing was removed or nothing is in use. Removed values come from subtractCollection(old,
     * new) and are then keyed by fbasedataid_id, with the first kept on duplicates.
     */
    private String checkSubNodeReference(DynamicObjectCollection beforeChanged,
                                         DynamicObjectCollection afterChanged, String propName) {
        long id = this.getModel().getDataEntity().getLong("id");
        List<DynamicObject> differDys = subtractCollection(beforeChanged, afterChanged);
        if (CollectionUtils.isEmpty(differDys)) {
            return null;
        }
        Map<Long, DynamicObject> differDyMap = differDys.stream().collect(Collectors.toMap(
                differDy -> differDy.getLong("fbasedataid_id"), differDy -> differDy, (dy1, dy2) -> dy1));
        // dymap key为行政组织id，value行政组织dy
        if ("adminorgs".equals(propName)) {
            return checkAdminOrgUsed(afterChanged, differDys, differDyMap);
        } else {
            // 业务分类
            // 查询所有子节点中存在此记录的节点
            List<DynamicObject> dynamicObjects = queryAllSubNodeIter(Lists.newArrayList(id),
                    "bizcategorys,bizcategorys.fbasedataid,bizcategorys.fbasedataid_id", null);
            // 此时存在记录id在子节点中，且此记录被子节点的数据另行引用，则这里不允许删除
            List<Long> usedBizList = dynamicObjects.stream().map(
                    dy -> dy.getLong("bizcategorys.fbasedataid_id")).filter(differDyMap::containsKey)
                    .distinct().collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(usedBizList)) {
                String names = concatName(usedBizList, differDyMap);
                return ResManager.loadKDString("业务分类“%1$s”正在被下级知识库分类引用，不允许删除。",
                        "KnowledgeCategoryEdit_1", "hros-hraic-formplugin",
                        names);
            }
        }
        return null;
    }

    /**
     * Admin orgs are hierarchical, so an org used by a descendant still counts as covered when it
     * sits under an org that is kept. One query loads structlongnumber for the kept, removed and
     * descendant-used orgs. They are then indexed: used orgs by id, removed and kept orgs by
     * structure number.
     */
    private String checkAdminOrgUsed(DynamicObjectCollection afterChanged, List<DynamicObject> differDys,
                                     Map<Long, DynamicObject> differDyMap) {
        Set<Long> changedIdSet = afterChanged.stream().map(
                dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
        List<DynamicObject> dynamicObjects = queryAllSubNodeIter(Lists.newArrayList(this.getModel().getDataEntity()
                        .getLong("id")),
                "adminorgs,adminorgs.fbasedataid,adminorgs.fbasedataid_id",
                null);
        Set<Long> subOrgSet = dynamicObjects.stream().map(dy -> dy.getLong("adminorgs.fbasedataid_id"))
                .collect(Collectors.toSet());
        List<Long> adminOrgIds = Lists.newArrayList(changedIdSet);
        adminOrgIds.addAll(differDyMap.keySet());
        adminOrgIds.addAll(subOrgSet);
        DynamicObject[] haosOrgs = haosAdminOrgService.query("structlongnumber", new QFilter[]{
                new QFilter("id", "in", adminOrgIds)});
        Map<Long, DynamicObject> subUsedOrgsMap = new HashMap<>(subOrgSet.size());
        Map<String, DynamicObject> differOrgsMap = new HashMap<>(differDys.size());
        Map<String, DynamicObject> changedOrgsMap = new HashMap<>(afterChanged.size());
        for (DynamicObject haosOrg : haosOrgs) {
            if (subOrgSet.contains(haosOrg.getLong("id"))) {
                subUsedOrgsMap.put(haosOrg.getLong("id"), haosOrg);
            }
            if (differDyMap.get(haosOrg.getLong("id")) != null) {
                differOrgsMap.put(haosOrg.getString("structlongnumber"), haosOrg);
            }
            if (changedIdSet.contains(haosOrg.getLong("id"))) {
                changedOrgsMap.put(haosOrg.getString("structlongnumber"), haosOrg);
            }
        }
        // 对变更后保留的每个行政组织，排除所有位于其下的下级已用组织
        Set<Long> subUsedOrgSet = Sets.newHashSet(subOrgSet);
        // Each kept org clears every used org under it; a used id with no loaded org record is
        // also cleared. With kept 001 and used 001002 and 001003, both are cleared.
        for (String changedOrgsStructLongNumber : changedOrgsMap.keySet()) {
            for (Long subUsedOrgId : subOrgSet) {
                DynamicObject subUsedOrg = subUsedOrgsMap.get(subUsedOrgId);
                // 根据结构长编码判断上下级关系
                if (subUsedOrg == null || subUsedOrg.getString("structlongnumber")
                        .startsWith(changedOrgsStructLongNumber)) {
                    subUsedOrgSet.remove(subUsedOrgId);
                }
            }
        }
        // 剩余的下级已用组织若位于被删除的组织之下，则该组织不允许删除
        Set<Long> usedOrgSet = new HashSet(differOrgsMap.size());
        // A removed org is reported if any remaining used org's structure number starts with its
        // own, e.g. removed 001 with remaining 001004; usedOrgSet holds ids, so repeated matches
        // collapse into one entry.
        for (Map.Entry<String, DynamicObject> differOrgsEntry : differOrgsMap.entrySet()) {
            for (Long subUsedOrgId : subUsedOrgSet) {
                DynamicObject subUsedOrg = subUsedOrgsMap.get(subUsedOrgId);
                // 根据结构长编码判断上下级关系
                if (subUsedOrg != null && subUsedOrg
                        .getString("structlongnumber").startsWith(differOrgsEntry.getKey())) {
                    usedOrgSet.add(differOrgsEntry.getValue().getLong("id"));
                }
            }
        }
        if (CollectionUtils.isNotEmpty(usedOrgSet)) {
            String names = concatName(Lists.newArrayList(usedOrgSet), differDyMap);
            return ResManager.loadKDString("行政组织“%1$s”正在被下级知识库分类引用，不允许删除。",
                    "KnowledgeCategoryEdit_4", "hros-hraic-formplugin",
                    names);
        }
        return null;
    }

    /**
     * Names are looked up in differDyMap, so every id passed in must be a removed value. With six
     * ids the text is "a、b、c、d" followed by the ellipsis. With exactly four ids, index 3 sees no
     * further ids, so the result is "a、b、c、d" with no ellipsis.
     */
    private String concatName(List<Long> usedBizList, Map<Long, DynamicObject> differDyMap) {
        String concat = ResManager.loadKDString("、", "KnowledgeCategoryEdit_2",
                "hros-hraic-formplugin");
        String omit = ResManager.loadKDString("...", "KnowledgeCategoryEdit_3",
                "hros-hraic-formplugin");
        StringBuilder names = new StringBuilder();
        for (int index = 0; index < usedBizList.size(); index++) {
            Long usedBizId = usedBizList.get(index);
            DynamicObject usedBizDy = differDyMap.get(usedBizId);
            names.append(usedBizDy.getString("fbasedataid.name"));
            // 列出四个名称后若还有剩余，则以省略号结尾
            if (index >= 3 && usedBizList.size() > index + 1) {
                names.append(omit);
                break;
            } else if (usedBizList.size() > index + 1) {
                names.append(concat);
            }
        }
        return names.toString();
    }

    /**
     * Keeps the minuend items whose fbasedataid_id is absent from the subtrahend; for example, old
     * ids [1,2,3] and new [2] give [1,3]. An empty minuend yields a new empty list, and an empty
     * subtrahend returns the minuend list itself.
     */
    private List<DynamicObject> subtractCollection(List<DynamicObject> minuend, List<DynamicObject> subtrahend) {
        if (CollectionUtils.isEmpty(minuend)) {
            return Lists.newArrayList();
        }
        if (CollectionUtils.isEmpty(subtrahend)) {
            return minuend;
        }
        Map<Long, DynamicObject> subtractedDyMap = subtrahend.stream().collect(Collectors.toMap(
                subtractedDy -> subtractedDy.getLong("fbasedataid_id"),
                subtractedDy -> subtractedDy, (s0, s1) -> s0));
        return minuend.stream().filter(minuendDy ->
                !subtractedDyMap.containsKey(minuendDy.getLong("fbasedataid_id"))).collect(Collectors.toList());
    }

    /**
     * Runs one query per tree level for the children of all given parent ids. It then recurses
     * with the ids of children whose isleaf is false, and stops at a level with no such children.
     * The optional filter is passed down and applied at every level, so it also stops the walk at
     * any child it excludes; both callers pass none and read the whole subtree. isleaf and id are
     * always appended to the selected properties because the recursion reads them.
     */
    private List<DynamicObject> queryAllSubNodeIter(List<Long> parentIds, String properties, QFilter qFilter) {
        QFilter parentIdFilter = new QFilter("parent.id", "in", parentIds);
        QFilter[] qFilters = qFilter != null ? new QFilter[]{parentIdFilter, qFilter} :
                new QFilter[]{parentIdFilter};
        DynamicObject[] children = this.hraicKnowledgeCategoryHelper.queryOriginalArray(
                properties + ",isleaf,id", qFilters);
        List<DynamicObject> childrenList = Arrays.stream(children).collect(Collectors.toList());
        List<Long> nonLeafList = Arrays.stream(children).filter(
                        child -> !child.getBoolean("isleaf"))
                .map(child -> child.getLong("id")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(nonLeafList)) {
            childrenList.addAll(queryAllSubNodeIter(nonLeafList, properties, qFilter));
        }
        return childrenList;
    }
}
