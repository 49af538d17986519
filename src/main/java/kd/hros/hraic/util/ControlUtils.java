/*
 * Field helpers: sets a value without firing propertyChanged, and reads a field's combo items or
 * default value from the form metadata.
 */
package kd.hros.hraic.util;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.metadata.FormMetadata;

public class ControlUtils {

    public static void setValueNoChangedEvent(IFormView view, String key, Object value) {
        view.getModel().beginInit();
        view.getModel().setValue(key, value);
        view.getModel().endInit();
    }

    /**
     * 下拉项 value -> caption
     */
    public static Map<String, String> getComboPropValues(String entityNumber, String field) {
        Map<String, String> values = new LinkedHashMap<>(8);
        JSONObject items = FormMetadata.field(entityNumber, field).getJSONObject("items");
        if (items != null) {
            items.forEach((value, caption) -> values.put(value, String.valueOf(caption)));
        }
        return values;
    }

    public static Object getFieldDefValue(String entityNumber, String field) {
        return FormMetadata.field(entityNumber, field).get("default");
    }
}
