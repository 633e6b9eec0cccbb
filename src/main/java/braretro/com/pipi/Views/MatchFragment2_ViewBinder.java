/*
 * Creates a MatchFragment2_ViewBinding for the given fragment and returns it as the Unbinder that
 * later clears those bindings.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MatchFragment2_ViewBinder implements ViewBinder<MatchFragment2> {
  @Override public Unbinder bind(Finder finder, MatchFragment2 target, Object source) {
    return new MatchFragment2_ViewBinding<>(target, finder, source);
  }
}
