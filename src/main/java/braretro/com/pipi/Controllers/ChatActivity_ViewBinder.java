/*
 * Binds a ChatActivity by creating a ChatActivity_ViewBinding for it, whose unbind undoes the
 * binding.
 */
package braretro.com.pipi.Controllers;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatActivity_ViewBinder implements ViewBinder<ChatActivity> {
  @Override public Unbinder bind(Finder finder, ChatActivity target, Object source) {
    return new ChatActivity_ViewBinding<>(target, finder, source);
  }
}
