/*
 * Shows one chat room's messages grouped by calendar day in an expandable list. listDataHeader
 * holds the days (createDate with its time zeroed by MyApplication.zeroTime) in group order, and
 * listDataChild maps each day to its messages; ChatListAdapter is built over both. loadMessage
 * finds the room (from the chatRoomID extra, or the personal room with the user_id user), reads a
 * page of stored messages and resets the adapter; without a room it asks the websocket to create
 * or fetch one, and the ACTION_RECEIVE_CHAT_ROOM broadcast loads again. Sending saves, shows and
 * then hands a message to MyApplication; broadcasts mark messages delivered or add incoming ones,
 * and pull-to-refresh prepends older pages.
 */
package braretro.com.pipi.Controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import braretro.com.pipi.Adapter.ChatListAdapter;
import braretro.com.pipi.Base.BaseActivity;
import braretro.com.pipi.Base.KeyboardUtil;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Base.Ulti.SoftKeyboard;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserChatRoomMembersModel;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserChatRoomModel;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.elv_chat)
    ExpandableListView elv_chat;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.chat_text)
    EditText chat_text;
    @BindView(R.id.send_btn)
    ImageView send_btn;
    @BindView(R.id.ll_chat_activity)
    LinearLayout ll_chat_activity;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipe_container;
    @BindView(R.id.status_bar)
    LinearLayout status_bar;
    /**
     * Created once in onResume; its callback scrolls to the bottom whenever the keyboard appears,
     * and onDestroy unregisters it.
     */
    private SoftKeyboard softKeyboard;
    private KeyboardUtil keyboardUtil;
    /**
     * Used only as the page argument of the getList call made while no room is known; nothing here
     * changes it.
     */
    private int chatPage = 0;
    private ChatListAdapter listAdapter;
    /**
     * Day (zeroed createDate) to that day's messages; both add methods keep each list sorted
     * ascending by createDate. The adapter is given this map, so any change must be followed by
     * notifyDataSetChanged.
     */
    private HashMap<Date, List<UserChatRoomMessageModel>> listDataChild;
    /**
     * Group order of the list: index 0 is the top (oldest) day.
     */
    private ArrayList<Date> listDataHeader;
    /**
     * Stays null until the room is found in onCreate or loadMessage; most room-specific steps
     * check it first.
     */
    private UserChatRoomModel userChatRoomModel;
    /**
     * userModel is the other member of the personal chat, ownerUserModel the signed-in user who
     * sends.
     */
    private UserModel userModel, ownerUserModel;
    /**
     * offset is how many stored messages the next page skips and grows by limit on each refresh;
     * limit is the page size; last_load_total is the size of the last page read.
     */
    private int offset,
            limit = 10,
            last_load_total = 0;
    /**
     * Kept as a string: parsed with Long.parseLong in onCreate (a non-numeric value throws there)
     * and sent as-is in the get_room request.
     */
    private String chatRoomID;

    /**
     * Hook from BaseActivity; reconnecting is left to MyApplication.
     */
    @Override
    protected void doWSReconnect() {
        MyApplication.reconnectSocket();
    }

    /**
     * Input that is only whitespace is ignored, yet the stored text keeps its spaces. The message
     * is saved before it is shown and sent, so it survives a failed send, and its transID is what
     * ACTION_UPDATE_CHAT later matches.
     */
    @OnClick(R.id.send_btn)
    public void sendMessage(View view) {
        if (chat_text.getText().toString().trim().length() > 0) {
            UserChatRoomMessageModel userChatRoomMessageModel = new UserChatRoomMessageModel();

            userChatRoomMessageModel.userChatRoom = userChatRoomModel;
            // Status 0 until an ACTION_UPDATE_CHAT broadcast sets it to 1.
            userChatRoomMessageModel.chatMessageStatus = 0;
            userChatRoomMessageModel.userChatMessage = chat_text.getText().toString();
            userChatRoomMessageModel.chatMessageType = "TEXT";
            userChatRoomMessageModel.sender = ownerUserModel;
            userChatRoomMessageModel.userChatRoom = userChatRoomModel;
            userChatRoomMessageModel.transID = String.valueOf(System.currentTimeMillis());
            userChatRoomMessageModel.createDate = new Date();
            userChatRoomMessageModel.save();
            // The chat history entry is only written once the room is known.
            if(userChatRoomModel != null) {
                UserChatHistoryModel.createUserChatHistory(userChatRoomMessageModel, true);
            }
            addNewMessageToView(userChatRoomMessageModel);
            MyApplication.sendPersonalChatMessage(userChatRoomMessageModel);

            chat_text.getText().clear();
            chat_text.setText(null);
            scrollListViewToBottom();
        }

    }

    /**
     * Adds a message from an older page. A day not yet shown is put at the front of the headers,
     * e.g. headers [D2] plus a message from D1 gives [D1, D2]; this relies on older pages reaching
     * only earlier or shown days.
     */
    private void addOldMessageToView(UserChatRoomMessageModel userChatRoomMessageModel) {
        Date now = userChatRoomMessageModel.createDate;

        if (listDataChild.get(MyApplication.zeroTime(now)) == null) {
            listDataHeader.add(0, MyApplication.zeroTime(now));
            final List<UserChatRoomMessageModel> userChatRoomMessageList = new ArrayList<>();
            userChatRoomMessageList.add(0, userChatRoomMessageModel);

            Collections.sort(userChatRoomMessageList, new Comparator<UserChatRoomMessageModel>() {
                @Override
                public int compare(UserChatRoomMessageModel o1, UserChatRoomMessageModel o2) {
                    return o1.createDate.compareTo(o2.createDate);
                }
            });

            listDataChild.put(MyApplication.zeroTime(now), userChatRoomMessageList);
        } else {
            final List<UserChatRoomMessageModel> userChatRoomMessageList = listDataChild.get(MyApplication.zeroTime(now));
            // contains relies on the model's equals, so the same message loaded twice appears
            // once.
            if (!userChatRoomMessageList.contains(userChatRoomMessageModel)) {
                userChatRoomMessageList.add(0, userChatRoomMessageModel);
            }

            // Adding at index 0 and then sorting places the message by createDate, not by arrival
            // order.
            Collections.sort(userChatRoomMessageList, new Comparator<UserChatRoomMessageModel>() {
                @Override
                public int compare(UserChatRoomMessageModel o1, UserChatRoomMessageModel o2) {
                    return o1.createDate.compareTo(o2.createDate);
                }
            });

            listDataChild.put(MyApplication.zeroTime(now), userChatRoomMessageList);
        }

        listAdapter.notifyDataSetChanged();
        elv_chat.invalidateViews();
    }

    /**
     * Adds a sent or received message. A new day goes after the last header, e.g. [D1] plus a
     * message from D2 gives [D1, D2]; the list then scrolls to the bottom.
     */
    private void addNewMessageToView(UserChatRoomMessageModel userChatRoomMessageModel) {
        Date now = userChatRoomMessageModel.createDate;

        if (listDataChild.get(MyApplication.zeroTime(now)) == null) {
            listDataHeader.add(MyApplication.zeroTime(now));
            final List<UserChatRoomMessageModel> userChatRoomMessageList = new ArrayList<>();
            userChatRoomMessageList.add(userChatRoomMessageModel);

            Collections.sort(userChatRoomMessageList, new Comparator<UserChatRoomMessageModel>() {
                @Override
                public int compare(UserChatRoomMessageModel o1, UserChatRoomMessageModel o2) {
                    return o1.createDate.compareTo(o2.createDate);
                }
            });

            listDataChild.put(MyApplication.zeroTime(now), userChatRoomMessageList);
        } else {
            final List<UserChatRoomMessageModel> userChatRoomMessageList = listDataChild.get(MyApplication.zeroTime(now));
            if (!userChatRoomMessageList.contains(userChatRoomMessageModel)) {
                userChatRoomMessageList.add(userChatRoomMessageModel);
            }

            Collections.sort(userChatRoomMessageList, new Comparator<UserChatRoomMessageModel>() {
                @Override
                public int compare(UserChatRoomMessageModel o1, UserChatRoomMessageModel o2) {
                    return o1.createDate.compareTo(o2.createDate);
                }
            });

            listDataChild.put(MyApplication.zeroTime(now), userChatRoomMessageList);
        }

        listAdapter.notifyDataSetChanged();
        elv_chat.invalidateViews();
        scrollListViewToBottom();
    }

    /**
     * Scrolling waits 500 ms so the adapter has laid out its new rows; setSelection(getCount())
     * then lands on the last row. Each call starts a new Timer thread, which ends after its task.
     */
    private void scrollListViewToBottom() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The TimerTask runs on the Timer's own thread, while views may only be touched on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // post runs after layout work already queued on the view, so getCount
                        // includes the new rows.
                        elv_chat.post(new Runnable() {
                            @Override
                            public void run() {
                                elv_chat.setSelection(elv_chat.getCount());
                            }
                        });
                    }
                });
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Without a user_id extra the lookup is made with 0.
        Long user_id = intent.getLongExtra("user_id", 0);
        chatRoomID = intent.getStringExtra("chatRoomID");
        // Without a chatRoomID the room is left null here and found or requested in loadMessage.
        if (chatRoomID != null) {
            userChatRoomModel = UserChatRoomModel.getUserChatRoomModelByID(Long.parseLong(chatRoomID));
        }

        userModel = UserModel.getUserModelByID(user_id);

        ownerUserModel = MyApplication.getCurrentUser();

        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.time_line_progress_bar,
                R.color.time_line_progress_bar2, R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);
        offset = 0;

        // The containers must exist before onResume calls loadMessage.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        elv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Opens the keyboard when scrolling stops with the last row in view; e.g. 20 rows
                // and no header or footer views, last visible position 19 ≥ 19 opens it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        (elv_chat.getLastVisiblePosition() - elv_chat.getHeaderViewsCount() - elv_chat.getFooterViewsCount()) >= (elv_chat.getCount() - 1)) {
                    openKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem growing means scrolling down; shrinking means scrolling up,
                // which hides the keyboard.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    Log.i("SCROLLING DOWN", "TRUE");
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    Log.i("SCROLLING UP", "TRUE");
                    KeyboardUtil.hideKeyboard(ChatActivity.this);
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        SystemBarTintManager tintManager = new SystemBarTintManager(this);

