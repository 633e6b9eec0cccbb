/*
 * Creates a MatchRTCFragment_ViewBinding for the given fragment and returns it as the Unbinder for
 * those bindings.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MatchRTCFragment_ViewBinder implements ViewBinder<MatchRTCFragment> {
  @Override public Unbinder bind(Finder finder, MatchRTCFragment target, Object source) {
    return new MatchRTCFragment_ViewBinding<>(target, finder, source);
  }
}
