/*
 * Stand-in for the host platform's RefreshNodeEvent.
 */
package kd.bos.form.control.events;

public class RefreshNodeEvent {

  private final Object nodeId;

  public RefreshNodeEvent(Object nodeId) {
    this.nodeId = nodeId;
  }

  public Object getNodeId() {
    return nodeId;
  }
}
