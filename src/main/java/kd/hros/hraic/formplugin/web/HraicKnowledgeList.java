/*
 * This list plugin for knowledge items blocks creation in one case, widens the reference check for
 * delete and opens the scope editor. The new operation is refused while the cached tree node type,
 * currentnote_type, is the preset category type. Delete passes an ignorerefentityids option that
 * lists hraic_platformcorpus plus the corpus entities mapped from the selected items' index
 * methods. After a successful setpublicscope operation, the selected ids are sent as JSON to the
 * hraic_publicscope form, which opens modally and applies one rule condition to those items.
 */
package kd.hros.hraic.formplugin.web;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.business.service.KnowledgeService;
import kd.hros.hraic.util.ObjectUtils;

public class HraicKnowledgeList extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(HraicKnowledgeList.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // 预置分类下不允许新增知识库，取消操作
        String currentNoteType = this.getPageCache().get("currentnote_type");
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        // currentnote_type is read from the page cache and is not written by this plugin. When it
        // equals hraic_klcategory, the new operation is cancelled with a tip.
        if ("new".equals(operateKey) && "hraic_klcategory".equals(currentNoteType)) {
            this.getView().showTipNotification(ResManager.loadKDString("预置分类不允许新增知识库。", "HraicKnowledgeList_0", "hros-hraic-formplugin", new Object[0]));
            args.setCancel(true);
            LOGGER.info("currentNoteType:{}", currentNoteType);
        }
        // 删除时动态设置忽略引用校验的实体
        else if ("delete".equals(operateKey)){
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            if (ObjectUtils.isEmpty(selectedRows)) {
                return;
            }
            // Only the index methods of the selected rows are queried. If no rows are selected or
            // no records are found, delete runs without the extra option.
            List<Long> ids = selectedRows.stream().map(row -> ObjectUtils.getLongValOfObject(row.getPrimaryKeyValue())).collect(Collectors.toList());
            DynamicObject[] bizKnowledgeDys = KnowledgeRepository.getInstance().queryKnowledges("indexmethod", new QFilter[]{new QFilter("id", "in", ids)});
            if (ObjectUtils.isEmpty(bizKnowledgeDys)) {
                return;
            }
            List<String> indexmethods = Stream.of(bizKnowledgeDys).map(dy -> dy.getString("indexmethod")).collect(Collectors.toList());
            Map<String, String> indexmethodEntityMap = KnowledgeService.getInstance().getIndexmethodEntityMap();
            // The option is a comma-separated list that always starts with hraic_platformcorpus.
            // For example, items with methods A and B that map to entities x and y give
            // hraic_platformcorpus,x,y. Methods without a mapping add nothing, and a method shared
            // by several items adds its entity once per item.
            StringBuilder ignorerefentityids = new StringBuilder("hraic_platformcorpus");
            if (ObjectUtils.isNotEmpty(indexmethodEntityMap)) {
                for (String indexmethod : indexmethods) {
                    String entityNumber = indexmethodEntityMap.get(indexmethod);
                    if (ObjectUtils.isNotEmpty(entityNumber)) {
                        ignorerefentityids.append(",").append(entityNumber);
                    }
                }
            }
            // The list is set as a variable on the operation's option before the operation runs,
            // so the delete operation receives it under the name ignorerefentityids.
            op.getOption().setVariableValue("ignorerefentityids", ignorerefentityids.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        final String SETPUBLICSCOPE = "setpublicscope";
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        if (SETPUBLICSCOPE.equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            if (ObjectUtils.isEmpty(selectedRows)) {
                return;
            }
            // The ids come from the current list selection rather than from the operation result.
            // They are passed as a JSON array custom parameter, which HraicPublicScopeEdit parses
            // back into Long values.
            List<Long> ids = selectedRows.stream().map(row -> ObjectUtils.getLongValOfObject(row.getPrimaryKeyValue())).collect(Collectors.toList());
            // 弹出适用范围编辑界面
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hraic_publicscope");
            showParameter.setCustomParam("ids", JSON.toJSON(ids));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }
}
