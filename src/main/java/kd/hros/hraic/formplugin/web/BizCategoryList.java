/*
 * After binding data, this list plugin hides the baritemap, tblassign, bar_manage and log toolbar
 * items and shows the export item.
 */
package kd.hros.hraic.formplugin.web;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRCoreBaseList;

public class BizCategoryList extends HRCoreBaseList {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏不用的按钮，显示导出按钮
        this.getView().setVisible(false, "baritemap", "tblassign", "bar_manage", "log");
        this.getView().setVisible(true, "tbl_export");
    }
}
