/*
 * Checks that the act_common_date action of CommonDateAction reports today's date and date-time
 * with the Chinese weekday, and that any other action gives an empty map.
 */
package kd.hros.hraic.gptplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonDateActionTest {

  @Test
  void givesNowAndTodayWithTheWeekday() {
    Map<String, String> res = new CommonDateAction().invokeAction("act_common_date", new HashMap<>());
    // getValue runs from 1 for Monday to 7 for Sunday, so minus 1 indexes the array.
    String weekday = new String[] {"一", "二", "三", "四", "五", "六", "日"}[LocalDate.now().getDayOfWeek().getValue() - 1];
    assertEquals(LocalDate.now() + ",星期" + weekday, res.get("nowDate"));
    assertTrue(res.get("nowDateTime").startsWith(LocalDate.now() + " "));
    assertTrue(res.get("nowDateTime").endsWith(",星期" + weekday));
    assertTrue(new CommonDateAction().invokeAction("other", new HashMap<>()).isEmpty());
  }
}
