/*
 * Displays one call-history entry as a page: the other party's avatar, masked name, call date,
 * country name and flag, current local time, and a sun or moon icon for that hour. The host must
 * set userCallHistoryModel and position before the view is created, because onCreateView calls
 * setUpFragment at once. Report, chat and delete taps pass that model and position to the
 * OnHistoryEvents listener. onAttach takes that listener from the historyFragment field of the
 * hosting MainTabActivity.
 */
package braretro.com.pipi.Views;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.UserCallHistoryModel;
import braretro.com.pipi.R;

public class HistoryItemFragment extends Fragment {

    @BindView(R.id.history_avatar) ImageView history_avatar;
    @BindView(R.id.item_history_txt_user_name) TextView item_history_txt_user_name;

    @BindView(R.id.item_history_img_match_flag) ImageView item_history_img_match_flag;
    @BindView(R.id.item_history_txt_match_country_name) TextView item_history_txt_match_country_name;
    @BindView(R.id.item_history_img_am_pm) ImageView item_history_img_am_pm;
    @BindView(R.id.item_history_txt_user_time) TextView item_history_txt_user_time;
    @BindView(R.id.txt_call_date) TextView txt_call_date;

    @BindView(R.id.ll_send_message) LinearLayout ll_send_message;

    /**
     * Must be set before onCreateView; while it is null the three click handlers do nothing.
     */
    public UserCallHistoryModel userCallHistoryModel;
    /**
     * Page index passed back with each event, which HistoryFragment uses to remove this page on
     * delete.
     */
    public int position;

    private View view;
    /**
     * Left null when the activity's historyFragment field is null at attach time.
     */
    private OnHistoryEvents callEvents;

    /*Clicked when when user click report button*/
    @OnClick(R.id.btn_report)
    public void report_user(View view){
        if(userCallHistoryModel != null)
            callEvents.onReport(userCallHistoryModel, position);
    }

    /*Clicked when to Chatting with friend*/
    @OnClick(R.id.ll_send_message)
    public void chat_user(View view){
        if(userCallHistoryModel != null)
            callEvents.onChat(userCallHistoryModel, position);
    }
    /*Clicked when to delete this history*/
    @OnClick(R.id.btn_delete)
    public void delete_user_history(View view){
        if(userCallHistoryModel != null)
            callEvents.onDelete(userCallHistoryModel, position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child, container, false);
        ButterKnife.bind(this, view);

        setUpFragment();

        return view;
    }

    public void setUpFragment(){
        // A failure at any step stops the remaining fields from being filled, and the exception
        // goes no further.
        try {
            if(history_avatar != null)
                MyApplication.loadFlatImageByUserModel(userCallHistoryModel.receiver, history_avatar);

            item_history_txt_user_name.setText(MyApplication.getUserNameWithMask(userCallHistoryModel.receiver));
            txt_call_date.setText(MyApplication.returnFullStringDate(userCallHistoryModel.callDate));
            if(userCallHistoryModel.receiver.country != null){
                item_history_txt_match_country_name.setText(userCallHistoryModel.receiver.country.countryName);
                // Builds a drawable name from the country code: code "US" looks up "flag_us". Only
                // a non-negative id is applied.
                int flag_res_id = MyApplication.getResId("flag_" + userCallHistoryModel.receiver.country.countryCode.toLowerCase(), R.drawable.class);
                if (flag_res_id >= 0) {
                    item_history_img_match_flag.setBackgroundResource(flag_res_id);
                }

                com.ibm.icu.util.TimeZone timeZone;
                Date date;
                DateFormat formatter;
                // ICU lists the zone IDs for the country code; only the first is used, so a
                // country with several zones shows one time.
                String[] TZarray = com.ibm.icu.util.TimeZone.getAvailableIDs(userCallHistoryModel.receiver.country.countryCode); // Use the first timezone listed for the country
                if (TZarray.length > 0) { // The countrytimezone did exist
                    timeZone = com.ibm.icu.util.TimeZone.getTimeZone(TZarray[0]);
                    date = new Date();

                    // Tell the formatter what timezone you want the date be to be displayed in
                    formatter = new SimpleDateFormat("HH:mm");
                    // Converted through the zone ID because SimpleDateFormat takes a
                    // java.util.TimeZone, not an ICU one.
                    formatter.setTimeZone(java.util.TimeZone.getTimeZone(timeZone.getID()));
                    item_history_txt_user_time.setText(formatter.format(date));

                    // The hour is read back from the text just set: "07:30" splits into "07" and
                    // "30" and gives 7.
                    String[] hourSplitArray = item_history_txt_user_time.getText().toString().split(":");
                    if(hourSplitArray.length > 0){
                        // Hours 6 to 18 show the sun and 0 to 5 or 19 to 23 show the moon, so
                        // 05:59 gives the moon and 06:00 the sun.
                        if(Integer.parseInt(hourSplitArray[0]) > 5 && Integer.parseInt(hourSplitArray[0]) < 19)
                            MyApplication.loadImage(getActivity(), null, R.drawable.ic_sun, item_history_img_am_pm);
                        else
                            MyApplication.loadImage(getActivity(), null, R.drawable.ic_moon, item_history_img_am_pm);
                    }
                }

            }

        }catch (Exception e){
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Casts the host to MainTabActivity, so attaching to any other activity throws
        // ClassCastException.
        if(((MainTabActivity)activity).historyFragment != null){
            callEvents = ((MainTabActivity)activity).historyFragment;
        }
    }


    /**
     * Implemented by HistoryFragment; each call carries the entry and its page index.
     */
    public interface OnHistoryEvents {
        void onReport(final UserCallHistoryModel userCallHistoryModel, final int position);
        void onDelete(final UserCallHistoryModel userCallHistoryModel, final int position);
        void onChat(final UserCallHistoryModel userCallHistoryModel, final int position);
    }
}
