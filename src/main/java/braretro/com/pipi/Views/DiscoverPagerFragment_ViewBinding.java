/*
 * Looks up the required ViewPager with id pager inside the given source and stores it in the
 * fragment's pager field. Unbind then clears that field and the held target, in that order.
 */
package braretro.com.pipi.Views;

import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

/**
 * Fills DiscoverPagerFragment's pager field and clears it again on unbind.
 */
public class DiscoverPagerFragment_ViewBinding<T extends DiscoverPagerFragment> implements Unbinder {
  protected T target;

  public DiscoverPagerFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.pager = finder.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;

    this.target = null;
  }
}
