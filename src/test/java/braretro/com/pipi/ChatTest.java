/*
 * Checks the one-to-one chat screen against the test server. The tests cover sending from the
 * screen, echoes that mark messages sent, replies from a peer, stored history loaded in pages, and
 * sending while offline. chat builds a live ChatActivity for a user id. rows flattens its
 * expandable list into strings so a whole screen can be compared with one assertEquals: a '# '
 * line per day group, and a ✓ or … suffix on rows with a status image. In the socket tests
 * bobAsksAlice runs first; it waits until the friend request has stored the peer locally, and only
 * then is the chat opened with his id.
 */
package braretro.com.pipi;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import braretro.com.pipi.Base.WebSocketChatClient;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.ChatActivity;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserChatRoomModel;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppHarness {

    /**
     * Set by bobAsksAlice; the first test reads the unread badge from it.
     */
    private MainTabActivity main;

    private ActivityController<ChatActivity> chat(long userID) {
        // setup runs the activity through create, start and resume, so the screen is live when the
        // controller is returned.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("user_id", userID)).setup();
    }

    /** What the chat shows, day by day: "# day" (with headers), then each message; own ones end in " ✓" once sent, " …" while sending. */
    private static List<String> rows(ChatActivity chat, boolean headers) {
        ExpandableListView list = (ExpandableListView) chat.findViewById(R.id.elv_chat);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Group and child views are built straight from the adapter rather than read off the
        // screen, so rows outside the visible area still count.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (headers) {
                rows.add("# " + ((TextView) adapter.getGroupView(g, true, null, list)).getText());
            }
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
                ImageView status = (ImageView) row.findViewById(R.id.status_img);
                // Rows without a status image get no suffix; only rows that have one are marked.
                if (status != null) {
                    // Any drawable other than the sent mipmap is reported as still sending.
                    text += shadowOf(status.getDrawable()).getCreatedFromResId() == R.mipmap.chat_status_sended ? " ✓" : " …";
                }
                rows.add(text);
            }
        }
        return rows;
    }

    static String header(Date day) {
        // The expected header must match the app's header text exactly, so the date goes through
        // the same zeroTime call before formatting with the pattern MMM dd,yyyy HH:mm.
        return "# " + new SimpleDateFormat("MMM dd,yyyy HH:mm").format(MyApplication.zeroTime(day));
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_text)).setText(text);
        click(chat.findViewById(R.id.send_btn));
    }

    /** Signs Alice in with the chat socket connected and Bob known to the app (he asked her to be friends). */
    private Peer bobAsksAlice() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        Peer bob = Peer.signIn("2001", "Bob Lee");
        main = openConnected();
        bob.send("{\"action\":\"friendrequest\",\"remoteUserID\":" + me.userID + "}");
        // Polls until the friend request has stored the peer in the local user table.
        await("bob known", () -> UserModel.getUserModelByID(bob.id) != null);
        return bob;
    }

    /** Job 7: the room is created; a message is sent and marked sent by the echo; the answer shows, read; another room's messages, hers or not, do not. */
    @Test
    public void chatCreatesTheRoomSendsAndReceives() throws Exception {
        Peer bob = bobAsksAlice();
        ChatActivity chat = chat(bob.id).get();
        // The masked title appears once the room exists; at that point the server holds exactly
        // one room.
        await("room and title", () -> hasText(chat, "B** L**"));
        assertEquals(1, server.getRooms().size());

        // the echo of her own message in another room, whose day this chat does not show
        Peer carol = Peer.signIn("2002", "Carol Ong");
        // roomWith and say are helpers from MessagesTest; the text passed to say is already
        // URL-encoded.
        long carolRoom = MessagesTest.roomWith(carol, MyApplication.getCurrentUser().userID);
        MyApplication.webSocketSend(MessagesTest.say(carolRoom, "to%20carol"));
        carol.next("personal_text_result");
        // The echo counts as handled once a stored message with transaction id t exists.
        await("echo handled", () -> UserChatRoomMessageModel.getUserChatRoomMessageModelByTransID("t") != null);
        // A further 100 ms of idle gives the chat a chance to redraw before asserting that the
        // other room's echo did not show here.
        idleFor(100);
        assertEquals(Arrays.asList(), rows(chat, false));

        send(chat, "hi bob");
        JSONObject got = bob.next("personal_text_result").getJSONObject("result");
        assertEquals("hi bob", got.getString("userChatMessage"));
        // The server's echo turns the row's suffix from … to ✓.
        await("marked sent", () -> rows(chat, false).equals(Arrays.asList("hi bob ✓")));

        bob.send(MessagesTest.say(got.getLong("userChatRoomID"), "hello%20alice"));
        await("answer", () -> rows(chat, false).equals(Arrays.asList("hi bob ✓", "hello alice")));
        // The reply arrives while this chat is open, so it leaves no unread count.
        assertEquals(0, UserChatHistoryModel.getTotalUnRead());

        carol.send(MessagesTest.say(carolRoom, "from%20carol"));
        TextView badge = MessagesTest.badge(main);
        // A message in the other room raises the tab badge to 1 but must leave this chat's rows
        // unchanged.
        await("carol's message unread", () -> badge.isShown() && "1".equals(badge.getText().toString()));
        assertEquals(Arrays.asList("hi bob ✓", "hello alice"), rows(chat, false));
    }

    /** Job 7 offline: the title says connecting and a message waits unsent; on reconnect it goes out once and is marked sent. */
    @Test
    public void messageSentOfflineWaitsAndGoesOutOnReconnect() throws Exception {
        Peer bob = bobAsksAlice();
        ActivityController<ChatActivity> controller = chat(bob.id);
        ChatActivity chat = controller.get();
        await("room", () -> hasText(chat, "B** L**"));

        // closeBlocking drops the socket synchronously; pause then resume makes the screen show
        // the connecting title.
        WebSocketChatClient.mWebSocketClient.closeBlocking();
        controller.pause().resume();
        assertTrue(hasText(chat, app.getString(R.string.connecting)));
        send(chat, "offline hi");
        // The message appears at once but stays in the sending state while there is no socket.
        assertEquals(Arrays.asList("offline hi …"), rows(chat, false));

        // Holding the server's monitor keeps it from answering until the reconnect has been seen.
        // The loop waits at most 1000 × 10 ms, about 10 s, and then the main looper is idled so
        // the app handles the connection.
        synchronized (server) { // the backend answers nothing until the app has reconnected and handled "connected"
            MyApplication.reconnectSocket();
            for (int i = 0; i < 1000 && !MyApplication.isWebSocketConnected(); i++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        await("title", () -> hasText(chat, "B** L**"));
        await("marked sent", () -> rows(chat, false).equals(Arrays.asList("offline hi ✓")));
        send(chat, "back online");
        // The queued message reaches the peer before the new one, and the second read being the
        // new text shows it was not sent twice.
        assertEquals("offline hi", bob.next("personal_text_result").getJSONObject("result").getString("userChatMessage"));
        assertEquals("back online", bob.next("personal_text_result").getJSONObject("result").getString("userChatMessage"));
    }

    /** Rule: messages are grouped by day in time order; each pull adds the next older page, without doubles; a reload keeps them. */
    @Test
    public void messagesGroupByDayAndPullLoadsOlderPages() throws Exception {
        ModelRulesTest.signedInAsAlice();
        // Room 7001 between the two fixture users; the messages below are saved directly to the
        // database, with no socket involved.
        UserChatRoomModel room = ModelRulesTest.room(7001, ModelRulesTest.ALICE, ModelRulesTest.BOB);
        // 25 messages from Bob, m0-m4 on March 1, m5-m19 on March 2, m20-m24 on March 3, stored out of order
        List<String> all = new ArrayList<>();
        // all is the expected full screen in time order: a header before m0, m5 and m20, so 25
        // messages plus 3 headers, 28 entries.
        for (int j = 0; j < 25; j++) {
            Calendar time = Calendar.getInstance();
            time.set(2024, Calendar.MARCH, j < 5 ? 1 : j < 20 ? 2 : 3, 10, j, 0);
            if (j == 0 || j == 5 || j == 20) {
                all.add(header(time.getTime()));
            }
            all.add("m" + j);
            // i = 7j mod 25 visits every index 0..24 exactly once, because 7 and 25 share no
            // factor. For example j = 1, 2, 3 store m7, m14, m21, so rows are saved out of order
            // and the screen has to sort them.
            int i = j * 7 % 25;
            // The stored message's day follows its own index i, not the loop's j.
            time.set(2024, Calendar.MARCH, i < 5 ? 1 : i < 20 ? 2 : 3, 10, i, 0);
            UserChatRoomMessageModel m = new UserChatRoomMessageModel();
            m.userChatRoom = room;
            m.userChatMessageID = 9000L + i;
            m.userChatMessage = "m" + i;
            m.chatMessageType = i == 24 ? "IMAGE" : "TEXT"; // a type without its own row shows as text
            m.chatMessageStatus = 1;
            m.sender = UserModel.getUserModelByID(5001L);
            m.createDate = time.getTime();
            m.save();
        }
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("chatRoomID", "7001")).setup();
        ChatActivity chat = controller.get();
        // First screen: index 6 of all is the March 2 header and 17..27 are m15–m19, the March 3
        // header and m20–m24, the newest 10 messages.
        List<String> shown = new ArrayList<>(all.subList(6, 7));
        shown.addAll(all.subList(17, 28));
        assertEquals(shown, rows(chat, true));

        send(chat, "mine");
        // The unsent message goes under a header for today, after all the stored days.
        List<String> mine = Arrays.asList(header(new Date()), "mine …");
        chat.onRefresh();
        shown = new ArrayList<>(all.subList(6, 7));
        // After one pull the list holds m6–m24 plus the new message, 20 in all, with none
        // repeated.
        shown.addAll(all.subList(8, 28));
        shown.addAll(mine);
        assertEquals(shown, rows(chat, true));
        // pause then resume reloads the screen, and the pages already loaded must survive it.
        controller.pause().resume();
        assertEquals(shown, rows(chat, true));

        // Only m0–m5 are left after the first pull, so the second pull must add nothing and repeat
        // no rows.
        chat.onRefresh();
        chat.onRefresh();
        shown = new ArrayList<>(all);
        shown.addAll(mine);
        assertEquals(shown, rows(chat, true));
        controller.pause().resume();
        assertEquals(shown, rows(chat, true));
    }
}
