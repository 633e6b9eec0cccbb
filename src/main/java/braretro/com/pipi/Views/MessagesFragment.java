/*
 * Shows the stored chat history as an expandable list with a single group, and lets the user
 * delete an entry after confirming in a dialog. onCreateView inflates the layout and binds
 * elv_message. onResume then rebuilds the list and registers a receiver for
 * "ACTION_REFRESH_UNREAD", which only redraws the current adapter. A confirmed delete sends that
 * same broadcast and rebuilds the list from storage. onCreateView must run before onResume,
 * because loadMessageList writes to elv_message.
 */
package braretro.com.pipi.Views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import braretro.com.pipi.Adapter.MessageListAdapter;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

public class MessagesFragment extends Fragment {

    /**
     * Filled in by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.elv_message) ExpandableListView elv_message;
    private MessageListAdapter listAdapter;
    /**
     * Maps each group header text to its rows; only one header is ever added, so this map holds
     * one entry.
     */
    private HashMap<String, List<UserChatHistoryModel>> listDataChild;
    private ArrayList<String> listDataHeader;
    private View rootView;
    private BroadcastReceiver mReceiver;

    public MessagesFragment() {}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * The list is rebuilt and a new receiver is registered each time the fragment resumes, in place
     * of the one of the resume before.
     */
    @Override public void onResume() {
        super.onResume();

        loadMessageList();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example if the earlier registration failed. The empty catch keeps
            // onResume going in that case.
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {}

        mReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "ACTION_REFRESH_UNREAD":
                        // Redraws with the data already loaded and does not reload history;
                        // deletions reload through loadMessageList instead.
                        listAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // Register receiver
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REFRESH_UNREAD");
            // Only senders holding StaticString.PERMISSION_BROADCAST can reach this receiver. If
            // registering throws, the error is swallowed and refresh broadcasts are simply not
            // received.
            getActivity().registerReceiver(mReceiver, filter, StaticString.PERMISSION_BROADCAST, null);
        } catch (Exception e) {}
    }

    /**
     * The receiver from the latest onResume is the only one registered.
     */
    @Override public void onDestroy() {
        // Unregister receiver
        try {
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    private void loadMessageList() {
        // New collections on every call, so the adapter built below never shares lists with the
        // one it replaces.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add(getActivity().getString(R.string.friend));

        List<UserModel> arr_user = new ArrayList<>();
        arr_user.add(MyApplication.getCurrentUser());

        // Reads the complete history each time; deleted entries disappear because the list is
        // re-read after a delete.
        List<UserChatHistoryModel> userChatHistoryModelList = UserChatHistoryModel.getUserChatHistoryList();

        // Group 0 is keyed by the localized "friend" string and holds every history entry.
        listDataChild.put(listDataHeader.get(0), userChatHistoryModelList); // Header, Child data

        // An anonymous subclass supplies removeHistory, which the adapter calls with the row's
        // positions and entry, and shows a confirmation dialog instead of deleting at once.
        listAdapter = new MessageListAdapter(getActivity(), listDataHeader, listDataChild) {
            @Override public void removeHistory(int groupPosition, int childPosition, UserChatHistoryModel history) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The confirmation text is the format string filled with the masked name of the
                // entry's receiver.
                String mes = String.format(getString(R.string.history_remove_confirm), MyApplication.getUserNameWithMask(history.receiver));
                builder.setMessage(mes).setCancelable(true)
                    .setNegativeButton(MessagesFragment.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            // The entry is deleted only on "yes"; the list is then rebuilt from
                            // storage rather than edited in place, and the tab badge recounted.
                            history.delete();
                            getActivity().sendBroadcast(new Intent("ACTION_REFRESH_UNREAD"));

                            // Refresh the list
                            loadMessageList();
                        }
                    });
                builder.show();
            }
        };
        // Replaces any earlier adapter; clearing the group indicator hides the expand arrow of the
        // single group.
        elv_message.setAdapter(listAdapter);
        elv_message.setGroupIndicator(null);
    }
}
