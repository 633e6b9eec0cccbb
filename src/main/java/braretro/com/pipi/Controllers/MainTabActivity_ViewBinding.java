/*
 * Assigns MainTabActivity's layout views to its fields and clears them again on unbind. Toolbar,
 * main tab layout, status bar and bottom tab strip use required lookups. img_avatar and
 * fl_top_header use optional ones, so those two fields may be null when the layout lacks them. No
 * click listeners are attached, so unbind only nulls the fields and the target.
 */
package braretro.com.pipi.Controllers;

import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import me.majiajie.pagerbottomtabstrip.PagerBottomTabLayout;

import braretro.com.pipi.R;

public class MainTabActivity_ViewBinding<T extends MainTabActivity> implements Unbinder {
  protected T target;

  public MainTabActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layout_main_tab = finder.findRequiredViewAsType(source, R.id.layout_main_tab, "field 'layout_main_tab'", RelativeLayout.class);
    target.status_bar = finder.findRequiredViewAsType(source, R.id.status_bar, "field 'status_bar'", LinearLayout.class);
    target.tab = finder.findRequiredViewAsType(source, R.id.tab, "field 'tab'", PagerBottomTabLayout.class);
    // Optional lookups give null instead of failing, so code using these two fields has to check
    // for null.
    target.img_avatar = finder.findOptionalViewAsType(source, R.id.img_avatar, "field 'img_avatar'", ImageView.class);
    target.fl_top_header = finder.findOptionalViewAsType(source, R.id.fl_top_header, "field 'fl_top_header'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.layout_main_tab = null;
    target.status_bar = null;
    target.tab = null;
    target.img_avatar = null;
    target.fl_top_header = null;

    this.target = null;
  }
}
