/*
 * Queries of hraic_knowledge records.
 */
package kd.hros.hraic.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * A process-wide singleton reached through getInstance; the helper below is created once with it
 * and shared by every caller.
 */
public class KnowledgeRepository {

    private static final KnowledgeRepository INSTANCE = new KnowledgeRepository();

    private final HRBaseServiceHelper knowledgeHelper = new HRBaseServiceHelper("hraic_knowledge");

    public static KnowledgeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the helper's result unchanged; PlatformCorpusService appends indexmethod to the
     * properties it passes in.
     */
    public DynamicObject[] queryKnowledges(String properties, QFilter[] filters) {
        return knowledgeHelper.query(properties, filters);
    }
}
