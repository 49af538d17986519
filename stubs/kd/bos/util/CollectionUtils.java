/*
 * Stand-in for the host platform's CollectionUtils.
 */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

  public static boolean isEmpty(Collection<?> values) {
    return values == null || values.isEmpty();
  }

  public static boolean isNotEmpty(Collection<?> values) {
    return !isEmpty(values);
  }
}
