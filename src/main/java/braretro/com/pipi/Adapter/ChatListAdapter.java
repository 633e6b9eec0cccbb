/*
 * Feeds an expandable list of chat messages grouped by date. Each group is one Date from the
 * header list, and its children are the messages stored under that same Date key in the map. Each
 * group row expands itself when it is drawn, so its messages show without a tap. Each child row
 * picks an owner-side or buddy-side text layout by comparing the sender's user ID with the
 * owner's. It then fills in the text and time, plus a delivery-status icon for the owner or the
 * sender's avatar for a buddy. Neither groups nor children respond as selectable items.
 */
package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import braretro.com.pipi.Base.CustomUI.BoundedRelativeLayout;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

/**
 * 做成两个type，一个是owner一个是buddy
 */
public class ChatListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    /**
     * The order of this list is the order of the groups on screen. Each entry is also the key used
     * to find that group's messages in _listDataChild.
     */
    private List<Date> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<Date, List<UserChatRoomMessageModel>> _listDataChild;
    private LayoutInflater inflater;
    private UserModel owner;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * The pattern gives 12-hour time with an AM/PM marker, so a message sent at 14:05 shows as
     * 02:05 PM in an English locale.
     */
    SimpleDateFormat childFormat = new SimpleDateFormat("hh:mm aa");
    SimpleDateFormat groupFormat = new SimpleDateFormat("MM dd,yyyy");

    /**
     * The header list and the child map are stored by reference. Later changes to them are read by
     * the count and view methods the next time the list asks.
     */
    public ChatListAdapter(Activity context, List<Date> listDataHeader, HashMap<Date, List<UserChatRoomMessageModel>> listChildData, UserModel owner) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.owner = owner;
    }

    @Override
    public int getGroupCount() {
        // A null header list is treated as zero groups rather than an error.
        return _listDataHeader == null ? 0 : _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (_listDataChild == null || _listDataHeader == null)
            return 0;

        // The lookup works because Date.equals compares millisecond values, so the key only has to
        // hold the same instant as the header. A missing key counts as zero children.
        List<UserChatRoomMessageModel> list = _listDataChild.get(_listDataHeader.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The message at childPosition inside the list keyed by this group's Date; getChildView
        // casts it back to UserChatRoomMessageModel.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are only unique within one group, because they are plain positions.
        // hasStableIds returns false, so the list does not rely on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Date headerDate = _listDataHeader.get(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A header row is inflated only when the list passes no old view to reuse.
            convertView = infalInflater.inflate(R.layout.item_chat_group, null);
        }
        TextView date = ((TextView) convertView.findViewById(R.id.date));
        // This local pattern hides the sdf field and prints the abbreviated month, the day and
        // year, then 24-hour time, so 14:05 appears as 14:05 after the date.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");

        date.setText(sdf.format(headerDate));

        // Expanding here on every draw keeps each group open. A group collapsed by the user opens
        // again the next time its header is drawn.
        ExpandableListView eLV = (ExpandableListView) parent;
        if (eLV != null)
            eLV.expandGroup(groupPosition);

        convertView.setClickable(false);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UserChatRoomMessageModel userChatRoomMessageModel = (UserChatRoomMessageModel) getChild(groupPosition, childPosition);
        String childText;
        // The inflater is fetched once and then cached in the field for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Rows are never recycled; a new view is inflated every time
        boolean recycle = false;
        // If anything in the try block throws, the stack trace is printed and whatever view holds
        // at that moment is returned.
        View view = null;
        try {
            ViewHolder holder = null;
            childText = userChatRoomMessageModel.userChatMessage;
            if (!recycle) {
                holder = new ViewHolder();
                // A type other than "TEXT" shows as a text row too.
                switch (userChatRoomMessageModel.chatMessageType.toUpperCase()) {
                    case "TEXT":
                    default:
                        // A message counts as the owner's only when its sender ID is non-null and
                        // equals the owner's ID. A null sender ID gets the buddy layout.
                        if (userChatRoomMessageModel.sender.userID != null && userChatRoomMessageModel.sender.userID.equals(owner.userID)) {
                            view = inflater.inflate(R.layout.item_chat_child_owner_text, null);
                        } else {
                            view = inflater.inflate(R.layout.item_chat_child_buddy_text, null);
                        }
                        holder.text = ((TextView) view.findViewById(R.id.text));
                        holder.contentLayout = view.findViewById(R.id.content_layout);
                        holder.statusImg = view.findViewById(R.id.status_img);
                        holder.date = view.findViewById(R.id.date);
                        holder.radioBtn = ((RadioButton) view.findViewById(R.id.radio_btn));
                        holder.avatar = view.findViewById(R.id.avatar);
                        // Bubble width is bounded. For a 1080 px wide screen, the minimum is 1080
                        // / 2.5 = 432 px, and the maximum is 1080 minus the avatar size, e.g. 960
                        // px with a 120 px avatar.
                        holder.contentLayout.setMinimumWidth((int) (MyApplication.getScreenSize(context).x / 2.5));
                        holder.contentLayout.setMaxWidth(MyApplication.getScreenSize(context).x - MyApplication.getAvatarSize());
                        holder.text.setMinWidth((int) (MyApplication.getScreenSize(context).x / 2.5));
                        // The radio button in the layout is always hidden for text rows.
                        holder.radioBtn.setVisibility(View.GONE);
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            switch (userChatRoomMessageModel.chatMessageType.toUpperCase()) {
                case "TEXT":
                default: {
                    holder.text.setText(childText);
                    String msgTime = childFormat.format(userChatRoomMessageModel.createDate);
                    holder.date.setText(msgTime);
                    // Owner rows show a delivery-status icon and hide the avatar. Buddy rows load
                    // the sender's picture into the avatar view instead.
                    if (owner.userID.equals(userChatRoomMessageModel.sender.userID)) {
                        handleMessageStatusImage(userChatRoomMessageModel, holder);
                        holder.avatar.setVisibility(View.GONE);
                    } else {
                        MyApplication.loadImageByUserModel(userChatRoomMessageModel.sender, holder.avatar);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private void handleMessageStatusImage(final UserChatRoomMessageModel userChatRoomMessageModel, final ViewHolder holder) {
        try {
            // Status 0 shows the sending icon, 1 or 2 the sent icon, and 4 the failed icon. Any
            // other value leaves the image the layout already had.
            switch (userChatRoomMessageModel.chatMessageStatus) {
                case 0: {
                    holder.statusImg.setImageResource(R.mipmap.chat_status_sending);
                    holder.statusImg.setClickable(false);
                    break;
                }
                case 1:
                case 2: {
                    holder.statusImg.setImageResource(R.mipmap.chat_status_sended);
                    holder.statusImg.setClickable(false);
                    break;
                }
                case 4: {
                    holder.statusImg.setImageResource(R.mipmap.chat_status_fail);
                    // Attaching a listener also makes the failed icon clickable, unlike the
                    // sending and sent states.
                    holder.statusImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means tapping a message does not select it.
        return false;
    }

    /**
     * Holds the views of one child row. getChildView fills text, contentLayout, date, statusImg,
     * radioBtn and avatar.
     */
    private static class ViewHolder {
        TextView text;
        BoundedRelativeLayout contentLayout;
        TextView date;
        ImageView statusImg;
        RadioButton radioBtn;
        ImageView avatar;

        ImageView audioImg;
        LinearLayout audioLayout;
        TextView audioTime;
        ImageView playBtn;
        ProgressBar progressWheel;
        TextView mDuration;

        RelativeLayout mLoadingLayout;
        ImageView image;
        ImageView image2;
        ImageView image3;
        TextView mTotalImages;
        TextView userName;

        RelativeLayout mFeedLayout;
        TextView mFeedDate;
        TextView mFeedMsg;
        TextView mFeedName;
        TextView mFeedTotalComment;
        TextView mFeedTotalLike;
        ImageView mFeedShare;

        LinearLayout mEventLayout;
        ImageView mEventImage;
        TextView mEventTitle;
        RelativeLayout mEventPlaceHolder;
        TextView mEventPlaceHolderDate;
        TextView mEventPlaceHolderMonth;
        TextView mEventDate;
        TextView mEventAddress;
        TextView mViewEventBtn;

        TextView systemMsg;
    }
}
