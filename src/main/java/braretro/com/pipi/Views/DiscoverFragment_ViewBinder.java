/*
 * Butter Knife binder for DiscoverFragment: bind creates a DiscoverFragment_ViewBinding that
 * assigns the target's view fields, and returns it as the Unbinder that clears them.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DiscoverFragment_ViewBinder implements ViewBinder<DiscoverFragment> {
  @Override public Unbinder bind(Finder finder, DiscoverFragment target, Object source) {
    return new DiscoverFragment_ViewBinding<>(target, finder, source);
  }
}
