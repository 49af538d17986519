/*
 * Drives the knowledge list and form the way the host would, against a small store loaded fresh
 * before every test. The tests cover the defaults of a new item, how a stored record binds its
 * rule and index methods, date edits, saving, attachment screening, the category tree, deletion
 * and the public-scope dialog. Each operation is checked through the forms it shows, the
 * notifications it raises and the store rows it leaves. newItem and upload wrap the
 * node-click-then-new and attachment-upload steps, so the asserts read as results.
 */
package kd.hros.hraic.formplugin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListView;
import kd.bos.orm.Store;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hros.hraic.Host;

class HraicKnowledgeFormsTest {

    /**
     * Subcategory 1101 is listed before its parent 1100 to exercise the tree's level sort.
     * Knowledge 501 uses the disabled method old, and 503 has an empty method.
     */
    static final String DATA = "{hraic_klcategory:[{id:1010,name:'P',level:1},{id:1020,name:'A',level:2,parent:1010}],"
            + "hraic_klsubcategory:[{id:1101,name:'S',level:4,parent:1100},{id:1100,name:'L',level:3,source:true,category:1020}],"
            + "gptas_indexmethod:[{id:200,number:'hraic_vector',name:'Vector',enable:'1'},{id:201,number:'old',name:'Old',enable:'0'}],"
            + "hraic_knowledge:[{id:500,klsubcategory:1100,indexmethod:'hraic_vector',brmscene:77,ruleconditions_tag:'X'},"
            + "{id:501,klsubcategory:1100,indexmethod:'old'},{id:502,klsubcategory:1100,indexmethod:'hraic_vector'},"
            + "{id:503,klsubcategory:1101,indexmethod:''}]}";
    static final String E = "{logic:'or',conditions:[{param:'a',operator:'in',value:['1']}]}";
    static final String SCENE = "2093489340138362885";
    ListView list;

    @BeforeEach
    void load() {
        // Each test starts as user 100 with the list already open, so node clicks and operations
        // run against it.
        Host.data(100, DATA);
        list = Host.open("hraic_knowledge_list", null);
    }

    FormView newItem(String node) {
        list.clickNode(node);
        list.invokeOperation("new");
        List<FormView> shown = list.getShownForms();
        // Returns null when the new operation showed no form, as under a category, and otherwise
        // the newest shown form.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    static RuleCondition rule(FormView f) {
        return f.getControl("ruleconditionap");
    }

    static String items(FormView f) {
        return ((ComboEdit) f.getControl("indexmethod")).getComboItems().stream()
                .map(i -> i.getValue() + "=" + i.getCaption()).toList().toString();
    }

    static String upload(FormView f, Object... files) {
        UploadEvent e = ((AttachmentPanel) f.getControl("attachmentpanelap")).upload(files);
        // Returns the cancel message or "ok"; String.valueOf turns a null message into "null".
        return e.isCancel() ? String.valueOf(e.getCancelMsg()) : "ok";
    }

    @Test
    void newItemGetsDefaults() {
        FormView f = newItem("1100");
        assertSame(list, f.getParentView());
        assertEquals(Long.valueOf(SCENE), f.getModel().getValue("brmscene"));
        assertEquals(SCENE, rule(f).getScene());
        // effectivedate holds today with the time cut off.
        assertEquals(HRDateTimeUtils.truncateDate(new Date()), f.getModel().getValue("effectivedate"));
        assertEquals(1100L, f.getModel().getValue("klsubcategory"));
        assertEquals("hraic_vector", f.getModel().getValue("indexmethod"));
        // A new item takes the default index method and has the field locked.
        assertTrue(f.getDisabled().contains("indexmethod"));
    }

    @Test
    void storedRecordBindsRuleAndIndexMethods() {
        FormView f = Host.open("hraic_knowledge", 500L);
        assertEquals("77", rule(f).getScene());
        assertEquals("X", rule(f).getValue());
        // Only enabled methods are offered; 500's method is enabled, so the field stays locked.
        assertEquals("[hraic_vector=Vector]", items(f));
        assertTrue(f.getDisabled().contains("indexmethod"));
        f = Host.open("hraic_knowledge", 501L);
        // A stored disabled method is added to the items, and the field stays editable.
        assertEquals("[hraic_vector=Vector, old=Old]", items(f));
        assertFalse(f.getDisabled().contains("indexmethod"));
        f = Host.open("hraic_knowledge", 503L);
        assertEquals("[hraic_vector=Vector]", items(f));
        // An empty stored method is replaced by the default.
        assertEquals("hraic_vector", f.getModel().getValue("indexmethod"));
    }

    @Test
    void editsDropTimeAndMoveRuleDateIntoRule() {
        FormView f = Host.open("hraic_knowledge", 500L);
        // The deprecated constructor counts years from 1900 and months from zero, so both values
        // fall on the same day and only the time differs.
        f.getModel().setValue("effectivedate", new Date(126, 2, 5, 13, 45));
        assertEquals(new Date(126, 2, 5), f.getModel().getValue("effectivedate"));
        f.getModel().setValue("ruledate", new Date(126, 2, 5, 13, 45));
        assertEquals("2026-03-05", rule(f).getDate());
        // ruledate only feeds the rule control and is cleared afterwards.
        assertNull(f.getModel().getValue("ruledate"));
    }

