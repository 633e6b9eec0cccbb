package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.ChatActivity;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.R;

/**
 * Messages tab: a row per chat history with the other person's avatar and masked name, the last
 * message, its time and the unread count. A tap opens the chat; the delete button is handed to
 * removeHistory, which the fragment implements with its confirm dialog.
 */
public abstract class MessageListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private List<String> _listDataHeader;
    // child data in format of header title, chat histories
    private HashMap<String, List<UserChatHistoryModel>> _listDataChild;

    SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm");

    public MessageListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<UserChatHistoryModel>> listChildData) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    public abstract void removeHistory(int groupPosition, int childPosition, UserChatHistoryModel history);

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<UserChatHistoryModel> list = _listDataChild.get(_listDataHeader.get(groupPosition));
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

        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final UserChatHistoryModel history = (UserChatHistoryModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }
        MyApplication.loadImageByUserModel(history.receiver, (ImageView) convertView.findViewById(R.id.img_message_avatar));
        ((TextView) convertView.findViewById(R.id.txt_message_name)).setText(MyApplication.getUserNameWithMask(history.receiver));
        ((TextView) convertView.findViewById(R.id.txt_message_text)).setText(history.snap_message);
        ((TextView) convertView.findViewById(R.id.txt_message_time)).setText(history.lastModifiedDate == null ? null : timeFormat.format(history.lastModifiedDate));

        TextView txt_unread = (TextView) convertView.findViewById(R.id.txt_message_unread);
        txt_unread.setText(String.valueOf(history.unRead));
        txt_unread.setVisibility(history.unRead > 0 ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, ChatActivity.class);
                if (history.userChatRoomModel != null) {
                    myIntent.putExtra("chatRoomID", String.valueOf(history.userChatRoomModel.userChatRoomID));
                }
                if (history.receiver != null) {
                    myIntent.putExtra("user_id", history.receiver.userID);
                }
                context.startActivity(myIntent);
            }
        });
        convertView.findViewById(R.id.btn_delete_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHistory(groupPosition, childPosition, history);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The row handles its own taps, so the list does not select it.
        return false;
    }
}
