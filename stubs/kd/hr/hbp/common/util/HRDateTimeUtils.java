/*
 * Stand-in for the host platform's HRDateTimeUtils.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

  public static Date parseDate(String text) throws ParseException {
    return new SimpleDateFormat("yyyy-MM-dd").parse(text);
  }

  public static String format(Date date, String pattern) {
    return new SimpleDateFormat(pattern).format(date);
  }

  public static Date truncateDate(Date date) {
    if (date == null) {
      return null;
    }
    LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
  }
}
