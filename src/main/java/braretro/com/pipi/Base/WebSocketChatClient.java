/*
 * Keeps one process-wide WebSocket chat connection and turns its traffic into local data and
 * Android broadcasts. reconnectSocket builds a signed login URL from stored values and the current
 * user, then register replaces any existing client and connects. onOpen marks the shared state
 * REGISTERED and flushes the commands that send queued while the socket was not registered.
 * Incoming JSON is dispatched on its "action" field to the model classes (friendships, rooms,
 * messages, profile) and to broadcasts for the UI. The client, state, queue and isConnecting flag
 * are static, so every instance of this class shares them.
 */
package braretro.com.pipi.Base;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import braretro.com.pipi.Base.WebRTC.WebSocketChannelClient;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.Json.UserChatRoom;
import braretro.com.pipi.Models.Json.UserChatRoomMessage;
import braretro.com.pipi.Models.Json.UserFriendShip;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserChatRoomModel;
import braretro.com.pipi.Models.UserFriendShipModel;
import braretro.com.pipi.Models.UserModel;

public class WebSocketChatClient {
    private static final String TAG = WebSocketChatClient.class.getSimpleName();

    private enum ConnectionState {NEW, CONNECTED, CLOSED, ERROR}
    /**
     * Replaced on each register call; onClose and onError compare their own client with this field
     * to tell whether they still belong to the current connection.
     */
    public static WebSocketClient mWebSocketClient= null;
    /**
     * Shared connection state that send routes on; it becomes REGISTERED only in onOpen, and
     * onClose, onError and close move it away again.
     */
    public static WebSocketChannelClient.WebSocketConnectionState state = WebSocketChannelClient.WebSocketConnectionState.NEW;
    /**
     * Commands accepted while not REGISTERED; send appends and onOpen drains, both while
     * synchronized on the list itself.
     */
    private static final LinkedList<String> wsSendQueue = new LinkedList<String>();
    /**
     * Guards reconnectSocket against starting a second connection while one is pending.
     */
    private static boolean isConnecting = false;


    /**
     * state is static, so creating any instance resets the shared state to NEW for every holder of
     * this class.
     */
    public WebSocketChatClient() {
        this.state = WebSocketChannelClient.WebSocketConnectionState.NEW;
    }

