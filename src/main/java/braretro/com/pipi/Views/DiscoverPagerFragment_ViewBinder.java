/*
 * Butter Knife binder for DiscoverPagerFragment: bind passes the target, finder and source to
 * DiscoverPagerFragment_ViewBinding and returns it as the Unbinder.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DiscoverPagerFragment_ViewBinder implements ViewBinder<DiscoverPagerFragment> {
  @Override public Unbinder bind(Finder finder, DiscoverPagerFragment target, Object source) {
    return new DiscoverPagerFragment_ViewBinding<>(target, finder, source);
  }
}
