/*
 * Shows the current user and their friends as a two-group expandable list, rebuilt on every
 * resume. onCreateView inflates the layout and binds expListView through ButterKnife, and onResume
 * then calls loadFriendList, which depends on that binding having run. loadFriendList builds a
 * list of group headers and a map from header text to that group's users. It passes both to
 * FriendListAdapter and registers a child-click listener. The listener finds the tapped user
 * through the same two collections and opens MyProfileActivity with that user's ID.
 */
package braretro.com.pipi.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import braretro.com.pipi.Adapter.FriendListAdapter;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.MyProfileActivity;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

public class FriendsFragment extends Fragment {

    private View rootView;
    @BindView(R.id.elv_friend) ExpandableListView expListView;
    private ExpandableListAdapter listAdapter;
    /**
     * Keyed by the exact strings stored in listDataHeader, so a group's users are found by its
     * header text rather than by index.
     */
    private HashMap<String, List<UserModel>> listDataChild;
    private ArrayList<String> listDataHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friend, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadFriendList();
    }

    private void loadFriendList() {
		/*
		 * preparing list data
		 */
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeader.add (getActivity().getString(R.string.my_profile));
        //Friend list
        List<UserModel> myFrienList = MyApplication.getCurrentUser().getFriendList();
        // The second header is the friends string, a space and the friend count, so with 3 friends
        // it ends in " 3"; the count is part of the map key.
        listDataHeader.add (getActivity().getString(R.string.friends)+" "+myFrienList.size());
        List<UserModel> myProfileList = new ArrayList<>();
        // Group 0 always holds exactly one row, the current user.
        myProfileList.add(MyApplication.getCurrentUser());

        listDataChild.put(listDataHeader.get(0), myProfileList); // Header, Child data
        listDataChild.put(listDataHeader.get(1), myFrienList); // Header, Child data

        if(myFrienList.size() == 0){
        }

        listAdapter = new FriendListAdapter(getActivity(), listDataHeader, listDataChild);
        // setting list adapter
        expListView.setAdapter(listAdapter);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Turns groupPosition into its header and the header into its user list; this only
                // works because the map was filled with the same header strings.
                UserModel userModel = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                Intent myIntent = new Intent(getActivity(), MyProfileActivity.class);
                myIntent.putExtra("user_id", userModel.userID);
                FriendsFragment.this.startActivity(myIntent);
                // Returning true tells the list the click was handled.
                return true;
            }
        });

        // Passing null removes the default expand/collapse indicator.
        expListView.setGroupIndicator(null);
		
		
    }






}
