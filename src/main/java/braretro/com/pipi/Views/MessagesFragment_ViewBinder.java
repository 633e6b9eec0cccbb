/*
 * Hands the library a binding object that wires the fragment's views from the given source.
 */
package braretro.com.pipi.Views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessagesFragment_ViewBinder implements ViewBinder<MessagesFragment> {
  @Override
  public Unbinder bind(Finder finder, MessagesFragment target, Object source) {
    return new MessagesFragment_ViewBinding<>(target, finder, source);
  }
}
