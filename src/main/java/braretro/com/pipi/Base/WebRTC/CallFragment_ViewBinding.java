/*
 * Looks up the four annotated views of a CallFragment in the source through the Finder and stores
 * them in the fragment's fields. It then attaches debounced click listeners that call follow_user
 * and friend_user. It keeps the two clickable views so that unbind can detach their listeners and
 * null every field it set.
 */
package braretro.com.pipi.Base.WebRTC;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class CallFragment_ViewBinding<T extends CallFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the like button's click listener.
   */
  private View view2131624184;

  /**
   * Kept so that unbind can remove the friend button's click listener.
   */
  private View view2131624182;

  public CallFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.img_like_user = finder.findRequiredViewAsType(source, R.id.img_like_user, "field 'img_like_user'", ImageView.class);
    target.img_friend_user = finder.findRequiredViewAsType(source, R.id.img_friend_user, "field 'img_friend_user'", ImageView.class);
    // The view is looked up once and used both as the cast field and as the click source.
    view = finder.findRequiredView(source, R.id.btn_like_user, "field 'btn_like_user' and method 'follow_user'");
    target.btn_like_user = finder.castView(view, R.id.btn_like_user, "field 'btn_like_user'", LinearLayout.class);
    view2131624184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow_user(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_friend_user, "field 'btn_friend_user' and method 'friend_user'");
    target.btn_friend_user = finder.castView(view, R.id.btn_friend_user, "field 'btn_friend_user'", LinearLayout.class);
    view2131624182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friend_user(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_like_user = null;
    target.img_friend_user = null;
    target.btn_like_user = null;
    target.btn_friend_user = null;

    view2131624184.setOnClickListener(null);
    view2131624184 = null;
    view2131624182.setOnClickListener(null);
    view2131624182 = null;

    this.target = null;
  }
}
