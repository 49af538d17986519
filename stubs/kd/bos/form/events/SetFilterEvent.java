/*
 * Stand-in for the host platform's SetFilterEvent: the list's filters and order.
 */
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {

  private final List<QFilter> qFilters;
  private String orderBy;

  public SetFilterEvent(List<QFilter> qFilters) {
    this.qFilters = qFilters;
  }

  public List<QFilter> getQFilters() {
    return qFilters;
  }

  public String getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(String orderBy) {
    this.orderBy = orderBy;
  }
}
