/*
 * Binds the views of a matching and video-call screen to the fields of its fragment, and routes
 * taps on two of them to fragment methods. The constructor does every lookup at once through the
 * Finder against the given source. Each lookup passes a description that is used in the error
 * raised when a required view is missing or has the wrong type. The two clicked views are also
 * kept in fields of their own. This lets unbind() detach their listeners after it has nulled the
 * target's fields. The expected order is constructor first, then a single unbind(); a second
 * unbind() throws.
 */
package braretro.com.pipi.Views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import braretro.com.pipi.Base.KeyboardDetectorLinearLayout;
import braretro.com.pipi.Base.KeyboardDetectorRelativeLayout;
import braretro.com.pipi.Base.Ulti.WBubbleView;
import braretro.com.pipi.R;
import braretro.com.pipi.propeller.ui.AGLinearLayout;

public class MatchRTCFragment_ViewBinding<T extends MatchRTCFragment> implements Unbinder {
  /**
   * Held until unbind() sets it to null, so a null target means the bindings have already been
   * cleared.
   */
  protected T target;

  /**
   * Kept apart from target.btn_match_out because unbind() nulls that field before it removes this
   * view's listener.
   */
  private View btnMatchOutView;

  private View btnCancelView;

  public MatchRTCFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The raw View is fetched first because it is needed both for the typed cast and for attaching
    // the click listener; the description names the field and the method so a failure points at
    // both.
    view = finder.findRequiredView(source, R.id.btn_match_out, "field 'btn_match_out' and method 'match_out'");
    target.btn_match_out = finder.castView(view, R.id.btn_match_out, "field 'btn_match_out'", Button.class);
    btnMatchOutView = view;
    // The library's debouncing listener filters out rapid repeated taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The fragment's handler receives the tapped view itself.
        target.match_out(p0);
      }
    });
    // Each of these calls both finds the view and checks its class, so an id missing from the
    // layout, or a view whose type differs from the field's, fails right here during binding.
    target.message_bar = finder.findRequiredViewAsType(source, R.id.message_bar, "field 'message_bar'", AGLinearLayout.class);
    target.txt_msg = finder.findRequiredViewAsType(source, R.id.txt_msg, "field 'txt_msg'", EditText.class);
    target.layout_matching = finder.findRequiredViewAsType(source, R.id.layout_matching, "field 'layout_matching'", RelativeLayout.class);
    target.layout_match_user = finder.findRequiredViewAsType(source, R.id.layout_match_user, "field 'layout_match_user'", RelativeLayout.class);
    target.layout_call = finder.findRequiredViewAsType(source, R.id.layout_call, "field 'layout_call'", KeyboardDetectorRelativeLayout.class);
    target.img_match_flag = finder.findRequiredViewAsType(source, R.id.img_match_flag, "field 'img_match_flag'", ImageView.class);
    target.img_match_avatar = finder.findRequiredViewAsType(source, R.id.img_match_avatar, "field 'img_match_avatar'", ImageView.class);
    target.local_video_layout = finder.findRequiredViewAsType(source, R.id.local_video_layout, "field 'local_video_layout'", PercentFrameLayout.class);
    target.remote_video_layout = finder.findRequiredViewAsType(source, R.id.remote_video_layout, "field 'remote_video_layout'", PercentFrameLayout.class);
    target.layout_profile_background = finder.findRequiredViewAsType(source, R.id.layout_profile_background, "field 'layout_profile_background'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'match_cancel'");
    // The cancel control is a LinearLayout, not a Button; any clickable view type works with the
    // same listener setup.
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'", LinearLayout.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.match_cancel(p0);
      }
    });
    target.txt_match_country_name = finder.findRequiredViewAsType(source, R.id.txt_match_country_name, "field 'txt_match_country_name'", TextView.class);
    target.txt_match_user_name = finder.findRequiredViewAsType(source, R.id.txt_match_user_name, "field 'txt_match_user_name'", TextView.class);
    target.img_am_pm = finder.findRequiredViewAsType(source, R.id.img_am_pm, "field 'img_am_pm'", ImageView.class);
    target.txt_user_time = finder.findRequiredViewAsType(source, R.id.txt_user_time, "field 'txt_user_time'", TextView.class);
    target.txt_user_speech = finder.findRequiredViewAsType(source, R.id.txt_user_speech, "field 'txt_user_speech'", TextView.class);
    target.txt_follower_count = finder.findRequiredViewAsType(source, R.id.txt_follower_count, "field 'txt_follower_count'", TextView.class);
    target.call_fragment_container = finder.findRequiredViewAsType(source, R.id.call_fragment_container, "field 'call_fragment_container'", FrameLayout.class);
    target.layout_fragment_call = finder.findRequiredViewAsType(source, R.id.layout_fragment_call, "field 'layout_fragment_call'", KeyboardDetectorLinearLayout.class);
    target.ls_chat = finder.findRequiredViewAsType(source, R.id.ls_chat, "field 'ls_chat'", ListView.class);
    target.img_top_match_flag = finder.findRequiredViewAsType(source, R.id.img_top_match_flag, "field 'img_top_match_flag'", ImageView.class);
    target.txt_top_match_country_name = finder.findRequiredViewAsType(source, R.id.txt_top_match_country_name, "field 'txt_top_match_country_name'", TextView.class);
    target.txt_top_match_user_name = finder.findRequiredViewAsType(source, R.id.txt_top_match_user_name, "field 'txt_top_match_user_name'", TextView.class);
    target.img_top_am_pm = finder.findRequiredViewAsType(source, R.id.img_top_am_pm, "field 'img_top_am_pm'", ImageView.class);
    target.txt_top_user_time = finder.findRequiredViewAsType(source, R.id.txt_top_user_time, "field 'txt_top_user_time'", TextView.class);
    target.txt_top_user_speech = finder.findRequiredViewAsType(source, R.id.txt_top_user_speech, "field 'txt_top_user_speech'", TextView.class);
    target.txt_top_follower_count = finder.findRequiredViewAsType(source, R.id.txt_top_follower_count, "field 'txt_top_follower_count'", TextView.class);
    target.view_bubble = finder.findRequiredViewAsType(source, R.id.view_bubble, "field 'view_bubble'", WBubbleView.class);
    target.progress_view = finder.findRequiredViewAsType(source, R.id.progress_view, "field 'progress_view'", CircularProgressView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guard that makes a second unbind() fail instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the fragment drop its references to views whose hierarchy is being
    // discarded.
    target.btn_match_out = null;
    target.message_bar = null;
    target.txt_msg = null;
    target.layout_matching = null;
    target.layout_match_user = null;
    target.layout_call = null;
    target.img_match_flag = null;
    target.img_match_avatar = null;
    target.local_video_layout = null;
    target.remote_video_layout = null;
    target.layout_profile_background = null;
    target.btn_cancel = null;
    target.txt_match_country_name = null;
    target.txt_match_user_name = null;
    target.img_am_pm = null;
    target.txt_user_time = null;
    target.txt_user_speech = null;
    target.txt_follower_count = null;
    target.call_fragment_container = null;
    target.layout_fragment_call = null;
    target.ls_chat = null;
    target.img_top_match_flag = null;
    target.txt_top_match_country_name = null;
    target.txt_top_match_user_name = null;
    target.img_top_am_pm = null;
    target.txt_top_user_time = null;
    target.txt_top_user_speech = null;
    target.txt_top_follower_count = null;
    target.view_bubble = null;
    target.progress_view = null;

    // The listeners are removed through the saved views because the target's fields are already
    // null. The anonymous listeners capture target, so detaching them also drops that reference.
    btnMatchOutView.setOnClickListener(null);
    btnMatchOutView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;

    this.target = null;
  }
}
