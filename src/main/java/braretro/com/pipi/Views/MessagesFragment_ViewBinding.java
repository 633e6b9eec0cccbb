/*
 * Looks up the required ExpandableListView with id elv_message inside the source and stores it in
 * the fragment's elv_message field. Unbind releases it again.
 */
package braretro.com.pipi.Views;

import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

/**
 * Fills MessagesFragment's list field and clears it again on unbind.
 */
public class MessagesFragment_ViewBinding<T extends MessagesFragment> implements Unbinder {
  protected T target;

  public MessagesFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.elv_message = finder.findRequiredViewAsType(source, R.id.elv_message, "field 'elv_message'", ExpandableListView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Once target is null, a repeated unbind throws here, so the field is never cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.elv_message = null;

    this.target = null;
  }
}
