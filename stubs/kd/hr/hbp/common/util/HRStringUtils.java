/*
 * Stand-in for the host platform's HRStringUtils.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

  public static boolean equals(String one, String other) {
    return Objects.equals(one, other);
  }
}
