/*
 * Connects HistoryItemFragment's fields and three click handlers to views in a given source. Seven
 * display views are looked up by type. ll_send_message is both stored in a field and wired to
 * chat_user, and the report and delete buttons send clicks to report_user and delete_user_history.
 * The three clickable views are kept so unbind can detach their listeners after nulling every
 * field; a second unbind throws IllegalStateException.
 */
package braretro.com.pipi.Views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import braretro.com.pipi.R;

public class HistoryItemFragment_ViewBinding<T extends HistoryItemFragment> implements Unbinder {
  protected T target;

  private View sendMessageView;
  private View reportView;
  private View deleteView;

  public HistoryItemFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.history_avatar = finder.findRequiredViewAsType(source, R.id.history_avatar, "field 'history_avatar'", ImageView.class);
    target.item_history_txt_user_name = finder.findRequiredViewAsType(source, R.id.item_history_txt_user_name, "field 'item_history_txt_user_name'", TextView.class);
    target.item_history_img_match_flag = finder.findRequiredViewAsType(source, R.id.item_history_img_match_flag, "field 'item_history_img_match_flag'", ImageView.class);
    target.item_history_txt_match_country_name = finder.findRequiredViewAsType(source, R.id.item_history_txt_match_country_name, "field 'item_history_txt_match_country_name'", TextView.class);
    target.item_history_img_am_pm = finder.findRequiredViewAsType(source, R.id.item_history_img_am_pm, "field 'item_history_img_am_pm'", ImageView.class);
    target.item_history_txt_user_time = finder.findRequiredViewAsType(source, R.id.item_history_txt_user_time, "field 'item_history_txt_user_time'", TextView.class);
    target.txt_call_date = finder.findRequiredViewAsType(source, R.id.txt_call_date, "field 'txt_call_date'", TextView.class);
    View view;
    // One lookup serves both the field and the chat handler, so its description names both.
    view = finder.findRequiredView(source, R.id.ll_send_message, "field 'll_send_message' and method 'chat_user'");
    // castView checks that the view already found is a LinearLayout before assigning it to the
    // field.
    target.ll_send_message = finder.castView(view, R.id.ll_send_message, "field 'll_send_message'", LinearLayout.class);
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chat_user(p0);
      }
    });
    // The report and delete buttons are only click targets and are not stored on the fragment.
    view = finder.findRequiredView(source, R.id.btn_report, "method 'report_user'");
    reportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.report_user(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_delete, "method 'delete_user_history'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete_user_history(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice is rejected here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.history_avatar = null;
    target.item_history_txt_user_name = null;
    target.item_history_img_match_flag = null;
    target.item_history_txt_match_country_name = null;
    target.item_history_img_am_pm = null;
    target.item_history_txt_user_time = null;
    target.txt_call_date = null;
    target.ll_send_message = null;

    // Removing the listeners stops these views from calling back into the fragment after
    // unbinding.
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    reportView.setOnClickListener(null);
    reportView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    // Clearing target marks the binding as finished, which the check at the top of unbind relies
    // on.
    this.target = null;
  }
}