    @Test
    void saveStoresExpressionAndRefreshesList() {
        FormView f = newItem("1100");
        rule(f).setValueAndUpdateControl(E);
        f.invokeOperation("save");
        Object id = f.getModel().getValue("id");
        assertEquals(E, Store.find(id).getString("ruleconditions_tag"));
        // The saved item appears in the list rows without a manual refresh.
        assertTrue(list.getRows().stream().anyMatch(r -> id.equals(r.get("id"))));
    }

    @Test
    void uploadScreensFiles() {
        FormView f = Host.open("hraic_knowledge", 500L);
        // A file lacking a name or a url is refused with the same message prefix.
        assertTrue(upload(f, Map.of("name", "a.pdf")).startsWith("未获取"));
        assertTrue(upload(f, Map.of("url", "u")).startsWith("未获取"));
        String bad = "上传文件类型不支持。";
        assertEquals(bad, upload(f, Map.of("name", "a", "url", "u")));
        // One unsupported file refuses the whole batch, and a name without an extension is
        // unsupported too.
        assertEquals(bad, upload(f, Map.of("name", "a.pdf", "url", "u"), Map.of("name", "pdf.exe", "url", "u")));
        // Only the last extension counts.
        assertEquals("ok", upload(f, Map.of("name", "a.v2.pdf", "url", "u")));
        // An empty upload is cancelled with no message.
        assertEquals("null", upload(f));
    }

    @Test
    void newRefusedUnderPresetCategory() {
        TreeNode root = list.getTreeModel().getRoot();
        // 1100 has source true, so it hangs under category 1020, and 1101 hangs under 1100.
        assertEquals("1100", root.getTreeNode("1020").getChildren().get(0).getId());
        assertEquals("1101", root.getTreeNode("1100").getChildren().get(0).getId());
        // Category 1020 refuses new with a notification and shows no form, while subcategory 1101
        // opens one.
        assertNull(newItem("1020"));
        assertTrue(list.getNotifications().get(0).startsWith("预置"));
        assertNotNull(newItem("1101"));
    }

    @Test
    void deleteIgnoresCorpusOfEachItem() {
        // An id missing from the store sets no ignored entities.
        list.select(999L);
        assertNull(list.invokeOperation("delete").getOption().getVariableValue("ignorerefentityids"));
        list.select(500L, 501L, 502L);
        // One hraic_platformcorpus entry per selected item, joined by commas.
        assertEquals("hraic_platformcorpus,hraic_platformcorpus,hraic_platformcorpus",
                list.invokeOperation("delete").getOption().getVariableValue("ignorerefentityids"));
        // Of the four items, only 503 remains.
        assertEquals(1, Store.rows("hraic_knowledge").size());
    }

    @Test
    void publicScopeWritesValidRuleToSelectedItems() {
        list.invokeOperation("setpublicscope");
        // With no selection, the dialog is not shown.
        assertTrue(list.getShownForms().isEmpty());
        list.select(500L, 502L);
        list.invokeOperation("setpublicscope");
        FormView ps = list.getShownForms().get(0);
        assertEquals(ShowType.Modal, ps.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("[500,502]", ps.getFormShowParameter().getCustomParam("ids").toString());
        RuleCondition rc = ps.getControl("rulecondition");
        assertEquals(SCENE, rc.getScene());
        // Tries an unknown logic and operator, then text that is not JSON. Each must raise exactly
        // the validator's messages, joined by line separators, as the last notification.
        for (String bad : new String[] {"{logic:'x',conditions:[{param:'a',operator:'like',value:['1']}]}", "no"}) {
            rc.setValueAndUpdateControl(bad);
            ps.invokeOperation("setpublicscope");
            List<String> tips = ps.getNotifications();
            assertEquals(String.join(System.lineSeparator(), RuleValidateUtil.validCondition(bad, true).getMsgList()),
                    tips.get(tips.size() - 1));
        }
        // Rejected expressions leave the stored rule unchanged and the dialog open.
        assertEquals("X", Store.find(500L).getString("ruleconditions_tag"));
        assertFalse(ps.isClosed());
        rc.setValueAndUpdateControl(E);
        ps.invokeOperation("setpublicscope");
        assertEquals(E, Store.find(500L).getString("ruleconditions_tag"));
        assertEquals(E, Store.find(502L).getString("ruleconditions_tag"));
        // Unselected item 501 is untouched.
        assertNull(Store.find(501L).get("ruleconditions_tag"));
        assertEquals(List.of("操作成功。"), list.getNotifications());
        // A valid expression is written to every selected item, reported once on the list, and
        // closes the dialog.
        assertTrue(ps.isClosed());
    }
}
