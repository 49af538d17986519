/*
 * Stand-in for the host platform's BuildTreeListFilterEvent: a cancel drops the tree node's own
 * filter, and the added filters apply instead.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent {

  private final List<QFilter> qFilters = new ArrayList<>();
  private boolean cancel;

  public boolean isCancel() {
    return cancel;
  }

  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }

  public void addQFilter(QFilter qFilter) {
    qFilters.add(qFilter);
  }

  public List<QFilter> getQFilters() {
    return qFilters;
  }
}
