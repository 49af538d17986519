/*
 * Stand-in for the host platform's FormOperate.
 */
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

  public FormOperate(String operateKey) {
    super(operateKey);
  }
}
