/*
 * Wires TOUActivity's views for ButterKnife. The constructor looks up the required web view and
 * two buttons in the source, and attaches debounced click listeners that call the activity's
 * doAccept and doCancel. unbind reverses this work. The constructor must run before unbind, and
 * unbind can be called only once: it clears target, so a second call throws IllegalStateException.
 */
package braretro.com.pipi.Controllers;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class TOUActivity_ViewBinding<T extends TOUActivity> implements Unbinder {
  protected T target;

  private View btnAcceptView;

  private View btnCancelView;

  public TOUActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.webView = finder.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = finder.findRequiredView(source, R.id.btn_accept, "method 'doAccept'");
    btnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doAccept();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'doCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doCancel();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // The listeners are removed before the references are dropped, so the buttons no longer hold
    // listeners that capture the activity.
    target.webView = null;

    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;

    this.target = null;
  }
}
