/*
 * Gives ButterKnife a factory that builds a TOUActivity_ViewBinding for the given target and view
 * source, and returns it as the Unbinder.
 */
package braretro.com.pipi.Controllers;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TOUActivity_ViewBinder implements ViewBinder<TOUActivity> {
    @Override
    public Unbinder bind(Finder finder, TOUActivity target, Object source) {
        return new TOUActivity_ViewBinding<>(target, finder, source);
    }
}
