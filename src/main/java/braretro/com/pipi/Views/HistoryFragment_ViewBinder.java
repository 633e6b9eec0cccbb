/*
 * Creates a HistoryFragment_ViewBinding for the given fragment and returns it as the Unbinder that
 * later clears those bindings.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HistoryFragment_ViewBinder implements ViewBinder<HistoryFragment> {
  @Override public Unbinder bind(Finder finder, HistoryFragment target, Object source) {
    return new HistoryFragment_ViewBinding<>(target, finder, source);
  }
}
