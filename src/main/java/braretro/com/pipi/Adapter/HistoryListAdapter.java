package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Models.UserCallHistoryModel;
import braretro.com.pipi.R;
import braretro.com.pipi.Views.HistoryItemFragment;

/**
 * History tab: one HistoryItemFragment page per past call; each tab shows the call partner's small
 * avatar and masked name.
 */
public class HistoryListAdapter extends FragmentStatePagerAdapter {
    private Activity activity;
    private List<UserCallHistoryModel> userCallHistoryModels;

    /**
     * The pager and tab layout are wired by the fragment itself (setAdapter, setupWithViewPager).
     */
    public HistoryListAdapter(FragmentManager fm, Activity activity, ViewPager viewPager, TabLayout tabLayout, List<UserCallHistoryModel> userCallHistoryModels) {
        // Only the fragment manager goes to the superclass; the activity is kept to inflate the
        // tab views.
        super(fm);
        this.activity = activity;
        // A copy, so removeFrag can drop pages whatever list the query returned.
        this.userCallHistoryModels = new ArrayList<>(userCallHistoryModels);
    }

    @Override
    public Fragment getItem(int position) {
        HistoryItemFragment fragment = new HistoryItemFragment();
        fragment.userCallHistoryModel = userCallHistoryModels.get(position);
        fragment.position = position;
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the copy, so it drops by one after each removeFrag.
        return userCallHistoryModels.size();
    }

    /**
     * Every page is rebuilt after a change, so a removed call's page goes away and the pages after
     * it learn their new position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public View getTabView(int position) {
        // Inflated without a parent: the layout params on the root of item_history_tab are not
        // applied.
        View view = activity.getLayoutInflater().inflate(R.layout.item_history_tab, null);
        UserCallHistoryModel userCallHistoryModel = userCallHistoryModels.get(position);
        // The tab shows the receiver of the call; a null receiver leaves the avatar untouched and
        // the name empty.
        MyApplication.loadImageByUserModel(userCallHistoryModel.receiver, (ImageView) view.findViewById(R.id.img_tab_avatar));
        ((TextView) view.findViewById(R.id.txt_tab_name)).setText(MyApplication.getUserNameWithMask(userCallHistoryModel.receiver));
        return view;
    }

    public void removeFrag(int position) {
        // position must index the current copy; the pages after it then move down by one.
        userCallHistoryModels.remove(position);
        notifyDataSetChanged();
    }
}
