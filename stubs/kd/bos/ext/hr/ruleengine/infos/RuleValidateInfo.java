/*
 * Stand-in for the host platform's RuleValidateInfo: the messages of a validation, none on success.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleValidateInfo {

  private final List<String> msgList;

  public RuleValidateInfo(List<String> msgList) {
    this.msgList = msgList;
  }

  public boolean isSuccess() {
    return msgList.isEmpty();
  }

  public List<String> getMsgList() {
    return msgList;
  }
}
