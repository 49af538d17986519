/*
 * Matches a rule condition expression
 * {"logic":"and"|"or","conditions":[{"param","operator":"="|"!="|"in","value":[...]}]} against
 * person parameters; an empty expression matches everyone.
 */
package kd.hros.hraic.business.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.hros.hraic.util.ObjectUtils;

public class RuleConditionService {

    private static final RuleConditionService INSTANCE = new RuleConditionService();

    public static RuleConditionService getInstance() {
        return INSTANCE;
    }

    public boolean match(String ruleconditions, Map<String, Object> params) {
        // A null or empty string matches everyone.
        if (ObjectUtils.isEmpty(ruleconditions)) {
            return true;
        }
        JSONObject expression = JSON.parseObject(ruleconditions);
        // The stream is lazy, so anyMatch or allMatch stops at the first condition that decides
        // the result.
        Stream<Boolean> results = expression.getJSONArray("conditions").stream()
                .map(condition -> matchCondition((JSONObject) condition, params));
        // Any logic other than "or", including a missing one, is treated as "and". An empty
        // conditions array gives false for "or" and true otherwise.
        return "or".equals(expression.getString("logic")) ? results.anyMatch(Boolean::booleanValue)
                : results.allMatch(Boolean::booleanValue);
    }

    private boolean matchCondition(JSONObject condition, Map<String, Object> params) {
        // A missing parameter becomes the string "null", and other values compare by their string
        // form, so adminorg 5 matches value ["5"].
        String actual = String.valueOf(params.get(condition.getString("param")));
        List<String> values = condition.getJSONArray("value").toJavaList(String.class);
        // "=" and "in" both mean membership in the value list; an unknown operator fails the
        // condition.
        switch (condition.getString("operator")) {
            case "=":
            case "in":
                return values.contains(actual);
            case "!=":
                return !values.contains(actual);
            default:
                return false;
        }
    }
}
