/*
 * Wires MyProfileActivity to its layout. All five annotated views are required lookups. btn_close
 * and btn_message_user get click listeners that call close and chat_with_user with the clicked
 * view. The two listener views are kept so unbind can detach them; unbind then nulls the
 * activity's fields and its own target, so a second call throws.
 */
package braretro.com.pipi.Controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class MyProfileActivity_ViewBinding<T extends MyProfileActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove its click listener.
   */
  private View view2131624101;

  private View view2131624114;

  public MyProfileActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The image views are required lookups here, even though setupProfile also checks them for
    // null.
    target.img_bg_profile = finder.findRequiredViewAsType(source, R.id.img_bg_profile, "field 'img_bg_profile'", ImageView.class);
    target.img_avatar_profile = finder.findRequiredViewAsType(source, R.id.img_avatar_profile, "field 'img_avatar_profile'", ImageView.class);
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'close'");
    target.btn_close = finder.castView(view, R.id.btn_close, "field 'btn_close'", RelativeLayout.class);
    view2131624101 = view;
    // The debouncing listener drops a repeat click arriving right after one is handled, such as a
    // double tap on close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_message_user, "field 'btn_message_user' and method 'chat_with_user'");
    target.btn_message_user = finder.castView(view, R.id.btn_message_user, "field 'btn_message_user'", RelativeLayout.class);
    view2131624114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chat_with_user(p0);
      }
    });
    target.txt_user_name = finder.findRequiredViewAsType(source, R.id.txt_user_name, "field 'txt_user_name'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_bg_profile = null;
    target.img_avatar_profile = null;
    target.btn_close = null;
    target.btn_message_user = null;
    target.txt_user_name = null;

    // Detaching the listeners stops the views from referring to this binding and its target.
    view2131624101.setOnClickListener(null);
    view2131624101 = null;
    view2131624114.setOnClickListener(null);
    view2131624114 = null;

    this.target = null;
  }
}
