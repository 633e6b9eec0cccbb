/*
 * Binds one chat-history row of the grouped Messages list. Groups and the child lookup come from
 * HeaderListAdapter, and a concrete subclass supplies removeHistory. Rows are recycled, so each
 * call to getChildView sets every text, the badge and both click listeners again; otherwise a
 * reused view would show or act on an earlier history.
 */
package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
public abstract class MessageListAdapter extends HeaderListAdapter<UserChatHistoryModel> {
    /**
     * One formatter shared by all rows, using the default locale and time zone, with no year: a
     * message at 14:05 on the 3rd of March shows as "03/03 14:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm");

    public MessageListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<UserChatHistoryModel>> listChildData) {
        super(context, listDataHeader, listChildData);
    }

    /**
     * Receives the positions the row had when it was last bound, plus the history object itself,
     * so an implementation can find the entry either way.
     */
    public abstract void removeHistory(int groupPosition, int childPosition, UserChatHistoryModel history);

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final UserChatHistoryModel history = getChild(groupPosition, childPosition);
        // A new row is inflated only when the list offers no recycled view; a recycled one still
        // carries the previous row's values until they are overwritten below.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }
        MyApplication.loadImageByUserModel(history.receiver, (ImageView) convertView.findViewById(R.id.img_message_avatar));
        ((TextView) convertView.findViewById(R.id.txt_message_name)).setText(MyApplication.getUserNameWithMask(history.receiver));
        ((TextView) convertView.findViewById(R.id.txt_message_text)).setText(history.snap_message);
        ((TextView) convertView.findViewById(R.id.txt_message_time)).setText(history.lastModifiedDate == null ? null : timeFormat.format(history.lastModifiedDate));

        TextView txt_unread = convertView.findViewById(R.id.txt_message_unread);
        // The count is always written, but the badge shows only when it is above zero; zero or a
        // negative count hides it and frees its space.
        txt_unread.setText(String.valueOf(history.unRead));
        txt_unread.setVisibility(history.unRead > 0 ? View.VISIBLE : View.GONE);

        // A fresh listener on each bind captures this row's history, so a recycled view never
        // opens the chat of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, ChatActivity.class);
                // Each extra is added only when its source is present, so ChatActivity may get the
                // room id (as a String), the user id, both or neither.
                if (history.userChatRoomModel != null) {
                    myIntent.putExtra("chatRoomID", String.valueOf(history.userChatRoomModel.userChatRoomID));
                }
                if (history.receiver != null) {
                    myIntent.putExtra("user_id", history.receiver.userID);
                }
                context.startActivity(myIntent);
            }
        });
        // Captures the final positions and history of this bind; they are what removeHistory
        // receives on a tap.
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
