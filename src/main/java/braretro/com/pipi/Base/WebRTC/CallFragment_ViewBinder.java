/*
 * Creates a CallFragment_ViewBinding for the target and source and returns it as the Unbinder.
 */
package braretro.com.pipi.Base.WebRTC;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CallFragment_ViewBinder implements ViewBinder<CallFragment> {
  @Override
  public Unbinder bind(Finder finder, CallFragment target, Object source) {
    return new CallFragment_ViewBinding<>(target, finder, source);
  }
}
