/*
 * Fills ChatActivity's @BindView fields with views found in source and routes clicks on the send
 * button to sendMessage. unbind sets those fields back to null and removes the click listener; the
 * binding may be cleared once only.
 */
package braretro.com.pipi.Controllers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class ChatActivity_ViewBinding<T extends ChatActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the send button's view so unbind can remove its click listener.
   */
  private View view2131624095;

  public ChatActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names the field in the exception thrown when the view is missing or
    // of another type.
    target.elv_chat = finder.findRequiredViewAsType(source, R.id.elv_chat, "field 'elv_chat'", ExpandableListView.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.chat_text = finder.findRequiredViewAsType(source, R.id.chat_text, "field 'chat_text'", EditText.class);
    view = finder.findRequiredView(source, R.id.send_btn, "field 'send_btn' and method 'sendMessage'");
    target.send_btn = finder.castView(view, R.id.send_btn, "field 'send_btn'", ImageView.class);
    view2131624095 = view;
    // The debouncing listener drops clicks that follow another too quickly, so one tap sends one
    // message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage(p0);
      }
    });
    target.ll_chat_activity = finder.findRequiredViewAsType(source, R.id.ll_chat_activity, "field 'll_chat_activity'", LinearLayout.class);
    target.swipe_container = finder.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipe_container'", SwipeRefreshLayout.class);
    target.status_bar = finder.findRequiredViewAsType(source, R.id.status_bar, "field 'status_bar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.elv_chat = null;
    target.toolbar = null;
    target.chat_text = null;
    target.send_btn = null;
    target.ll_chat_activity = null;
    target.swipe_container = null;
    target.status_bar = null;

    // Removing the listener stops the button from holding a reference to the activity.
    view2131624095.setOnClickListener(null);
    view2131624095 = null;

    this.target = null;
  }
}
