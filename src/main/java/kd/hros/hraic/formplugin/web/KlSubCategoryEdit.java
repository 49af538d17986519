/*
 * This plugin fills a new subcategory from the custom parameters of the form that opened it. A
 * nodeid that parses becomes the category when source is true and the parent otherwise, and level
 * becomes the passed level plus one.
 */
package kd.hros.hraic.formplugin.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hros.hraic.constants.KlSubCategoryConstants;

public class KlSubCategoryEdit extends HRDataBaseEdit implements KlSubCategoryConstants {

    private static final Log LOG = LogFactory.getLog(KlSubCategoryEdit.class);

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Boolean source = (Boolean) customParams.get("source");
        String nodeIdStr = (String) customParams.get("nodeid");
        // Level defaults to 1, so a new record opened with no level parameter gets level 2. A
        // nodeid that is missing or not numeric leaves the link at 0.
        Integer level = (Integer) customParams.getOrDefault("level", 1);
        long nodeId = 0;
        if (nodeIdStr != null){
            try {
                nodeId = Long.parseLong(nodeIdStr);
            } catch (Exception ex){
                LOG.warn("NODEID传入值异常，不带入上级NODEID");
            }
        }
        // A missing source counts as false, so in that case the node id is stored as the parent.
        if (source != null && source) {
            getModel().setValue("source", true);
            getModel().setValue("category", nodeId);
        }else{
            getModel().setValue("source", false);
            getModel().setValue("parent", nodeId);
        }
        getModel().setValue("level", level + 1);
    }


}
