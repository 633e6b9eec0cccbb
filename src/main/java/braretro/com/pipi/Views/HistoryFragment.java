/*
 * Shows the user's call history as swipeable pages under a tab strip, or an empty-state panel when
 * there are no records. setupView loads every UserCallHistoryModel, builds a HistoryListAdapter
 * over the pager and tabs, and calls setupTabLayout. setupTabLayout gives each tab its custom
 * view, moves to the last page and switches between the history and empty layouts. The fragment
 * also handles per-page actions from HistoryItemFragment through OnHistoryEvents: delete confirms,
 * removes the record and its page, then reruns setupTabLayout, and chat opens ChatActivity.
 * setupView runs in both onCreateView and onResume, so the adapter is rebuilt from storage on each
 * resume.
 */
package braretro.com.pipi.Views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import braretro.com.pipi.Adapter.HistoryListAdapter;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.ChatActivity;
import braretro.com.pipi.Models.UserCallHistoryModel;
import braretro.com.pipi.R;

public class HistoryFragment extends Fragment implements HistoryItemFragment.OnHistoryEvents {

    private View rootView;
    /**
     * Index of the page the pager shows; refreshed in setupTabLayout and on every tab selection.
     */
    private int selectedTabPosition;
    @BindView(R.id.history_tab_layout)  TabLayout history_tab_layout;

    @BindView(R.id.ll_no_history) RelativeLayout ll_no_history;

    @BindView(R.id.ll_history) LinearLayout ll_history;
    @BindView(R.id.history_viewpager) ViewPager history_viewpager;

    private HistoryListAdapter historyListAdapter;

    /*Clicked when follow to Discover Page for chatting*/
    @OnClick(R.id.btn_discover)
    public void open_discover(View view){
        // Sent as an app-wide broadcast, so switching to Discover is left to whatever receiver
        // handles "ACTION_OPEN_DISCOVER".
        Intent i = new Intent("ACTION_OPEN_DISCOVER");
        MyApplication.getContext().sendBroadcast(i);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, rootView);

        setupView();

        return rootView;
    }

    private void setupView() {
        List<UserCallHistoryModel> userCallHistoryModels = UserCallHistoryModel.getAll();

        historyListAdapter = new HistoryListAdapter(getFragmentManager(), getActivity(),history_viewpager, history_tab_layout, userCallHistoryModels);
        history_viewpager.setAdapter(historyListAdapter);
        // Tabs are linked to the pager only when at least one page exists; with zero records
        // setVisible later shows the empty panel instead.
        if(historyListAdapter.getCount() > 0) {
            history_tab_layout.setupWithViewPager(history_viewpager);
        }

        // Extends the pager-linked listener, so super still changes the page, and this override
        // also records the new position.
        history_tab_layout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(history_viewpager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                history_viewpager.setCurrentItem(tab.getPosition());
                selectedTabPosition = history_viewpager.getCurrentItem();
                Log.d("Selected", "Selected "+tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                Log.d("Unselected", "Unselected "+tab.getPosition());
            }
        });

        //Set Up Tab Custom Layout Views
        setupTabLayout();
    }
    private void setVisible(){
        if(historyListAdapter.getCount() > 0){
            ll_history.setVisibility(View.VISIBLE);
            ll_no_history.setVisibility(View.GONE);
        }else{
            ll_history.setVisibility(View.GONE);
            ll_no_history.setVisibility(View.VISIBLE);
        }
    }
    public void setupTabLayout(){
        selectedTabPosition = history_viewpager.getCurrentItem();


        // Expects one tab per adapter page, as created by setupWithViewPager above.
        for (int i = 0; i < historyListAdapter.getCount(); i++) {
            history_tab_layout.getTabAt(i).setCustomView(historyListAdapter.getTabView(i));
        }

        // Opens on the newest page: with 3 records the pager moves to index 2 and tab 2 is
        // selected.
        history_viewpager.setCurrentItem(historyListAdapter.getCount() - 1);
        final TabLayout.Tab currentTab = history_tab_layout.getTabAt(historyListAdapter.getCount() - 1);

        // The null check skips selection when no tab exists at that index.
        if (currentTab != null) {
            // Posted to the tab strip's message queue so selection runs after the pending layout
            // pass instead of immediately.
            history_tab_layout.post(new Runnable() {
                @Override
                public void run() {
                    currentTab.select();
                }
            });
        }

        // Runs last so visibility reflects the page count after any removal.
        setVisible();
    }



    @Override
    public void onResume() {
        super.onResume();

        setupView();
    }

    @Override
    public void onReport(final UserCallHistoryModel userCallHistoryModel, final int position) {

    }
    @Override
    public void onDelete(final UserCallHistoryModel userCallHistoryModel, final int position) {
        AlertDialog.Builder builder;
        // From Lollipop on the material alert theme is used; earlier versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(getActivity());

        // The confirmation text is a format string filled with the receiver's masked name.
        String message = String.format(getString(R.string.history_call_remove_confirm), MyApplication.getUserNameWithMask(userCallHistoryModel.receiver));

        builder.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The stored record is deleted first, then its page is dropped, then the
                        // tab views are rebuilt. This keeps the tab indexes matched to the shorter
                        // list and shows the empty panel once the last record is gone.
                        userCallHistoryModel.delete();
                        historyListAdapter.removeFrag(position);
                        setupTabLayout();
                    }
                });

        builder.show();
    }

    @Override
    public void onChat(UserCallHistoryModel userCallHistoryModel, int position) {

        Intent myIntent = new Intent(getActivity(), ChatActivity.class);
        // The receiver's ID goes in the "user_id" extra, the same key FriendsFragment uses for
        // profiles.
        myIntent.putExtra("user_id", userCallHistoryModel.receiver.userID);
        getActivity().startActivity(myIntent);
    }
}
