/*
 * Null-safe emptiness checks for strings, collections, maps and arrays, and number conversions
 * that give zero for a missing or unparsable value.
 */
package kd.hros.hraic.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // Only the length counts, so a string of spaces is not empty.
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Other non-array values, such as 0 or false, are never empty.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static Long getLongValOfObject(Object value) {
        // Numbers are truncated, so 12.7 gives 12. Text goes through NumberUtils, so null (read as
        // "null"), "12.7" and "x" all give 0.
        return value instanceof Number ? ((Number) value).longValue() : NumberUtils.toLong(String.valueOf(value));
    }

    public static int getIntValOfObject(Object value) {
        // Follows the same rule as getLongValOfObject; a Long beyond the int range wraps through
        // intValue.
        return value instanceof Number ? ((Number) value).intValue() : NumberUtils.toInt(String.valueOf(value));
    }

    public static float getFloatValOfObject(Object value) {
        // Text such as "1.5" parses to 1.5, and unparsable text or null gives 0.
        return value instanceof Number ? ((Number) value).floatValue() : NumberUtils.toFloat(String.valueOf(value));
    }

    /**
     * 解析JSON数组
     */
    public static <T> List<T> getObjectsFromJSONStr(String jsonStr, Class<T> type) {
        return JSON.parseArray(jsonStr, type);
    }
}
