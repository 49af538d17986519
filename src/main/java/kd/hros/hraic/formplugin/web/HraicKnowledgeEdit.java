/*
 * This edit form plugin for a knowledge item sets defaults on new records, keeps a rule-condition
 * control in step with the stored expression, builds the index method dropdown and screens
 * uploaded attachments. A new record gets a scene and an effective date, takes its subcategory
 * from the parent list's tree node and may have its index method locked to a default.
 * beforeBindData then points the rule control at the record's scene and rebuilds the dropdown
 * items. On save, the control's expression is copied into ruleconditions_tag, and after a
 * successful save the parent list is refreshed. An upload is refused unless each file has a name,
 * a url and an extension that a parser for the selected index method's entity accepts.
 */
package kd.hros.hraic.formplugin.web;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.gptas.api.km.DocParser;
import kd.bos.gptas.kmbase.parser.FileParseFactory;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hros.hraic.business.service.KnowledgeService;
import kd.hros.hraic.business.service.PlatformCorpusService;
import kd.hros.hraic.util.ControlUtils;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 知识库项编辑插件
 */
public class HraicKnowledgeEdit extends AbstractFormPlugin implements UploadListener {

    private static final Log LOGGER = LogFactory.getLog(HraicKnowledgeEdit.class);
    /**
     * This is the key of a helper date field. Picking a date in it inserts the date into the rule
     * condition, and the field is then cleared.
     */
    private static final String RULEDATE = "ruledate";

    /**
     * 注册附件上传监听器
     *
     * @param eventObject 事件参数
     * @see kd.bos.form.control.events.UploadListener
     * @see kd.bos.form.control.AttachmentPanel
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // 附件控件
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
        // Registering this plugin on the panel is what makes upload() run for each attachment
        // upload, so file screening depends on this call.
        attachmentPanel.addUploadListener(this);
    }

    /**
     * 初始化
     *
     * @param event 事件参数
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        // The defaults are written between beginInit and endInit, the model's initialization mode,
        // so they load as initial values rather than being handled as user edits.
        this.getModel().beginInit();

        // The scene is filled only when it is empty, so a scene passed in is kept. The fixed id is
        // the same scene that HraicPublicScopeEdit sets on its rule control.
        if (ObjectUtils.isEmpty(this.getModel().getValue("brmscene"))) {
            this.getModel().setValue("brmscene", 2093489340138362885L);
        }

        if (ObjectUtils.isEmpty(this.getModel().getValue("effectivedate"))) {
            // The default effective date is today with its time part removed by truncateDate,
            // which matches what propertyChanged does for later edits.
            Date defaultDate = HRDateTimeUtils.truncateDate(new Date());
            this.getModel().setValue("effectivedate", defaultDate);
        }

        IFormView parentView = this.getView().getParentView();
        // 来源于列表页面
        if (parentView instanceof IListView && ObjectUtils.isEmpty(this.getModel().getValue("klsubcategory"))) {
            ITreeListView treeListView = ((IListView) parentView).getTreeListView();
            Long nodeId = ObjectUtils.getLongValOfObject(treeListView.getTreeModel().getCurrentNodeId());
            this.getModel().setValue("klsubcategory", nodeId);
        }

        String defaultIndexmethod = KnowledgeService.getInstance().getDefaultIndexmethod();
        Map<String, String> indexmethodEntityMap = KnowledgeService.getInstance().getIndexmethodEntityMap();
        // The index method is set to the service default and locked only when a default exists and
        // the method-to-entity map is empty or holds that default alone. For example, a map
        // {default→x} locks the field, while a map with two methods leaves it open.
        if (ObjectUtils.isNotEmpty(defaultIndexmethod) &&
                (ObjectUtils.isEmpty(indexmethodEntityMap) ||
                        (indexmethodEntityMap.size() == 1 && indexmethodEntityMap.containsKey(defaultIndexmethod)))) {
            this.getModel().setValue("indexmethod", defaultIndexmethod);
            this.getView().setEnable(Boolean.FALSE, "indexmethod");
            LOGGER.info("defaultIndexmethod:{}", defaultIndexmethod);
        }

        this.getModel().endInit();
    }

    /**
     * 重写beforeBindData事件
     *
     * @param e 事件参数
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The rule control is bound to the scene stored on the record, which for new items is the
        // scene already filled in afterCreateNewData.
        DynamicObject knowledgeDy = this.getModel().getDataEntity();
        RuleCondition ruleCondition = this.getRuleCondition();
        ruleCondition.setScene(knowledgeDy.getString("brmscene.id"));

        final String CONSTRUCT_FIELD = "ruleconditions_tag";
        String constructExpression = knowledgeDy.getString(CONSTRUCT_FIELD);
        // The stored expression is loaded into the control only while the control is still empty,
        // so an expression the control already holds is not overwritten on rebinding.
        if (ObjectUtils.isNotEmpty(constructExpression) && ObjectUtils.isEmpty(ruleCondition.getValue())) {
            ruleCondition.setValueAndUpdateControl(constructExpression);
        }

        /**
         * 控件属性修改
         */
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();