// enable status bar tint
        tintManager.setStatusBarTintEnabled(true);

// enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);

// set a custom tint color for all system bars
        tintManager.setTintColor(Color.TRANSPARENT);

        // From Lollipop up the status_bar view is shown; below it the view is hidden and the
        // window's status bar is made translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            status_bar.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status_bar.setVisibility(View.VISIBLE);
        } else {
            status_bar.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides the keyboard before the activity loses focus.
     */
    @Override
    public void onPause() {
        KeyboardUtil.hideKeyboard(this);
        super.onPause();
    }

    /**
     * Expands each day group, from 0 to the adapter's current group count.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            elv_chat.expandGroup(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is replaced on each resume; it is enabled only while the input method is asked
        // to show for chat_text, then focus is cleared.
        keyboardUtil = new KeyboardUtil(ChatActivity.this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(chat_text, InputMethodManager.SHOW_IMPLICIT);
        chat_text.requestFocus();
        keyboardUtil.disable();
        chat_text.clearFocus();

        // This always reloads from the current offset; days already shown keep their header and
        // messages.
        loadMessage(false, limit, offset);
        scrollListViewToBottom();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECEIVE_CHAT");
        filter.addAction("ACTION_UPDATE_CHAT");
        filter.addAction("ACTION_RECEIVE_CHAT_ROOM");
        filter.addAction("ACTION_DONE_CRT_LOGIN");
        filter.addAction("ACTION_REQUEST_RECONNECT");

        // Errors from registering are swallowed. The registration of an earlier resume goes first,
        // so the receiver is registered once; onDestroy unregisters it.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        try {
            registerReceiver(broadcastReceiver, filter, StaticString.PERMISSION_BROADCAST, null);
        } catch (Exception e) {
        }

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Built only once per activity, so repeated resumes do not stack keyboard callbacks.
        if (softKeyboard == null) {
            softKeyboard = new SoftKeyboard(ll_chat_activity, im);
            softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
                @Override
                public void onSoftKeyboardHide() {

                }

                @Override
                public void onSoftKeyboardShow() {
                    scrollListViewToBottom();
                }
            });
        }
    }

    private void getLastMessage() {
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, which happens when
     * registration failed, hence the try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }
    }
    /**
     * Registered with StaticString.PERMISSION_BROADCAST, so only senders holding that permission
     * reach it. Its two fields are scratch values that each case overwrites; a missing
     * userChatMessageID extra looks up id 0.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        Long userChatMessageID;
        UserChatRoomMessageModel userChatRoomMessageModel;

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "ACTION_UPDATE_CHAT":

                    // Marks the stored message delivered, then copies the status to the on-screen
                    // row with the same transID whose userChatMessageID is still null, searching
                    // from the newest.
                    userChatMessageID = intent.getLongExtra("userChatMessageID", 0);
                    userChatRoomMessageModel = UserChatRoomMessageModel.getUserChatRoomMessageModelByID(userChatMessageID);

                    if (userChatRoomMessageModel != null) {
                        userChatRoomMessageModel.chatMessageStatus = 1;
                        userChatRoomMessageModel.save();

                        // A message whose day is not on screen (an older day, another room) has no
                        // row here to update.
                        List<UserChatRoomMessageModel> messages = listDataChild.get(MyApplication.zeroTime(userChatRoomMessageModel.createDate));
                        // A missing day list starts the index at -1, so the loop is skipped.
                        for (int i = messages == null ? -1 : messages.size() - 1; i >= 0;i--)
                        {
                            UserChatRoomMessageModel message = messages.get(i);
                            if (TextUtils.equals(message.transID, userChatRoomMessageModel.transID) &&
                                    message.userChatMessageID == null) {
                                message.chatMessageStatus = userChatRoomMessageModel.chatMessageStatus;
                                break;
                            }
                        }

                        listAdapter.notifyDataSetChanged();
                        elv_chat.invalidateViews();
                    }
                    break;

                // An incoming message is shown while its room is open, so it is stored as status 1
                // and added at the bottom.
                case "ACTION_RECEIVE_CHAT":
                    userChatMessageID = intent.getLongExtra("userChatMessageID", 0);
                    userChatRoomMessageModel = UserChatRoomMessageModel.getUserChatRoomMessageModelByID(userChatMessageID);

                    // Only this room's messages; others stay unread in their own history.
                    if (userChatRoomMessageModel != null && userChatRoomModel != null && userChatRoomModel.equals(userChatRoomMessageModel.userChatRoom)) {
                        userChatRoomMessageModel.chatMessageStatus = 1;
                        userChatRoomMessageModel.save();
                        addNewMessageToView(userChatRoomMessageModel);

                        UserChatHistoryModel.createUserChatHistory(userChatRoomMessageModel, true);
                    }

                    break;

                // A room reply lets loadMessage find the room it could not find before.
                case "ACTION_RECEIVE_CHAT_ROOM":

                    loadMessage(false, limit, offset);
                    break;

                // After login or a reconnect request the last message is resent and the title is
                // refreshed, since setupProfile shows the user name only while the socket is
                // connected.
                case "ACTION_DONE_CRT_LOGIN":

                    MyApplication.sendLastMessage(userChatRoomModel);
                    setupProfile();
                    break;

                case "ACTION_REQUEST_RECONNECT":
                    MyApplication.sendLastMessage(userChatRoomModel);
                    setupProfile();
                    break;
            }
        }
    };

    /**
     * Order: find the room; if found, send the last message (not on refresh) and a toggle_mute for
     * the room, find the other member if unknown, set the title, reset unread and broadcast
     * ACTION_REFRESH_UNREAD, then merge a page into the day groups. In every case the adapter is
     * rebuilt, and unless refreshing the list scrolls down.
     */
    private void loadMessage(boolean isRefresh, int limit, int offset) {
        if (userChatRoomModel == null && userModel != null) {
            UserChatRoomMembersModel userChatRoomMembersModel = UserChatRoomMembersModel.getPersonalChatRoom(userModel);
            if (userChatRoomMembersModel != null) {
                userChatRoomModel = userChatRoomMembersModel.userChatRoom;
            }
        }

        if (userChatRoomModel != null) {
            if (!isRefresh) {
                MyApplication.sendLastMessage(userChatRoomModel);
            }

            JSONObject msg = new JSONObject();
            try {
                msg.put("action", "toggle_mute");
                msg.put("chatRoomID", userChatRoomModel.userChatRoomID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyApplication.getInstance().webSocketSend(msg.toString());

            // When only the room was given, the other member is read from the room's membership.
            if (userModel == null) {
                UserChatRoomMembersModel userChatRoomMembersModel = UserChatRoomMembersModel.getPersonalReceiverChatRoom(ownerUserModel, userChatRoomModel);

                userModel = userChatRoomMembersModel.user;
            }

            setupProfile();

            UserChatHistoryModel userChatHistoryModel = UserChatHistoryModel.getUserChatHistoryModelByUserChatRoomModel(userChatRoomModel);

            int unReadCount = limit;
            if (userChatHistoryModel != null) {
                if (userChatHistoryModel.unRead > limit) {
                    unReadCount = limit;
                }
                // The room is now on screen, so its unread count is cleared and saved before other
                // screens are told to refresh theirs.
                userChatHistoryModel.unRead = 0;
                userChatHistoryModel.save();

                Intent i = new Intent("ACTION_REFRESH_UNREAD");
                sendBroadcast(i);
            }

            // Reads up to unReadCount messages (equal to limit here) after skipping offset.
            List<UserChatRoomMessageModel> userChatRoomMessages = UserChatRoomMessageModel.getList(userChatRoomModel.getId(), unReadCount, offset);

            if (userChatRoomMessages != null) {
                last_load_total = userChatRoomMessages.size();
            }

            List<UserChatRoomMessageModel> userChatRoomMessageList = new ArrayList<>();
            // A refresh page goes through addOldMessageToView one message at a time.
            if (isRefresh) {
                for (UserChatRoomMessageModel userChatRoomMessageModel : userChatRoomMessages) {
                    addOldMessageToView(userChatRoomMessageModel);
                }
            }else {
                // Trace: page m3 (D2), m2 (D2), m1 (D1). m3 opens D2, header D2 at 0, list [m3];
                // m2 same day, list [m2, m3]; m1 stores D2, opens D1, header at 0, so headers [D1,
                // D2]; after the loop D1 is stored.
                Date previousHeader = null;
                for (UserChatRoomMessageModel userChatRoomMessage : userChatRoomMessages) {
                    // Consecutive rows from the same day are grouped together; each day not yet
                    // shown is inserted at the head, and the days are then kept in ascending order.
                    // A day already shown keeps its messages (older pages, arrivals) and gains the
                    // page's others.
                    if (previousHeader != null && MyApplication.sameDay(previousHeader, userChatRoomMessage.createDate)) {
                        if (!userChatRoomMessageList.contains(userChatRoomMessage))
                            userChatRoomMessageList.add(0, userChatRoomMessage);
                    } else {
                        if (previousHeader != null) {
                            listDataChild.put(MyApplication.zeroTime(previousHeader), userChatRoomMessageList);
                        }
                        userChatRoomMessageList = listDataChild.get(MyApplication.zeroTime(userChatRoomMessage.createDate));
                        if (userChatRoomMessageList == null)
                            userChatRoomMessageList = new ArrayList<>();

                        if (!listDataHeader.contains(MyApplication.zeroTime(userChatRoomMessage.createDate)))
                            listDataHeader.add(0, MyApplication.zeroTime(userChatRoomMessage.createDate));
                        previousHeader = userChatRoomMessage.createDate;
                        if (!userChatRoomMessageList.contains(userChatRoomMessage))
                            userChatRoomMessageList.add(0, userChatRoomMessage);
                    }
                }

                // Stores the last day's list, which the loop itself never writes back.
                if (userChatRoomMessageList != null && previousHeader != null) {
                    listDataChild.put(MyApplication.zeroTime(previousHeader), userChatRoomMessageList);
                    userChatRoomMessageList = new ArrayList<>();
                }
                // A day first seen on a reload goes where it belongs, not before the days shown.
                Collections.sort(listDataHeader);
            }
        } else {
            UserChatRoomMessageModel.getList(0L, 10, chatPage);

            // With no room, asks the server to create a personal room with the other user and the
            // owner ("other,owner" ids), or to fetch the room by chatRoomID when no user is known.
            JSONObject msg = new JSONObject();
            if (userModel != null) {
                try {
                    msg.put("action", "create_room");
                    msg.put("members", userModel.userID + "," + ownerUserModel.userID);
                    msg.put("chatRoomName", "");
                    msg.put("chatRoomType", "PERSONAL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyApplication.getInstance().webSocketSend(msg.toString());
            } else {
                try {
                    msg.put("action", "get_room");
                    msg.put("chatRoomID", chatRoomID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyApplication.getInstance().webSocketSend(msg.toString());
            }
        }

        // A new adapter is built over the same header list and map on every call; setting it
        // resets the list's group views.
        listAdapter = new ChatListAdapter(ChatActivity.this, listDataHeader, listDataChild, ownerUserModel);

        // setting list adapter
        elv_chat.setAdapter(listAdapter);

        if (!isRefresh) {
            scrollListViewToBottom();
        }
    }

    /**
     * The title shows the masked user name only with a known user and a connected socket, and
     * "connecting" otherwise; the click listener is set again on each call.
     */
    private void setupProfile() {
        TextView mActionBarTitle = toolbar.findViewById(R.id.toolbar_title);

        if (userModel != null && MyApplication.isWebSocketConnected()) {
            mActionBarTitle.setText(MyApplication.getUserNameWithMask(userModel));
        } else {
            mActionBarTitle.setText(getString(R.string.connecting));
        }

        chat_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboard();
            }
        });
    }

    /**
     * Uses its own KeyboardUtil, enabled only while the input method is asked to show for
     * chat_text, then scrolls to the bottom.
     */
    public void openKeyboard() {
        KeyboardUtil keyboardUtil = new KeyboardUtil(ChatActivity.this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(chat_text, InputMethodManager.SHOW_IMPLICIT);
        chat_text.requestFocus();
        Log.d("chat_text", "onCustomClickListerner");
        keyboardUtil.disable();
        scrollListViewToBottom();
    }

    /**
     * offset moves before loading, e.g. 0 to 10, so the page skips the 10 messages already read;
     * the spinner stops right after loadMessage returns.
     */
    @Override
    public void onRefresh() {
        offset += limit;
        loadMessage(true, limit, offset);
        swipe_container.setRefreshing(false);
    }
}
