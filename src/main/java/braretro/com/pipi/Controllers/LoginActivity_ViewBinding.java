/*
 * Connects LoginActivity to its layout. The constructor looks up three required views, assigns
 * them to the activity's fields, and attaches click listeners that call facebookLogin, btn_close
 * and openTNC. Listener views are kept in private fields so unbind can detach their listeners and
 * clear every reference. unbind works once; it leaves target null, so a second call throws.
 */
package braretro.com.pipi.Controllers;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.login.widget.LoginButton;

import braretro.com.pipi.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * These views hold click listeners and are kept only so unbind can remove them.
   */
  private View view2131624103;

  private View view2131624101;

  private View view2131624105;

  public LoginActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field and method that needed it.
    view = finder.findRequiredView(source, R.id.btn_facebook, "field 'btn_facebook' and method 'facebookLogin'");
    target.btn_facebook = finder.castView(view, R.id.btn_facebook, "field 'btn_facebook'", LinearLayout.class);
    view2131624103 = view;
    // The debouncing listener drops a repeat click arriving right after one is handled, so a
    // double tap starts only one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookLogin();
      }
    });
    // login_button gets no listener here; LoginActivity clicks it from code.
    target.login_button = finder.findRequiredViewAsType(source, R.id.login_button, "field 'login_button'", LoginButton.class);
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'btn_close'");
    target.btn_close = finder.castView(view, R.id.btn_close, "field 'btn_close'", Button.class);
    view2131624101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_close();
      }
    });
    // btn_tnc has no field, only its click method.
    view = finder.findRequiredView(source, R.id.btn_tnc, "method 'openTNC'");
    view2131624105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTNC();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_facebook = null;
    target.login_button = null;
    target.btn_close = null;

    view2131624103.setOnClickListener(null);
    view2131624103 = null;
    view2131624101.setOnClickListener(null);
    view2131624101 = null;
    view2131624105.setOnClickListener(null);
    view2131624105 = null;

    this.target = null;
  }
}
