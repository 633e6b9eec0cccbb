/*
 * Creates a HistoryItemFragment_ViewBinding for the given fragment and returns it as the Unbinder
 * that later clears those bindings.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HistoryItemFragment_ViewBinder implements ViewBinder<HistoryItemFragment> {
  @Override public Unbinder bind(Finder finder, HistoryItemFragment target, Object source) {
    return new HistoryItemFragment_ViewBinding<>(target, finder, source);
  }
}