        // 新增时检索类型可编辑，其他状态时不可编辑
        if (!OperationStatus.ADDNEW.equals(operationStatus)) {
            // Outside add-new status the field is locked, but setIndexMethodComboItems below can
            // enable it again when the stored method is not among the platform methods.
            this.getView().setEnable(Boolean.FALSE, "indexmethod");
        }

        // 设置索引类型表值
        this.setIndexMethodComboItems();

        LOGGER.info("ruleCondition.getScene():{}, operationStatus:{}", ruleCondition.getScene(), operationStatus);
    }

    /**
     * 设置索引类型表值
     */
    private void setIndexMethodComboItems() {
        // The items come from the platform's index method map. If that map is empty, the dropdown
        // keeps its current items and nothing is defaulted or enabled.
        Map<String, String> indexMethods = PlatformCorpusService.getInstance().queryIndexMethods();
        if (ObjectUtils.isEmpty(indexMethods)) {
            return;
        }

        // 第一个索引类型，值为空时默认为第一个索引类型
        String firstIndexmethod = null;
        // 当前（实际）索引类型
        String indexmethod = this.getModel().getDataEntity().getString("indexmethod");
        // This flag records whether the record's stored method appears among the platform methods.
        boolean containsCurr = false;
        List<ComboItem> list = new ArrayList<>(10);
        int index = 0;
        // Each entry becomes one item in the map's iteration order, and the first key visited
        // becomes the fallback default. For example, {A→x, B→y} with stored method B gives the
        // items A and B, a firstIndexmethod of A and a containsCurr of true.
        for (Map.Entry<String, String> entry : indexMethods.entrySet()) {
            ComboItem citem = new ComboItem();
            citem.setValue(entry.getKey());
            citem.setCaption(new LocaleString(entry.getValue()));
            list.add(citem);
            if (HRStringUtils.equals(indexmethod, entry.getKey())) {
                containsCurr = true;
            }
            if (index == 0) {
                firstIndexmethod = entry.getKey();
            }
            index++;
        }

        // 数据库中实际索引类型不存在于下拉列表中
        if (ObjectUtils.isNotEmpty(indexmethod) && !containsCurr) {
            DynamicObject indexmethodDy = KnowledgeService.getInstance().getIndexmethodDy(indexmethod);
            if (indexmethodDy != null) {
                ComboItem citem = new ComboItem();
                citem.setValue(indexmethod);
                citem.setCaption(new LocaleString(indexmethodDy.getString("name")));
                list.add(citem);
            }
        }

        final ComboEdit combo = this.getControl("indexmethod");
        combo.setComboItems(list);

        // An empty index method receives the first platform item, and the value is set without
        // firing a change event.
        if (ObjectUtils.isEmpty(this.getModel().getValue("indexmethod")) && firstIndexmethod != null) {
            ControlUtils.setValueNoChangedEvent(this.getView(), "indexmethod", firstIndexmethod);
        }

        // 当前索引类型不在下拉列表中时索引类型可编辑
        if (!containsCurr) {
            this.getView().setEnable(Boolean.TRUE, "indexmethod");
            LOGGER.info("indexmethod:{}", indexmethod);
        }
    }

    /**
     * 值改变事件
     * @param args 事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();

        // 生效日期 字段值改变清空时间部分
        if("effectivedate".equals(name)) {
            // The truncated date is written back inside beginInit/endInit, the same initialization
            // mode used for the defaults, so the rewrite is not handled as a new user edit.
            this.getModel().beginInit();
            Date effectivedate = this.getModel().getDataEntity().getDate("effectivedate");
            this.getModel().setValue("effectivedate", HRDateTimeUtils.truncateDate(effectivedate));
            this.getModel().endInit();
        }
        // 规则日期 字段值改变
        else if (HRStringUtils.equals(RULEDATE, name)) {
            // The picked date is formatted with the pattern cached under ruleDateFormat and handed
            // to the rule control. The field is then cleared so it works as a one-shot picker. If
            // clearing it comes back here as a change, the null check ends that call.
            Date newDate = (Date) args.getChangeSet()[0].getNewValue();
            if (null == newDate) {
                return;
            }
            String dateFormat = this.getView().getPageCache().get("ruleDateFormat");
            String dateStr = HRDateTimeUtils.format(newDate, dateFormat);
            this.getRuleCondition().setDate(dateStr);
            this.getModel().setValue(RULEDATE, null);
        }
    }

    /**
     * Every read and write of the rule expression in this form goes through the ruleconditionap
     * control returned here.
     */
    private RuleCondition getRuleCondition() {
        return this.getControl("ruleconditionap");
    }

    /**
     * 操作前
     *
     * @param evt 事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);

        final String SAVE = "save";
        FormOperate operate = (FormOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        // Before a save, the control's expression from getValue(true) is copied into
        // ruleconditions_tag so the saved record holds what the user built. beforeBindData does
        // the reverse when the record loads.
        if (SAVE.equals(operateKey)) {
            RuleCondition ruleCondition = this.getRuleCondition();
            this.getModel().setValue("ruleconditions_tag", ruleCondition.getValue(true));
        }
    }

    /**
     * 操作后
     *
     * @param args 事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        final String SAVE = "save";
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // Only a successful save refreshes the parent list and this view. A failed save, or a form
        // opened from something other than a list, leaves both unchanged.
        if (SAVE.equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            IFormView parentView = this.getView().getParentView();
            if (parentView instanceof IListView) {
                ((IListView) parentView).refresh();
                this.getView().updateView();
            }
        }
    }

    /**
     * 上传附件事件
     *
     * @param evt 事件参数
     */
    @Override
    public void upload(UploadEvent evt) {
        Object[] attachmentInfos = evt.getUrls();
        // An upload with no file entries is cancelled without a message.
        if (null == attachmentInfos || attachmentInfos.length == 0) {
            evt.setCancel(true);
            return;
        }

        // The files are checked in order. The first file that fails cancels the whole upload with
        // its message, and break skips the remaining files.
        for (Object attachmentInfo : attachmentInfos) {
            Map<String, Object> fileInfo = (Map<String, Object>) attachmentInfo;
            final String FILE_NAME = "name";
            final String FILE_URL = "url";
            // 获取不到文件地址及文件名，不允许上传
            if (!(fileInfo.containsKey(FILE_URL) && fileInfo.containsKey(FILE_NAME))) {
                evt.setCancel(true);
                evt.setCancelMsg(ResManager.loadKDString("未获取到完整的文件信息，请检查上传文件并重新上传。", "HraicKnowledgeEdit_0", "hros-hraic-formplugin", new Object[0]));
                break;
            }

            String fileName = (String) fileInfo.get(FILE_NAME);

            // 不带后缀的文件名
            if (ObjectUtils.isEmpty(fileName) || !fileName.contains(".")) {
                evt.setCancel(true);
                evt.setCancelMsg(ResManager.loadKDString("上传文件类型不支持。", "HraicKnowledgeEdit_1", "hros-hraic-formplugin", new Object[0]));
                break;
            }

            // 解析文件
            String entityNumber = "hraic_platformcorpus";
            String indexmethod = this.getModel().getDataEntity().getString("indexmethod");

            // 根据索引方法取对应的实体标识
            Map<String, String> indexmethodEntityMap = ControlUtils.getComboPropValues("hraic_knowledge", "indexmethod_corpus");
            if (ObjectUtils.isNotEmpty(indexmethod) && ObjectUtils.isNotEmpty(indexmethodEntityMap) && indexmethodEntityMap.containsKey(indexmethod)) {
                entityNumber = indexmethodEntityMap.get(indexmethod);
            }
            // The type is the text after the last dot, so report.v2.pdf gives pdf.
            String type = fileName.substring(fileName.lastIndexOf(".") + 1);
            DocParser parser = FileParseFactory.getParser(type, entityNumber);
            // A null parser for this type and entity means the format is unsupported, so the
            // upload is cancelled. The parser is not used any further here.
            if (null == parser) {
                evt.setCancel(true);
                evt.setCancelMsg(ResManager.loadKDString("上传文件类型不支持。", "HraicKnowledgeEdit_1", "hros-hraic-formplugin", new Object[0]));
                break;
            }
        }
    }
}
