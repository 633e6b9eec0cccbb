package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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
public class FriendListAdapter extends HeaderListAdapter<UserModel> {
    /**
     * The header list and the map are kept as given, not copied, so changes to them show after a
     * notifyDataSetChanged.
     */
    public FriendListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<UserModel>> listChildData) {
        super(context, listDataHeader, listChildData);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UserModel user = getChild(groupPosition, childPosition);
        if (convertView == null) {
            // Rows are reused, so the avatar and the name are set on every call, not only when the
            // view is inflated here.
            convertView = context.getLayoutInflater().inflate(R.layout.item_friend, parent, false);
        }
        MyApplication.loadImageByUserModel(user, (ImageView) convertView.findViewById(R.id.img_friend_avatar));

        UserModel owner = MyApplication.getCurrentUser();
        // Both ids must be present: with nobody signed in, or a user without an id, the name is
        // masked.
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
