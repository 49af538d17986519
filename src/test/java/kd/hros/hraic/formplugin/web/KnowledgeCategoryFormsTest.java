/*
 * Drives the knowledge-category forms through Host against DATA. DATA is a tree rooted at 1010
 * with one category per level down to 1014 at level 5, leaves 1020 and 1021 beside 1011, and admin
 * orgs nested by structlongnumber. Each test opens a list or edit form with Host.open, then clicks
 * nodes, controls or operations or sets model values. It then checks what the form hides,
 * disables, opens or notifies. The helpers read row ids and model values and build multi-select
 * values.
 */
package kd.hros.hraic.formplugin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListView;
import kd.hros.hraic.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KnowledgeCategoryFormsTest {

    private static final String DATA = "{hraic_klcategory:["
            + "{id:1010,level:1,isleaf:false,adminorgs:[{fbasedataid:301},{fbasedataid:302},{fbasedataid:303}],"
            + "bizcategorys:[{fbasedataid:401},{fbasedataid:402},{fbasedataid:403}]},"
            + "{id:1011,level:2,parent:1010,isleaf:false,index:2,createtime:'2024-01-01',"
            + "adminorgs:[{fbasedataid:304},{fbasedataid:305}],bizcategorys:[{fbasedataid:401},{fbasedataid:402}]},"
            + "{id:1012,level:3,parent:1011,isleaf:false,createtime:'2024-06-01',adminorgs:[{fbasedataid:302}],"
            + "bizcategorys:[{fbasedataid:402}]},{id:1013,level:4,parent:1012,isleaf:false},"
            + "{id:1014,level:5,parent:1013,isleaf:true,bizcategorys:[{fbasedataid:402}]},"
            + "{id:1020,level:2,parent:1010,isleaf:true,index:1,createtime:'2024-02-01'},"
            + "{id:1021,level:2,parent:1010,isleaf:true,index:3,createtime:'2024-03-01'}],"
            + "haos_adminorghr:[{id:301,name:'A',structlongnumber:'001'},{id:302,name:'B',structlongnumber:'002'},"
            + "{id:303,name:'C',structlongnumber:'001005'},{id:304,structlongnumber:'001005001'},"
            + "{id:305,structlongnumber:'001005002'},{id:306,structlongnumber:'003'}],"
            + "hraic_bizcategory:[{id:401,name:'X'},{id:402,name:'Y'},{id:403,name:'Z'},{id:404}],"
            + "hraic_klsubcategory:[{id:601,level:3,source:true,category:1011}]}";

    @BeforeEach
    void load() {
        // Reloads DATA before each test so every test starts from the same rows.
        Host.data(100, DATA);
    }

    /**
     * Works only on list forms because of the cast, and keeps the rows' display order.
     */
    private static List<Long> ids(FormView list) {
        return ((ListView) list).getRows().stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private static List<Object> vals(FormView form, String... keys) {
        return Arrays.stream(keys).map(form.getModel()::getValue).collect(Collectors.toList());
    }

    /**
     * Puts one fbasedataid per id; the entity name adminorgs is reused for business categories,
     * and col() gives an empty value.
     */
    private static DynamicObjectCollection col(long... ids) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        for (long id : ids) {
            DynamicObject o = new DynamicObject("adminorgs");
            o.set("fbasedataid", id);
            c.add(o);
        }
        return c;
    }

    @Test
    void bizCategoryListHidesUnusedItems() {
        ListView list = Host.open("hraic_bizcategory_list", null);
        assertEquals(Set.of("baritemap", "tblassign", "bar_manage", "log"), list.getHidden());
    }

    /** Under a category, then under a subcategory. */
    @Test
    void newSubcategoryFollowsTheNode() {
        ListView list = Host.open("hraic_knowledge_list", null);
        list.clickNode("1011");
        list.invokeOperation("newsubcategory");
        FormView sub = list.getShownForms().get(0);
        assertEquals("hraic_klsubcategory", sub.getFormShowParameter().getFormId());
        // 1011 sits at level 2, so the new subcategory points at it as category, with source true
        // and level 3.
        assertEquals(List.of(true, 1011L, 3), vals(sub, "source", "category", "level"));
        list.clickNode("601");
        list.invokeOperation("newsubcategory");
        // 601 is a level-3 subcategory, so the next one takes it as parent with source false and
        // level 4; shown forms accumulate, hence index 1.
        assertEquals(List.of(false, 601L, 4), vals(list.getShownForms().get(1), "source", "parent", "level"));
    }

    @Test
    void pickersFollowTheParent() {
        FormView f = Host.open("hraic_klcategory", 1020);
        assertFalse(f.getDisabled().contains("parent"));
        // Parent is editable on leaf 1020 but disabled on 1011, which has children.
        assertTrue(Host.open("hraic_klcategory", 1011).getDisabled().contains("parent"));
        for (String key : new String[] {"parent", "adminorgs", "bizcategorys"}) {
            f.<BasedataEdit>getControl(key).click();
        }
        FormView tree = f.getShownForms().get(0);
        assertEquals("hraic_klcategory_list", tree.getFormShowParameter().getFormId());
        assertEquals(true, tree.getFormShowParameter().getCustomParam("QUERY_ROOT"));
        assertTrue(ids(tree).contains(1010L));
        // 1020's parent 1010 holds 301 to 303; 304 and 305 (001005001, 001005002) lie under 303's
        // 001005 and are offered too, while 306 (003) is not.
        assertEquals(List.of(301L, 302L, 303L, 304L, 305L), ids(f.getShownForms().get(1)));
        assertEquals(List.of(401L, 402L, 403L), ids(f.getShownForms().get(2)));
        f.getModel().setValue("parent", 1011L);
        assertEquals(List.of(List.of(), List.of()), vals(f, "adminorgs", "bizcategorys"));
    }

    /**
     * 302 is used two levels down, 402 below and under 1013, which holds none; 303 (001005)
     * is covered by kept 301 (001).
     */
    @Test
    void removalsUsedBelowAreRolledBack() {
        FormView f = Host.open("hraic_klcategory", 1010);
        DataModel m = f.getModel();
        Object old = m.getValue("adminorgs");
        m.setValue("adminorgs", col(301, 303));
        // 302 is still used by 1012, so the removal is undone and the model keeps the very same
        // old object.
        assertSame(old, m.getValue("adminorgs"));
        assertEquals(1, f.getNotifications().size());
        // 1011 uses 001005001 and 001005002, both under kept 001
        DynamicObjectCollection kept = col(301, 302);
        m.setValue("adminorgs", kept);
        assertSame(kept, m.getValue("adminorgs"));
        // Dropping 302 again is refused, and the model returns to kept, the last accepted value.
        m.setValue("adminorgs", col(301));
        assertSame(kept, m.getValue("adminorgs"));
        old = m.getValue("bizcategorys");
        m.setValue("bizcategorys", col(401, 403));
        assertSame(old, m.getValue("bizcategorys"));
        DynamicObjectCollection biz = col(401, 402);
        m.setValue("bizcategorys", biz);
        // No category below uses 403, so its removal stands.
        assertSame(biz, m.getValue("bizcategorys"));
        String tip = "正在被下级知识库分类引用，不允许删除。";
        // Refusals are noted per form in order: org B for both 302 attempts, then category Y.
        assertEquals(List.of("行政组织“B”" + tip, "行政组织“B”" + tip, "业务分类“Y”" + tip), f.getNotifications());
        // 1013 holds none, so only a walk of the whole subtree finds 1014 using Y
        FormView g = Host.open("hraic_klcategory", 1012);
        old = g.getModel().getValue("bizcategorys");
        g.getModel().setValue("bizcategorys", col());
        assertSame(old, g.getModel().getValue("bizcategorys"));
        // g has its own notification list, so it holds only this refusal.
        assertEquals(List.of("业务分类“Y”" + tip), g.getNotifications());
    }

    @Test
    void treeListShowsTheCategoryTree() {
        ListView l = Host.open("hraic_klcategory_list", null);
        TreeView v = l.getTreeView();
        assertFalse(v.isRootVisible());
        assertEquals("1010", v.getFocusNode().getId());
        assertEquals("1010", l.getTreeModel().getCurrentNodeId());
        // The root is hidden yet focused and current, and every category beneath it is expanded.
        assertTrue(v.getExpanded().containsAll(List.of("1011", "1012", "1013", "1014", "1020", "1021")));
        assertTrue(l.getHidden().containsAll(List.of("btnnew", "btnedit", "btndel")));
        // Rows cover all of 1010's subtree but not 1010, ordered by level then newest createtime:
        // 1021 (March), 1020 (February), 1011 (January), then 1012, 1013 and 1014.
        assertEquals(List.of(1021L, 1020L, 1011L, 1012L, 1013L, 1014L), ids(l));
        l.clickNode("1011");
        // Once 1011 is clicked, the rows are 1011 itself and its subtree.
        assertEquals(List.of(1011L, 1012L, 1013L, 1014L), ids(l));
        TreeNode node = l.getTreeModel().getRoot().getTreeNode("1010");
        l.refreshNode("1010");
        // node was taken before the refresh, so its own children are checked; they now follow
        // index 1, 2, 3.
        assertEquals(List.of("1020", "1011", "1021"),
                node.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
    }

    @Test
    void newIsRefusedUnderTheFifthLevel() {
        ListView l = Host.open("hraic_klcategory_list", null);
        l.clickNode("1014");
        l.invokeOperation("new");
        // 1014 is at level 5, so new is refused with a message and opens no form.
        assertEquals(List.of("最多可添加五级知识库分类。"), l.getNotifications());
        assertTrue(l.getShownForms().isEmpty());
        l.clickNode("1013");
        l.invokeOperation("new");
        assertEquals("hraic_klcategory", l.getShownForms().get(0).getFormShowParameter().getFormId());
    }
}
