/*
 * Stand-in for the host platform's OperationServiceHelper: delete deletes, any other operation
 * saves the objects.
 */
package kd.bos.servicehelper.operation;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.Store;

public class OperationServiceHelper {

  public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects,
      OperateOption option) {
    if ("delete".equals(operation)) {
      Store.delete(entity, Stream.of(objects).map(object -> object.get("id")).collect(Collectors.toList()));
    } else {
      Stream.of(objects).forEach(Store::save);
    }
    // Always reports success and runs no validation, where the platform's result can report
    // failures.
    return new OperationResult(true);
  }
}
