/*
 * Stand-in for the host platform's HRObjectUtils.
 */
package kd.hr.hbp.common.util;

public class HRObjectUtils {

  public static boolean isEmpty(Object value) {
    return value == null || value.toString().isEmpty();
  }
}
