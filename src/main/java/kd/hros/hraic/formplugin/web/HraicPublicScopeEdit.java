/*
 * This modal form applies one rule condition as the scope of many knowledge items. It binds its
 * rule control to a fixed scene and validates the entered expression before the setpublicscope
 * operation. After that operation succeeds, it writes the expression into ruleconditions_tag on
 * every item named in the ids parameter and saves them all with publicscopebatchsave. If the save
 * fails, the result is shown and the form stays open; if it succeeds, the parent is notified and
 * refreshed and this form closes.
 */
package kd.hros.hraic.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 适用范围编辑插件
 */
public class HraicPublicScopeEdit extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(HraicPublicScopeEdit.class);
    private static final String SETPUBLICSCOPE = "setpublicscope";
    private static final String RULECONDITION= "rulecondition";

    /**
     * 初始化
     *
     * @param e 事件参数
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 设置规则引擎的规则场景
        RuleCondition ruleCondition = this.getControl(RULECONDITION);
        // This is the same fixed scene id that HraicKnowledgeEdit gives new items, so the
        // expressions built here use the scene those items carry.
        ruleCondition.setScene("2093489340138362885");
    }

    /**
     * 在操作之前
     *
     * @param args 事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if (SETPUBLICSCOPE.equals(operateKey)) {
            // 获取前端条件表达式，若为空则不校验
            String ruleconditions = this.getConditionStr();
            // An empty expression skips validation entirely and is then written unchanged into the
            // tag of every selected item.
            if (ObjectUtils.isEmpty(ruleconditions)) {
                return;
            }

            // 校验条件表达式是否正确
            RuleValidateInfo conditionInfo = RuleValidateUtil.validCondition(ruleconditions, true);
            if (conditionInfo.isSuccess()) {
                return;
            }

            // 验证不通过，给予提示并不得保存
            args.setCancel(true);
            this.getView().showTipNotification(String.join(System.lineSeparator(), conditionInfo.getMsgList()));
        }
    }

    /**
     * 获取前端条件表达式
     * @return 条件表达式
     */
    private String getConditionStr() {
        RuleCondition ruleCondition = this.getView().getControl(RULECONDITION);
        // getValue(true) is the same call the knowledge edit form uses before saving, so both
        // forms store the expression the same way.
        return ruleCondition.getValue(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        if (SETPUBLICSCOPE.equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            String ruleconditions = this.getConditionStr();
            // The ids are the JSON array set by HraicKnowledgeList. Only ruleconditions_tag is
            // loaded for those items, and it is then overwritten with the single expression.
            List<Long> ids = ObjectUtils.getObjectsFromJSONStr(this.getView().getFormShowParameter().getCustomParam("ids").toString(), Long.class);
            DynamicObject[] bizKnowledgeDys = KnowledgeRepository.getInstance().queryKnowledges("ruleconditions_tag", new QFilter[]{new QFilter("id", "in", ids)});
            for (DynamicObject bizKnowledgeDy : bizKnowledgeDys) {
                bizKnowledgeDy.set("ruleconditions_tag", ruleconditions);
            }

            // 批量保存
            OperationResult operationResultSet = OperationServiceHelper.executeOperate("publicscopebatchsave", "hraic_knowledge", bizKnowledgeDys, OperateOption.create());
            if (operationResultSet != null && !operationResultSet.isSuccess()) {
                this.getView().showOperationResult(operationResultSet);
                return;
            }

            // 刷新窗体
            IFormView formView = this.getView().getParentView();
            if (formView == null) {
                LOGGER.info("formView==null");
                formView = this.getView();
            }
            formView.showSuccessNotification(ResManager.loadKDString("操作成功。", "HraicPublicScopeEdit_0", "hros-hraic-formplugin", new Object[0]));
            this.getView().sendFormAction(formView);
            this.getView().close();
        }
    }
}
