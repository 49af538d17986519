/*
 * Date helpers.
 */
package kd.hros.hraic.util;

import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    /**
     * 当天开始时间
     */
    public static Date getBeginDate(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        // Truncates in the JVM default zone, so 13:45 becomes 00:00 of the same local day.
        return Date.from(date.toInstant().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant());
    }
}
