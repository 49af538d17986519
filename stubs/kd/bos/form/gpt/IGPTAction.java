/*
 * Stand-in for the host platform's IGPTAction: what the GPT platform calls with an action name.
 */
package kd.bos.form.gpt;

import java.util.Map;

public interface IGPTAction {

  Map<String, String> invokeAction(String action, Map<String, String> params);
}
