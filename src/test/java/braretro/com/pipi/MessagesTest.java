/*
 * Drives the Messages tab end to end: two peers open personal rooms with the signed-in user and
 * send text over the socket, then the test checks the tab badge, the history rows with masked
 * names and unread counts, opening a chat from a row, and deleting a chat after a confirm dialog.
 * The helpers build the socket frames, create rooms through a peer and find views by the text they
 * show.
 */
package braretro.com.pipi;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import braretro.com.pipi.Controllers.ChatActivity;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppHarness {

    /**
     * The text goes between quotes with no escaping, so it must hold no double quote or backslash;
     * spaces are sent URL-encoded, as "are%20you%20there", which the list later shows decoded.
     */
    static String say(long room, String text) {
        return "{\"action\":\"personal_text\",\"chatRoomID\":" + room + ",\"transID\":\"t\",\"chatMessageType\":\"TEXT\",\"message\":\"" + text + "\"}";
    }

    /**
     * The members string lists the signed-in user first and the peer second; the room id is read
     * from the result of the peer's next user_chat_room frame.
     */
    static long roomWith(Peer peer, long me) throws Exception {
        peer.send("{\"action\":\"create_room\",\"members\":\"" + me + "," + peer.id + "\",\"chatRoomType\":\"PERSONAL\"}");
        return peer.next("user_chat_room").getJSONObject("result").getLong("userChatRoomID");
    }

    /** The unread badge on the Messages tab. */
    static TextView badge(MainTabActivity main) {
        // Relies on layout order: the tab bar's second child is the Messages tab, and that tab's
        // second child is the badge text.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1)).getChildAt(1);
    }

    /** The row of the Messages tab that shows this (masked) name. */
    private static View row(MainTabActivity main, String name) {
        TextView text = findText(main.findViewById(R.id.elv_message), name);
        // Assumes the name's TextView sits two levels below the row; gives null when no row shows
        // the name, so await can poll for a row to appear or vanish.
        return text == null ? null : (View) text.getParent().getParent();
    }

    /** Job 8: histories with unread counts and the tab badge; a row opens the chat (which reads it); delete asks first; back again. */
    @Test
    public void messagesTabListsChatsWithUnreadOpensAndDeletes() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        Peer bob = Peer.signIn("2001", "Bob Lee");
        Peer carol = Peer.signIn("2002", "Carol Ong");
        MainTabActivity main = openConnected();
        long bobRoom = roomWith(bob, me.userID);
        long carolRoom = roomWith(carol, me.userID);
        bob.send(say(bobRoom, "hi"));
        bob.send(say(bobRoom, "are%20you%20there"));
        carol.send(say(carolRoom, "yo"));
        TextView badge = badge(main);
        // Three unread in all: two from Bob and one from Carol.
        await("badge 3", () -> badge.isShown() && "3".equals(badge.getText().toString()));

        tab(main, 1);
        await("histories", () -> main.findViewById(R.id.elv_message) != null && row(main, "B** L**") != null && row(main, "C**** O**") != null);
        View bobRow = row(main, "B** L**");
        // Bob's row shows his latest message and his unread count of 2.
        assertTrue(findText(bobRow, "are you there") != null && findText(bobRow, "2") != null);
        assertTrue(findText(row(main, "C**** O**"), "1") != null);

        bobRow.performClick();
        Intent open = nextStarted();
        // The room id travels as a String extra, not a long.
        assertEquals(String.valueOf(bobRoom), open.getStringExtra("chatRoomID"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Opening Bob's chat reads his two messages, so the badge drops from 3 to Carol's 1.
        await("chat read", () -> hasText(chat, "are you there") && "1".equals(badge.getText().toString()));
        assertNull(findText(row(main, "B** L**"), "2"));

        row(main, "C**** O**").findViewById(R.id.btn_delete_message).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the chat with C**** O**?", shadowOf(dialog).getMessage().toString());
        // The negative button must leave the row in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(row(main, "C**** O**"));
        row(main, "C**** O**").findViewById(R.id.btn_delete_message).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("deleted", () -> row(main, "C**** O**") == null);
        assertNotNull(row(main, "B** L**"));
        assertEquals(1, UserChatHistoryModel.getUserChatHistoryList().size());
        // Carol's deleted chat took her one unread with it, so the total is 0 and the badge hides.
        await("badge without the deleted chat's unread", () -> !badge.isShown());
        mainScreen().pause().resume(); // back to the screen: it and the tab each keep one receiver
        // Exactly two receivers for ACTION_REFRESH_UNREAD after pause and resume; a higher count
        // would mean resume registered another.
        assertEquals(2, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("ACTION_REFRESH_UNREAD")).count());
    }
}
