/*
 * Binds a LiveChatListAdapter row holder by passing the holder, finder and source view to the
 * binding class, which does the view lookups.
 */
package braretro.com.pipi.Adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveChatListAdapter$ViewHolder_ViewBinder
        implements ViewBinder<LiveChatListAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder, LiveChatListAdapter.ViewHolder target, Object source) {
    return new LiveChatListAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
