/*
 * Supplies the current date-time and date to the GPT platform for the act_common_date skill. Each
 * value is followed by a comma and the localized weekday name; any other action gets an empty map.
 */
package kd.hros.hraic.gptplugin.web;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/***
 * 系统类插件 action
 */

public class CommonDateAction implements IGPTAction {

  private static final Log LOG = LogFactory.getLog(CommonDateAction.class);

  /**
   * Only this action name fills the result; every other name leaves res empty.
   */
  private static final String ACTION_COMMON_DATE = "act_common_date";

  @Override
  public Map<String, String> invokeAction(String action, Map<String, String> map) {
    Map<String, String> res = new HashMap<>(10);
    // 第一个参数为gpt平台配置的gpt技能
    LOG.info("【调用CommonDateAction】action:{}, params:{}", action, map);

    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    if (ACTION_COMMON_DATE.equals(action)) {
      LocalDateTime now = LocalDateTime.now();
      String formatNow = dateTimeFormatter.format(now);
      String formatToday = dateFormatter.format(now);

      // Both values carry the same weekday suffix, computed separately for each put.
      res.put("nowDateTime", formatNow + "," + getWeekDate());
      res.put("nowDate", formatToday + "," + getWeekDate());
    }

    return res;
  }

  /**
   * 获取星期几
   */
  private String getWeekDate() {
    LocalDate today = LocalDate.now();
    DayOfWeek dayOfWeek = today.getDayOfWeek();
    String[] chineseDays = getWeekDayDesc();

    // getValue runs from 1 for Monday to 7 for Sunday, so subtracting one indexes the array from
    // getWeekDayDesc; for example, Wednesday gives 3, index 2, which is the third entry.
    int index = dayOfWeek.getValue();
    // 期望的星期几
    return chineseDays[index - 1];
  }

  private String[] getWeekDayDesc() {
    // The entries must stay in Monday-to-Sunday order to line up with DayOfWeek values; each name
    // is loaded through ResManager by its own key, so the shown text follows the current language.
    return new String[] {
        ResManager.loadKDString("星期一", "CommonDateAction_0", "hros-hraic-formplugin"),
        ResManager.loadKDString("星期二", "CommonDateAction_1", "hros-hraic-formplugin"),
        ResManager.loadKDString("星期三", "CommonDateAction_2", "hros-hraic-formplugin"),
        ResManager.loadKDString("星期四", "CommonDateAction_3", "hros-hraic-formplugin"),
        ResManager.loadKDString("星期五", "CommonDateAction_4", "hros-hraic-formplugin"),
        ResManager.loadKDString("星期六", "CommonDateAction_5", "hros-hraic-formplugin"),
        ResManager.loadKDString("星期日", "CommonDateAction_6", "hros-hraic-formplugin")
    };
  }
}
