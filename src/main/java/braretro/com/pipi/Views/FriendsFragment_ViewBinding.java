/*
 * Looks up the required ExpandableListView with id elv_friend inside the source and stores it in
 * the fragment's expListView field. Unbind releases it again.
 */
package braretro.com.pipi.Views;

import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

/**
 * Fills FriendsFragment's list field and clears it again on unbind.
 */
public class FriendsFragment_ViewBinding<T extends FriendsFragment> implements Unbinder {
  protected T target;

  public FriendsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.expListView = finder.findRequiredViewAsType(source, R.id.elv_friend, "field 'expListView'", ExpandableListView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The field is cleared before target is nulled, so the fragment no longer points at the list;
    // because target is nulled last, a repeated unbind throws instead of running twice.
    target.expListView = null;

    this.target = null;
  }
}
