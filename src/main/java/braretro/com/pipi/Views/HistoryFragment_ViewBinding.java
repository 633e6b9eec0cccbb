/*
 * Connects HistoryFragment's annotated fields and click handler to views in a given source. The
 * constructor looks up four required views and the discover button, whose clicks go to
 * open_discover. unbind nulls those fields and detaches the listener. discoverView is kept only so
 * unbind can remove its listener, and calling unbind a second time throws because target is
 * already null.
 */
package braretro.com.pipi.Views;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class HistoryFragment_ViewBinding<T extends HistoryFragment> implements Unbinder {
  protected T target;

  private View discoverView;

  public HistoryFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup fails with the quoted description if the id is missing or the view has
    // another type.
    target.history_tab_layout = finder.findRequiredViewAsType(source, R.id.history_tab_layout, "field 'history_tab_layout'", TabLayout.class);
    target.ll_no_history = finder.findRequiredViewAsType(source, R.id.ll_no_history, "field 'll_no_history'", RelativeLayout.class);
    target.ll_history = finder.findRequiredViewAsType(source, R.id.ll_history, "field 'll_history'", LinearLayout.class);
    target.history_viewpager = finder.findRequiredViewAsType(source, R.id.history_viewpager, "field 'history_viewpager'", ViewPager.class);
    View view;
    view = finder.findRequiredView(source, R.id.btn_discover, "method 'open_discover'");
    discoverView = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open_discover(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice is rejected here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.history_tab_layout = null;
    target.ll_no_history = null;
    target.ll_history = null;
    target.history_viewpager = null;

    discoverView.setOnClickListener(null);
    discoverView = null;

    this.target = null;
  }
}
