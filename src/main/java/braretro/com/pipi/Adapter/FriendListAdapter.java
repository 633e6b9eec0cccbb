package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

/**
 * Friends tab: one group per header (my profile, then the friends), a row per user with the round
 * avatar and the name; only the signed-in user's own name is shown unmasked.
 */
public class FriendListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private List<String> _listDataHeader;
    // child data in format of header title, child users
    private HashMap<String, List<UserModel>> _listDataChild;

    public FriendListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<UserModel>> listChildData) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<UserModel> list = _listDataChild.get(_listDataHeader.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_list_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_header)).setText(_listDataHeader.get(groupPosition));

        // Both groups stay open; the fragment removes the expand arrow.
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UserModel user = (UserModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_friend, parent, false);
        }
        MyApplication.loadImageByUserModel(user, (ImageView) convertView.findViewById(R.id.img_friend_avatar));

        UserModel owner = MyApplication.getUser_2();
        boolean isOwner = owner != null && user.userID != null && user.userID.equals(owner.userID);
        ((TextView) convertView.findViewById(R.id.txt_friend_name)).setText(isOwner ? user.displayName : MyApplication.getUserNameWithMask(user));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A tap on a row opens that user's profile through the fragment's child click listener.
        return true;
    }
}
