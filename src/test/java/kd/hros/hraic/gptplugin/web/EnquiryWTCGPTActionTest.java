/*
 * Seeds quota, attendance period and daily detail rows for user 100, plus user 101 rows that must
 * never show up. It then runs EnquiryWTCGPTAction's quota, period-summary and daily-detail actions
 * with Host.params and compares whole result maps.
 */
package kd.hros.hraic.gptplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Map;

import kd.hros.hraic.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnquiryWTCGPTActionTest {

  /**
   * Y is the current year, the year the annual quota row is stored under.
   */
  static final String Y = String.valueOf(LocalDate.now().getYear());
  static final String ANNUAL = "[{\"quotatype\":\"annual\",\"total\":10,\"used\":2,\"remaining\":8}]";

  @BeforeEach
  void data() {
    Host.data(100, "{wtc_quota:[{user:100,year:2020,quotatype:'old',total:1,used:1,remaining:0},"
        + "{user:100,year:" + Y + ",quotatype:'annual',total:10,used:2,remaining:8},"
        + "{user:101,year:2020,quotatype:'x',total:9,used:0,remaining:9}],"
        + "wtc_attperiod:[{name:'P03',begindate:'2024-03-01',enddate:'2024-03-31'}],"
        + "wtc_daydetail:[{user:100,date:'2024-03-01',attitem:'late',value:1},"
        + "{user:100,date:'2024-03-31',attitem:'late',value:2},{user:100,date:'2024-03-31',attitem:'leave',value:8},"
        + "{user:101,date:'2024-03-01',attitem:'late',value:7},{user:100,date:'2024-04-01',attitem:'late',value:5},"
        + "{user:100,date:'2024-05-02',attitem:'late',value:6},{user:100,date:'" + LocalDate.now()
        + "',attitem:'late',value:4}]}");
  }

  static Map<String, String> run(String action, String... kv) {
    return new EnquiryWTCGPTAction().invokeAction(action, Host.params(kv));
  }

  @Test
  void quotaOfTheYear() {
    // Only user 100's 2020 row comes back, not user 101's.
    assertEquals(Map.of("year", "2020", "data", "[{\"quotatype\":\"old\",\"total\":1,\"used\":1,\"remaining\":0}]"),
        run("act_att_quota", "year", "2020"));
  }

  @Test
  void periodSummarySumsTheWholePeriod() {
    // 10 to 12 March falls inside P03, so the whole period is summed: late 1 + 2 = 3, leave 8.
    // User 101's 7 and the April and May rows stay out.
    assertEquals(Map.of("period", "P03", "period_start", "2024-03-01", "period_end", "2024-03-31", "data",
        "[{\"attitem\":\"late\",\"value\":3},{\"attitem\":\"leave\",\"value\":8}]"),
        run("act_att_period_summary", "start_date", "2024-03-10", "end_date", "2024-03-12"));
  }

  @Test
  void dailyDetailOfTheDay() {
    assertEquals(Map.of("query_date", "2024-03-01", "data", "[{\"attitem\":\"late\",\"value\":1}]"),
        run("act_att_daily_detail", "query_date", "2024-03-01"));
  }

  @Test
  void quotaYearFallsBackToThisYear() {
    // Both the non-numeric abc and 0 fall back to the current year.
    for (String year : new String[] {"abc", "0"}) {
      assertEquals(Map.of("year", Y, "data", ANNUAL), run("act_att_quota", "year", year));
    }
  }

  @Test
  void periodSummaryBounds() {
    String today = "[{\"attitem\":\"late\",\"value\":4}]";
    // With one bound only, the result is today's row alone (late 4) and carries no period keys.
    assertEquals(Map.of("data", today), run("act_att_period_summary", "start_date", "2024-03-10"));
    assertEquals(Map.of("data", today), run("act_att_period_summary", "end_date", "2024-03-10"));
    // No period covers April 1 to May 2, so the given range is summed as is, 5 + 6 = 11, again
    // without period keys.
    assertEquals(Map.of("data", "[{\"attitem\":\"late\",\"value\":11}]"),
        run("act_att_period_summary", "start_date", "2024-04-01", "end_date", "2024-05-02"));
  }

  @Test
  void dailyDetailWithoutValidDateIsEmpty() {
    // A missing or unparsable date gives empty data and no query_date key.
    assertEquals(Map.of("data", ""), run("act_att_daily_detail"));
    assertEquals(Map.of("data", ""), run("act_att_daily_detail", "query_date", "abc"));
  }
}
