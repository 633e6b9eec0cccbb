/*
 * Binds MatchFragment2's matching layout and its match-out button, and routes taps on the button
 * to target.match_out through a debouncing listener. The button view is also kept here so that
 * unbind can remove the listener after clearing the target's fields.
 */
package braretro.com.pipi.Views;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

/**
 * Binds MatchFragment2's views and the match-out click, and clears them again on unbind.
 */
public class MatchFragment2_ViewBinding<T extends MatchFragment2> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can detach the click listener; target.btn_match_out is cast from this
   * same view.
   */
  private View matchOutView;

  public MatchFragment2_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.layout_matching = finder.findRequiredViewAsType(source, R.id.layout_matching, "field 'layout_matching'", RelativeLayout.class);
    View view;
    view = finder.findRequiredView(source, R.id.btn_match_out, "field 'btn_match_out' and method 'match_out'");
    target.btn_match_out = finder.castView(view, R.id.btn_match_out, "field 'btn_match_out'", Button.class);
    matchOutView = view;
    // The debouncing listener lets one click through per main-looper turn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.match_out(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_matching = null;
    target.btn_match_out = null;

    // Removing the listener drops the anonymous class's captured reference to target, which would
    // otherwise keep the fragment reachable from the button.
    matchOutView.setOnClickListener(null);
    matchOutView = null;

    this.target = null;
  }
}
