/*
 * Reads the current user's person record (hrpi_person) as the parameters a rule condition is
 * matched against.
 */
package kd.hros.hraic.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HrpiService {

    private static final HrpiService INSTANCE = new HrpiService();
    /**
     * Serves both as the query's field list and as the parameter names, so a rule condition's
     * param must be one of these three to match a real value.
     */
    private static final String MATCH_PARAMS = "number,adminorg,position";

    public static HrpiService getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> buildParamsForMatch() {
        Map<String, Object> params = new HashMap<>(8);
        DynamicObject[] personDys = new HRBaseServiceHelper("hrpi_person").query(MATCH_PARAMS,
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        // With no person record the map stays empty, and every condition then compares against
        // "null". With several records only the first is used.
        if (personDys.length > 0) {
            for (String param : MATCH_PARAMS.split(",")) {
                params.put(param, personDys[0].get(param));
            }
        }
        return params;
    }
}