    /**
     * State becomes CLOSED only when a client exists; with no client this does nothing, and the
     * onClose callback may set CLOSED again.
     */
    public void close() {

        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            this.state = WebSocketChannelClient.WebSocketConnectionState.CLOSED;
        }
    }

    /**
     * Every state except REGISTERED queues the command for onOpen to send; in REGISTERED it is
     * written at once if the connection is open, otherwise it is only logged and not queued.
     */
    public void send(String command) {
        switch (this.state) {
            case NEW:
            case CONNECTED:
            case ERROR:
            case CLOSED:
                Log.d(TAG, "WS ACC: " + command);
                // The lock matters because onOpen drains the same list from the WebSocket
                // library's own thread.
                synchronized (wsSendQueue) {
                    wsSendQueue.add(command);
                }
                break;
            case REGISTERED:
                try {
                    // A REGISTERED state can outlive the connection until onClose runs, so
                    // openness is checked before writing.
                    if(mWebSocketClient.getConnection().isOpen()) {
                        Log.d(TAG, "WS send: " + command);
                        mWebSocketClient.send(command);
                    } else {
                        Log.d(TAG, "WS send not open: " + command);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "WS ACC: " + e.toString());
                }
                break;
        }
    }

    /**
     * Closes and discards any previous client, builds a new one whose callbacks update the shared
     * static fields, and starts connecting; results arrive through the callbacks, not a return
     * value.
     */
    public static void register(java.net.URI uri){

        try {
            if (mWebSocketClient != null) {
                mWebSocketClient.close();
            }
            // Cleared on both paths so a failing close still ends with a fresh client below.
            mWebSocketClient = null;
        }catch (Exception ex){
            mWebSocketClient = null;
        }

        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.d("Websocket", "Opened");
                // The login-done broadcast goes out before the state flips and the queue is
                // flushed.
                MyApplication.getContext().sendBroadcast(new Intent("ACTION_DONE_CRT_LOGIN"));

                // Setting REGISTERED first means send calls from here on write directly instead of
                // adding to the queue being drained.
                state = WebSocketChannelClient.WebSocketConnectionState.REGISTERED;
                synchronized (wsSendQueue) {
                    for (String item: wsSendQueue) {
                        // this.send is the library client's send, not WebSocketChatClient.send, so
                        // queued items go straight to the socket and cannot be queued again.
                        this.send(item);
                    }
                    // Cleared after the loop, inside the same lock, so nothing added by send is
                    // lost between sending and clearing.
                    wsSendQueue.clear();
                }
            }

            @Override
            public void onMessage(String message) {
                Log.d("onMessage", message);
                Gson gson = new Gson();
                // Registering DateDeserializer makes every Date field in the payloads below go
                // through it when parsed.
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new DateDeserializer());
                gson = builder.create();

                try {
                    JSONObject socketResult = new JSONObject(message);
                    Log.d(TAG, "onMessage=" + message);
                    

                    // Lowercasing makes action matching case-insensitive; an unknown action falls
                    // through the switch with no effect, and a missing "action" key throws the
                    // JSONException caught at the end.
                    switch (socketResult.getString("action").toLowerCase()) {
                        case "receivelivetext":
                            try {
                                Intent i = new Intent("ACTION_RECEIVE_GET_LIVE_TEXT");
                                    // The server sends the text URL-encoded, so it is decoded as
                                    // UTF-8 before broadcasting.
                                    i.putExtra("text", URLDecoder.decode(socketResult.getString("text"), "UTF-8"));
                                MyApplication.getContext().sendBroadcast(i);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;

                        case "friendlist":
                            String strFriendList = socketResult.getString("result");
                            UserFriendShip[] userFriendShipList = gson.fromJson(strFriendList, UserFriendShip[].class);
                            if (userFriendShipList != null) {
                                // Each friendship is processed on its own; an exception from one
                                // is ignored and the loop continues, and the room broadcast is
                                // sent regardless.
                                for (UserFriendShip userFriendShip : userFriendShipList) {
                                    try {
                                        UserFriendShipModel.processUserFriendShip(userFriendShip);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            MyApplication.getContext().sendBroadcast(new Intent("ACTION_RECEIVE_CHAT_ROOM"));
                            break;

                        case "user_chat_room":
                            String create_chat_room = socketResult.getString("result");
                            UserChatRoom userChatRoom = gson.fromJson(create_chat_room, UserChatRoom.class);
                            // Unlike friendlist, a failure here propagates, and only a
                            // JSONException is caught below.
                            UserChatRoomModel.processUserChatRoom(userChatRoom);
                            MyApplication.getContext().sendBroadcast(new Intent("ACTION_RECEIVE_CHAT_ROOM"));
                            break;



                        case "get_last_message":
                            String strLastMessageList = socketResult.getString("result");
                            UserChatRoomMessage[] userChatRoomMessages = gson.fromJson(strLastMessageList, UserChatRoomMessage[].class);
                            if (userChatRoomMessages != null) {
                                // Every message is stored with chatMessageStatus 1 and gets its
                                // own ACTION_RECEIVE_CHAT broadcast; a failure on one message is
                                // printed and the rest still run.
                                for (UserChatRoomMessage userChatRoomMessage : userChatRoomMessages) {
                                    try {
                                        UserChatRoomMessageModel savedMessageModel = UserChatRoomMessageModel.processUserChatRoomMessage(userChatRoomMessage);
                                        savedMessageModel.chatMessageStatus = 1;
                                        savedMessageModel.save();
                                        Intent receiveChatIntent = new Intent("ACTION_RECEIVE_CHAT");
                                        receiveChatIntent.putExtra("userChatMessageID", savedMessageModel.userChatMessageID);
                                        MyApplication.getContext().sendBroadcast(receiveChatIntent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }
                            break;

                        case "profile":
                            String strProfile = socketResult.getString("result");
                            User user = gson.fromJson(strProfile, User.class);
                            if (user != null) {
                                // The profile is stored before the version fields are read, so if
                                // either key is missing getString throws and the profile is saved
                                // with no ACTION_DONE_PROFILE broadcast.
                                UserModel.processUser(user);
                            }

                            Intent doneProfileIntent = new Intent("ACTION_DONE_PROFILE");
                            doneProfileIntent.putExtra("android_version", socketResult.getString("android_version"));
                            doneProfileIntent.putExtra("android_download_url", socketResult.getString("android_download_url"));
                            MyApplication.getContext().sendBroadcast(doneProfileIntent);

                            break;

                        case "personal_text_result":
                            String personal_text_result = socketResult.getString("result");
                            UserChatRoomMessage userChatRoomMessage = gson.fromJson(personal_text_result, UserChatRoomMessage.class);
                            // An embedded room is stored first so the lookup by userChatRoomID
                            // below can find it.
                            if(userChatRoomMessage.userChatRoom != null){
                                UserChatRoomModel.processUserChatRoom(userChatRoomMessage.userChatRoom);
                            }
                            UserChatRoomModel userChatRoomModel = UserChatRoomModel.getUserChatRoomModelByID(userChatRoomMessage.userChatRoomID);
                            // When the room is still unknown locally the message is not saved; the
                            // server is asked for it again through a chat_message request carrying
                            // its ID.
                            if(userChatRoomModel == null){

                                JSONObject jsonObject = new JSONObject();

                                try {
                                    jsonObject.put("action", "chat_message");
                                    jsonObject.put("chatMessageID", userChatRoomMessage.userChatMessageID);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                MyApplication.getInstance().webSocketSend(jsonObject.toString());

                            }else{
                                // Messages in a known room are stored with chatMessageStatus 1
                                // before any broadcast, so receivers can load them by
                                // userChatMessageID.
                                UserChatRoomMessageModel userChatRoomMessageModel = UserChatRoomMessageModel.processUserChatRoomMessage(userChatRoomMessage);

                                userChatRoomMessageModel.chatMessageStatus = 1;

                                userChatRoomMessageModel.save();

                                // A message whose sender is the current user is this device's own
                                // message coming back, so only an update is broadcast; messages
                                // from others also create history and trigger history and unread
                                // refreshes.
                                if (MyApplication.getCurrentUser().userID.equals(userChatRoomMessageModel.sender.userID)) {
                                    Intent updateChatIntent = new Intent("ACTION_UPDATE_CHAT");
                                    updateChatIntent.putExtra("userChatMessageID", userChatRoomMessageModel.userChatMessageID);
                                    MyApplication.getContext().sendBroadcast(updateChatIntent);
                                } else {
                                    UserChatHistoryModel.createUserChatHistory(userChatRoomMessageModel, false);
                                    Intent receiveChatIntent = new Intent("ACTION_RECEIVE_CHAT");
                                    receiveChatIntent.putExtra("userChatMessageID", userChatRoomMessageModel.userChatMessageID);
                                    MyApplication.getContext().sendBroadcast(receiveChatIntent);
                                    Intent refreshHistoryIntent = new Intent("ACTION_REFRESH_CHAT_HISTORY");
                                    MyApplication.getContext().sendBroadcast(refreshHistoryIntent);
                                    Intent refreshUnreadIntent = new Intent("ACTION_REFRESH_UNREAD");
                                    MyApplication.getContext().sendBroadcast(refreshUnreadIntent);
                                }
                            }

                            break;

                        case "match":
                            Intent matchIntent = new Intent("ACTION_RECEIVE_GET_MATCH");
                            // The raw result string and roomID are passed through unparsed for the
                            // receiver to interpret.
                            matchIntent.putExtra("match", socketResult.getString("result"));
                            matchIntent.putExtra("roomID", socketResult.getString("roomID"));
                            MyApplication.getContext().sendBroadcast(matchIntent);
                            break;

                        case "friendrequest":
                            // A parse or processing failure here is ignored, and the broadcast
                            // below still carries the raw result string.
                            try {
                                String friendrequest = socketResult.getString("result");
                                UserFriendShip userFriendShip = gson.fromJson(friendrequest, UserFriendShip.class);
                                UserFriendShipModel.processUserFriendShip(userFriendShip);
                            }catch (Exception ex){}

                            Intent friendRequestIntent = new Intent("ACTION_GET_FRIEND_REQUEST");
                            friendRequestIntent.putExtra("friendrequest", socketResult.getString("result"));
                            MyApplication.getContext().sendBroadcast(friendRequestIntent);
                            break;

                        case "matchcancel":
                            String matchUserID = socketResult.getString("remoteUserID");
                            // Only the remote user's ID is forwarded; nothing is stored locally.
                            Intent matchCancelIntent = new Intent("ACTION_RECEIVE_MATCH_CANCEL").putExtra("remoteUserID", matchUserID);
                            MyApplication.getContext().sendBroadcast(matchCancelIntent);
                            break;

                        case "mute":
                            MyApplication.getContext().sendBroadcast(new Intent("ACTION_DO_MUTE"));
                            break;

                        case "unmute":
                            MyApplication.getContext().sendBroadcast(new Intent("ACTION_DO_UNMUTE"));
                            break;

                        case "followuser":
                            MyApplication.getContext().sendBroadcast(new Intent("ACTION_DO_LIKED"));
                            break;

                        case "error":
                            // The result holds a numeric code; only 8001 is handled and every
                            // other code is ignored.
                            int errorCode = Integer.parseInt(socketResult.getString("result"));
                            switch (errorCode) {
                                // authentication failed: log out and show the login screen
                                case 8001:
                                    MyApplication.logoutData();
                                    MyApplication.getContext().sendBroadcast(new Intent("ACTION_OPEN_LOGIN"));
                                    break;

                                default:
                                    break;
                            }

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Clearing isConnecting lets reconnectSocket try again after the socket closes. A
                // client that register() has already replaced leaves the new one's state alone.
                Log.i("Websocket", "Closed " + reason);

                if (this == mWebSocketClient) {
                    state = WebSocketChannelClient.WebSocketConnectionState.CLOSED;
                    isConnecting = false;
                }

            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
                // Mirrors onClose: only the current client may mark the state ERROR and release
                // the connecting flag.
                if (this == mWebSocketClient) {
                    state = WebSocketChannelClient.WebSocketConnectionState.ERROR;
                    isConnecting = false;
                }
            }
        };


        // connect in Java-WebSocket returns immediately and connects on its own thread, so onOpen,
        // onError or onClose run later.
        mWebSocketClient.connect();
    }


    /**
     * Starts a new login connection only when none is pending and MyApplication reports no
     * connected socket.
     */
    public static void reconnectSocket() {
        // isConnecting keeps overlapping calls from opening a second socket. It stays true after a
        // successful open and is cleared by onClose, onError, the failure paths below, or a call
        // made while the socket is connected.
        if(isConnecting == false && !MyApplication.isWebSocketConnected()) {
            isConnecting = true;
            try {
                String ipAddress = SaveData.getStringData("VALUE_CLIENT_IP");
                String country = SaveData.getStringData("VALUE_CLIENT_COUNTRY");
                String city = SaveData.getStringData("VALUE_CLIENT_CITY");
                // Needs a logged-in user and a state other than REGISTERED; otherwise the flag is
                // released at once.
                if (MyApplication.getCurrentUser() != null && state.equals(WebSocketChannelClient.WebSocketConnectionState.REGISTERED) == false) {

                    // Seconds since the epoch, e.g. 12345678 ms becomes "12345"; the same value is
                    // sent as trans_id.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String timestamp = tsLong.toString();
                    String auth_primary_key = SaveData.getStringData("auth_primary_key");
                    // auth_key is the SHA-1 (through MyApplication.sha1) of "primary|timestamp",
                    // then URL-encoded, e.g. key "k" at "12345" hashes the string "k|12345".
                    String auth_key = String.format("%s|%s", auth_primary_key, timestamp);
                    String auth_token = SaveData.getStringData("auth_token");
                    // The token is encoded so characters reserved in a query string cannot break
                    // the URL.
                    auth_token = URLEncoder.encode(auth_token, "UTF-8");
                    auth_key = MyApplication.sha1(auth_key);
                    auth_key = URLEncoder.encode(auth_key, "UTF-8");

                    Log.d("Websocket", "doConnectToSocket");
                    // Every query value except userID is URL-encoded; userLanguage comes from the
                    // device's default locale.
                    String url = StaticString.SOCKET_URL + String.format("ws/login?userID=%s&auth_token=%s&auth_key=%s&username=%s&login_platform=%s&trans_id=%s&ipAddress=%s&countryCode=%s&cityName=%s&userLanguage=%s",
                            MyApplication.getCurrentUser().userID, auth_token, auth_key, URLEncoder.encode(MyApplication.getCurrentUser().displayName, "UTF-8"),
                            URLEncoder.encode(SaveData.getStringData("platform_name"), "UTF-8"), timestamp, URLEncoder.encode(ipAddress, "UTF-8"), URLEncoder.encode(country, "UTF-8"), URLEncoder.encode(city, "UTF-8"), URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8"));

                        URI uri;
                        try {
                            // A malformed URL releases the flag and returns without touching the
                            // current client.
                            uri = new URI(url);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            isConnecting = false;
                            return;
                        }

                        // The flag stays true after this; only the callbacks or a later call while
                        // connected clear it.
                        WebSocketChatClient.register(uri);

                } else {
                    isConnecting = false;
                }
            } catch (UnsupportedEncodingException e) {
                // Releases the flag so a later call can retry.
                e.printStackTrace();
                isConnecting = false;
            }
        } else if (MyApplication.isWebSocketConnected()) {
            isConnecting = false;
        }
    }

}
