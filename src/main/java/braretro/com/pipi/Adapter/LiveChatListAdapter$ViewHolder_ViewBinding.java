/*
 * Connects a LiveChatListAdapter.ViewHolder to its row views. The constructor looks up the chat
 * text and the avatar by ID through the Finder and stores them in the holder. unbind sets both
 * fields and the target to null, so the holder no longer references the views. Calling unbind a
 * second time throws IllegalStateException.
 */
package braretro.com.pipi.Adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class LiveChatListAdapter$ViewHolder_ViewBinding<T extends LiveChatListAdapter.ViewHolder>
        implements Unbinder { protected T target;

  public LiveChatListAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txt_live_chat = finder.findRequiredViewAsType(source, R.id.txt_live_chat, "field 'txt_live_chat'", TextView.class);
    target.img_user_avatar = finder.findRequiredViewAsType(source, R.id.img_user_avatar, "field 'img_user_avatar'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txt_live_chat = null;
    target.img_user_avatar = null;

    this.target = null;
  }
}
