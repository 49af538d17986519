/*
 * Index method settings of knowledge items: the default method and the method -> corpus entity
 * map come from the hraic_knowledge metadata, a method's record from gptas_indexmethod.
 */
package kd.hros.hraic.business.service;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hraic.util.ControlUtils;

public class KnowledgeService {

    private static final KnowledgeService INSTANCE = new KnowledgeService();

    public static KnowledgeService getInstance() {
        return INSTANCE;
    }

    public String getDefaultIndexmethod() {
        return Objects.toString(ControlUtils.getFieldDefValue("hraic_knowledge", "indexmethod"), null);
    }

    /**
     * 索引方法 -> 语料实体标识
     */
    public Map<String, String> getIndexmethodEntityMap() {
        return ControlUtils.getComboPropValues("hraic_knowledge", "indexmethod_corpus");
    }

    /**
     * 索引方法（不区分状态）
     */
    public DynamicObject getIndexmethodDy(String indexmethod) {
        DynamicObject[] indexmethodDys = new HRBaseServiceHelper("gptas_indexmethod").query("number,name",
                new QFilter[]{new QFilter("number", "=", indexmethod)});
        return indexmethodDys.length == 0 ? null : indexmethodDys[0];
    }
}
