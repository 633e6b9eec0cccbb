/*
 * Creates the binding for a MainTabActivity by passing the finder and view source to
 * MainTabActivity_ViewBinding, which assigns its view fields.
 */
package braretro.com.pipi.Controllers;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainTabActivity_ViewBinder implements ViewBinder<MainTabActivity> {
  @Override public Unbinder bind(Finder finder, MainTabActivity target, Object source) {
    return new MainTabActivity_ViewBinding<>(target, finder, source);
  }
}
