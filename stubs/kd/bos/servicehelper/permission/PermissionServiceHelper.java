/*
 * Stand-in for the host platform's PermissionServiceHelper: reads the users (bos_user, superuser
 * flag) and their grants (perm_grant: user, appid, formid, permitem) from the store.
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {

  public static boolean isSuperUser(long userId) {
    return Store.query("bos_user", new QFilter("id", "=", userId)).stream().anyMatch(user -> user.getBoolean("superuser"));
  }

  public static boolean checkPermission(long userId, String appId, String formId, String permItem) {
    return !Store.query("perm_grant", new QFilter("user", "=", userId), new QFilter("appid", "=", appId),
        new QFilter("formid", "=", formId), new QFilter("permitem", "=", permItem)).isEmpty();
  }
}
