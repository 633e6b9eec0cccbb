/*
 * Assigns nine DiscoverFragment view fields from their layout IDs and clears them again on unbind.
 * The constructor keeps the target and looks each view up through the Finder, which raises an
 * error when an ID is missing from the source or the view has another type. unbind nulls the same
 * nine fields and drops the target.
 */
package braretro.com.pipi.Views;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class DiscoverFragment_ViewBinding<T extends DiscoverFragment> implements Unbinder {
  protected T target;

  public DiscoverFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The description string names the field in the error the Finder raises when this view cannot
    // be found or cast.
    target.txt_user_name = finder.findRequiredViewAsType(source, R.id.txt_user_name, "field 'txt_user_name'", TextView.class);
    target.layout_discovery = finder.findRequiredViewAsType(source, R.id.layout_discovery, "field 'layout_discovery'", RelativeLayout.class);
    target.ll_swipe_left = finder.findRequiredViewAsType(source, R.id.ll_swipe_left, "field 'll_swipe_left'", LinearLayout.class);
    target.img_flag = finder.findRequiredViewAsType(source, R.id.img_flag, "field 'img_flag'", ImageView.class);
    target.txt_country_name = finder.findRequiredViewAsType(source, R.id.txt_country_name, "field 'txt_country_name'", TextView.class);
    target.txt_follower_count = finder.findRequiredViewAsType(source, R.id.txt_follower_count, "field 'txt_follower_count'", TextView.class);
    target.img_am_pm = finder.findRequiredViewAsType(source, R.id.img_am_pm, "field 'img_am_pm'", ImageView.class);
    target.txt_user_time = finder.findRequiredViewAsType(source, R.id.txt_user_time, "field 'txt_user_time'", TextView.class);
    target.txt_user_speech = finder.findRequiredViewAsType(source, R.id.txt_user_speech, "field 'txt_user_speech'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txt_user_name = null;
    target.layout_discovery = null;
    target.ll_swipe_left = null;
    target.img_flag = null;
    target.txt_country_name = null;
    target.txt_follower_count = null;
    target.img_am_pm = null;
    target.txt_user_time = null;
    target.txt_user_speech = null;

    this.target = null;
  }
}
