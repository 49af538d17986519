/*
 * Answers attendance questions for the current user by routing the GPT action name to one of three
 * MyAttEnquiryService calls: yearly quota, period summary, or one day's detail. Each branch turns
 * the string inputs into a year or dates, falling back to today or the current year where the code
 * allows. It writes the values actually queried back beside the service answer. The answer always
 * goes under "data", even for an unknown action, where it stays empty.
 */
package kd.hros.hraic.gptplugin.web;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hros.hraic.business.enquiry.MyAttEnquiryService;
import kd.hros.hraic.util.DateUtils;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 考勤相关查询
 */

public class EnquiryWTCGPTAction implements IGPTAction {

  private static final Log LOG = LogFactory.getLog(EnquiryWTCGPTAction.class);

  // 查询自己的额度
  private static final String ACTION_ATTQUOTA = "act_att_quota";
  // 自己的统计结果
  private static final String ACTION_ATTPERIODSUMMARY = "act_att_period_summary";
  // 自己的每日详情
  private static final String ACTION_ATTDAILYDETAIL = "act_att_daily_detail";
  // 返回参数的数据体
  private static final String RET_DATA = "data";

  // 入参 查询开始日
  private static final String PARAM_START_DATE = "start_date";
  // 入参 查询截止日
  private static final String PARAM_END_DATE = "end_date";
  // 出参 自然周期编号
  private static final String RET_PERIOD = "period";
  // 出参 自然周期开始日
  private static final String RET_PERIOD_START = "period_start";
  // 出参 自然周期结束日
  private static final String RET_PERIOD_END = "period_end";
  // 入参 查询日期
  private static final String PARAM_DATE = "query_date";
  // 入参 查询年
  private static final String PARAM_YEAR = "year";

  @Override
  public Map<String, String> invokeAction(String action, Map<String, String> map) {
    LOG.info("EnquiryWTCGPTAction, action:{}, map:{}", action, map);
    Map<String, String> retData = new HashMap<>(10);
    Date startDate, endDate;
    // Stays empty when a branch cannot run, so the caller still always receives a data key.
    String result = "";

    MyAttEnquiryService enquiryService = new MyAttEnquiryService();
    switch (action) {
      case ACTION_ATTQUOTA:
        String yearStr = map.get(PARAM_YEAR);
        // A missing, non-integer or zero year falls back to the current year; for example, "abc",
        // "2.5" and "0" all query this year.
        int year =
            NumberUtils.isCreatable(yearStr) && NumberUtils.toInt(yearStr) != 0 ? NumberUtils.toInt(yearStr)
                : LocalDate.now().getYear();
        result = enquiryService.askMyQuota(year);
        // The year actually used is echoed back so the caller can see when the fallback applied.
        retData.put(PARAM_YEAR, String.valueOf(year));
        break;
      case ACTION_ATTPERIODSUMMARY:
        String startDateStr = map.get(PARAM_START_DATE);
        String endDateStr = map.get(PARAM_END_DATE);
        // Both bounds default to the start of today and change only when both strings are
        // supplied and parse; one date given alone is ignored.
        startDate = DateUtils.getBeginDate(new Date());
        endDate = DateUtils.getBeginDate(new Date());
        if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
          try {
            Date parsedStartDate = HRDateTimeUtils.parseDate(startDateStr);
            endDate = HRDateTimeUtils.parseDate(endDateStr);
            startDate = parsedStartDate;
          } catch (ParseException e) {
            LOG.error("EnquiryWTCGPTAction, action:{}, parse DateException.", action, e);
          }
        }

        Map<String, Object> resultMap = enquiryService.askMyPeriodSummary(startDate, endDate);
        // The service may return the attendance period covering the request; when it does, that
        // period's own begin and end dates replace the requested ones in the reply.
        Map<String, Object> attPeriod = (Map<String, Object>) resultMap.get("attPeriod");
        if (attPeriod != null) {
          startDate = (Date) attPeriod.get("perAttBeginDate");
          endDate = (Date) attPeriod.get("perAttEndDate");
          // 周期开始日
          retData.put(RET_PERIOD_START, HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
          // 周期结束日
          retData.put(RET_PERIOD_END, HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
          // 周期Number
          retData.put(RET_PERIOD, String.valueOf(attPeriod.get("perAttPeriodName")));
        }
        // Only the data part is serialized; when it is absent an empty list is sent instead, which
        // gives an empty JSON array.
        result = SerializationUtils.toJsonString(resultMap.getOrDefault("data", Collections.emptyList()));
        break;
      case ACTION_ATTDAILYDETAIL:
        String dateStr = map.get(PARAM_DATE);
        // With no date, or one that fails to parse, the service is not called and data stays
        // empty.
        if (StringUtils.isNotEmpty(dateStr)) {
          try {
            Date date = HRDateTimeUtils.parseDate(dateStr);
            if (date != null) {
              result = enquiryService.askMyDailyDetail(date);
              retData.put(PARAM_DATE, HRDateTimeUtils.format(date, "yyyy-MM-dd"));
            }
          } catch (ParseException e) {
            LOG.error("EnquiryWTCGPTAction, action:{}, parse DateException.", action, e);
          }
        }
        break;
      default:
        break;
    }

    retData.put(RET_DATA, result);
    LOG.info("EnquiryWTCGPTAction, action:{}, retData:{}", action, retData);
    return retData;
  }
}
