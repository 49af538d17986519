/*
 * Stand-in for the host platform's RuleValidateUtil: checks a condition expression
 * {"logic":"and"|"or","conditions":[{"param","operator":"="|"!="|"in","value":[...]}]} and gives a
 * message for each malformed part.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {

  private static final Set<String> OPERATORS = Set.of("=", "!=", "in");

  public static RuleValidateInfo validCondition(String condition, boolean strict) {
    List<String> messages = new ArrayList<>();
    JSONArray conditions = null;
    try {
      JSONObject expression = JSON.parseObject(condition);
      if (!Set.of("and", "or").contains(expression.getString("logic"))) {
        messages.add("Logic must be and or or.");
      }
      conditions = expression.getJSONArray("conditions");
    } catch (RuntimeException e) {
      messages.add("The condition is not a valid expression.");
      return new RuleValidateInfo(messages);
    }
    if (conditions == null || conditions.isEmpty()) {
      messages.add("The condition has no conditions.");
      return new RuleValidateInfo(messages);
    }
    for (int index = 0; index < conditions.size(); index++) {
      JSONObject item = conditions.getJSONObject(index);
      if (item.getString("param") == null || !OPERATORS.contains(item.getString("operator"))
          || !(item.get("value") instanceof JSONArray) || item.getJSONArray("value").isEmpty()) {
        messages.add("Condition " + (index + 1) + " needs a param, an operator (=, !=, in) and values.");
      }
    }
    return new RuleValidateInfo(messages);
  }
}
