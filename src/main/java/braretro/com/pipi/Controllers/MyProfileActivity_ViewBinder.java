/*
 * Creates the binding for a MyProfileActivity by passing the finder and view source to
 * MyProfileActivity_ViewBinding, which does the lookups and click wiring.
 */
package braretro.com.pipi.Controllers;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyProfileActivity_ViewBinder implements ViewBinder<MyProfileActivity> {
  @Override public Unbinder bind(Finder finder, MyProfileActivity target, Object source) {
    return new MyProfileActivity_ViewBinding<>(target, finder, source);
  }
}
