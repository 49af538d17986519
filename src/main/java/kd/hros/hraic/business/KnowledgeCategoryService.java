/*
 * Rules of the knowledge category tree.
 */
package kd.hros.hraic.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class KnowledgeCategoryService {

    private static final String ROOT_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

    /**
     * 节点下是否还能新增一级：下级层级不超过maxLevel，根节点总可以
     */
    public boolean levelLimit(String nodeId, int maxLevel) {
        // The fixed root id returns before the query and the numeric parse below; Long.parseLong
        // would throw on any other non-digit id.
        if (ROOT_ID.equals(nodeId)) {
            return true;
        }
        DynamicObject[] nodeDys = new HRBaseServiceHelper("hraic_klcategory").query("level",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(nodeId))});
        // A missing record allows the add. Otherwise, with maxLevel 3, a node at level 2 allows it
        // and a node at level 3 does not.
        return nodeDys.length == 0 || nodeDys[0].getLong("level") < maxLevel;
    }
}
