/*
 * The current user's attendance: quota rows of a year (wtc_quota), the attendance period holding
 * a date (wtc_attperiod) and the daily values (wtc_daydetail), summed per attendance item over a
 * period or listed for one day. Only the current user's rows are read.
 */
package kd.hros.hraic.business.enquiry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 我的考勤查询
 */
public class MyAttEnquiryService {

  /**
   * Serves both as the query's field list and, through toRows, as the keys and key order of each
   * returned row.
   */
  private static final String QUOTA_FIELDS = "quotatype,total,used,remaining";
  private static final String DETAIL_FIELDS = "attitem,value";

  /**
   * One helper per entity, created with the service instance and reused by every query on it.
   */
  private final HRBaseServiceHelper quotaHelper = new HRBaseServiceHelper("wtc_quota");
  private final HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtc_attperiod");
  private final HRBaseServiceHelper dayDetailHelper = new HRBaseServiceHelper("wtc_daydetail");

  /**
   * 某年的额度
   */
  public String askMyQuota(int year) {
    DynamicObject[] quotaDys = quotaHelper.query(QUOTA_FIELDS, new QFilter[] {myFilter(), new QFilter("year", "=", year)});
    return SerializationUtils.toJsonString(toRows(quotaDys, QUOTA_FIELDS));
  }

  /**
   * 开始日所在考勤期间的汇总，无期间时按查询起止日汇总
   */
  public Map<String, Object> askMyPeriodSummary(Date startDate, Date endDate) {
    Map<String, Object> result = new HashMap<>(4);
    // The first period whose range covers startDate replaces both bounds, so the given endDate is
    // used only when no period matches.
    DynamicObject[] periodDys = periodHelper.query("name,begindate,enddate",
        new QFilter[] {new QFilter("begindate", "<=", startDate), new QFilter("enddate", ">=", startDate)});
    if (periodDys.length > 0) {
      startDate = periodDys[0].getDate("begindate");
      endDate = periodDys[0].getDate("enddate");
      Map<String, Object> attPeriod = new HashMap<>(4);
      attPeriod.put("perAttBeginDate", startDate);
      attPeriod.put("perAttEndDate", endDate);
      attPeriod.put("perAttPeriodName", periodDys[0].getString("name"));
      result.put("attPeriod", attPeriod);
    }
    // Both date bounds are inclusive, and only the current user's rows are summed.
    DynamicObject[] detailDys = dayDetailHelper.query(DETAIL_FIELDS, new QFilter[] {myFilter(),
        new QFilter("date", ">=", startDate), new QFilter("date", "<=", endDate)});
    // The LinkedHashMap keeps items in first-seen order, and merge adds the values: rows (A,
    // "1.5"), (B, "2"), (A, "0.5") give A=2.0 and B=2. A null or non-numeric value throws from the
    // BigDecimal constructor.
    Map<String, BigDecimal> sums = new LinkedHashMap<>(8);
    for (DynamicObject detailDy : detailDys) {
      sums.merge(detailDy.getString("attitem"), new BigDecimal(detailDy.getString("value")), BigDecimal::add);
    }
    List<Map<String, Object>> data = new ArrayList<>(sums.size());
    sums.forEach((attItem, value) -> {
      Map<String, Object> row = new LinkedHashMap<>(2);
      row.put("attitem", attItem);
      row.put("value", value);
      data.add(row);
    });
    // data is always present, possibly empty, while attPeriod is present only when a period
    // matched.
    result.put("data", data);
    return result;
  }

  /**
   * 某天的明细
   */
  public String askMyDailyDetail(Date date) {
    DynamicObject[] detailDys = dayDetailHelper.query(DETAIL_FIELDS, new QFilter[] {myFilter(), new QFilter("date", "=", date)});
    return SerializationUtils.toJsonString(toRows(detailDys, DETAIL_FIELDS));
  }

  /**
   * Built on each call, so it reads the user of the current request context.
   */
  private QFilter myFilter() {
    return new QFilter("user", "=", RequestContext.get().getCurrUserId());
  }

  /**
   * Each record becomes a map ordered like the field list, so "attitem,value" gives the keys
   * attitem then value.
   */
  private List<Map<String, Object>> toRows(DynamicObject[] dys, String fields) {
    List<Map<String, Object>> rows = new ArrayList<>(dys.length);
    for (DynamicObject dy : dys) {
      Map<String, Object> row = new LinkedHashMap<>(4);
      for (String field : fields.split(",")) {
        row.put(field, dy.get(field));
      }
      rows.add(row);
    }
    return rows;
  }
}
