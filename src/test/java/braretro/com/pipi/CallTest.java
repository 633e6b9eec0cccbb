/*
 * Drives a video call end to end against a scripted peer. callScreen runs the inherited match
 * steps in order: sign in and swipe, pair and join the channel, then deliver remote video. It
 * returns the view of the fragment in the call container, and the tests click through that view.
 * Peer messages are hand-built JSON strings sent through the test server, and the app's replies
 * are read back with peer.next by action name. liveText and hearts advance or read fake-clock
 * state each time they run, so they are meant to be polled inside await.
 */
package braretro.com.pipi;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.Ulti.WBubbleView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends MatchHarness {

    View callScreen() throws Exception {
        openAndSwipe();
        matchAndJoin();
        remoteVideo();
        // If no fragment sits in the call container, findFragmentById returns null and this line
        // throws, so the call screen is looked up only after remote video has been delivered.
        return main.getFragmentManager().findFragmentById(R.id.call_fragment_container).getView();
    }

    /** A text in the live chat list, after a frame has laid the list out. */
    boolean liveText(String text) {
        // One 16 ms frame of fake clock lets the list lay out newly added rows before findText
        // searches its children.
        clock(16);
        return findText(match().getView().findViewById(R.id.ls_chat), text) != null;
    }

    void peerSendsText(String text) throws Exception {
        // URL-encoding turns spaces into '+' and quotes and backslashes into %-escapes, so the
        // hand-built JSON stays well formed. The app side decodes it, the same way the first test
        // decodes the outgoing text with URLDecoder.
        peer.send("{\"action\":\"livetext\",\"remoteUserID\":" + me + ",\"text\":\"" + URLEncoder.encode(text, "UTF-8") + "\"}");
    }

    /** Hearts rising on the call screen. */
    boolean hearts() {
        // Reads the bubble view's running flag by name through field and casts it to boolean, so a
        // renamed or non-boolean field fails here.
        return (boolean) field(match().getView().findViewById(R.id.view_bubble), WBubbleView.class, "running");
    }

    /** Job 12: live text both ways, follow (hearts on the other side), friend request sent, mute, hang-up. */
    @Test
    public void liveTextFollowFriendMuteAndHangUp() throws Exception {
        View call = callScreen();
        click(call.findViewById(R.id.button_chat));
        // The match fragment's first child is the page; its last child is taken as the message
        // bar, whose first child is the input, so this chain depends on the layout's child order.
        ViewGroup page = (ViewGroup) ((ViewGroup) match().getView()).getChildAt(0);
        EditText message = (EditText) ((ViewGroup) page.getChildAt(page.getChildCount() - 1)).getChildAt(0); // the message bar's field
        assertTrue(message.isShown());
        message.setText("hi there");
        // Enter is what sends the text; the peer receives it as receivelivetext with the text
        // URL-encoded, hence the decode before comparing.
        message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("hi there", URLDecoder.decode(peer.next("receivelivetext").getString("text"), "UTF-8"));
        peerSendsText("hello Ann");
        // await polls because the peer's text arrives over the socket a few frames later; the
        // user's own text is already in the list by then.
        await("peer's text shown", () -> liveText("hello Ann"));
        assertTrue(liveText("hi there"));

        click(call.findViewById(R.id.btn_like_user));
        assertEquals(me, peer.next("followuser").getJSONObject("result").getLong("id"));
        // The peer follows back, and that follow is what should start the hearts on this screen.
        peer.send("{\"action\":\"follow\",\"remoteUserID\":" + me + "}");
        await("hearts", this::hearts);

        click(call.findViewById(R.id.btn_friend_user));
        assertEquals("PENDING", peer.next("friendrequest").getJSONObject("result").getString("status"));
        await("request sent", () -> findText(call, app.getString(R.string.friend_request_sent)) != null);

        click(call.findViewById(R.id.button_call_toggle_mic));
        assertTrue(MyApplication.rtcEngine().remoteAudioMuted);
        click(call.findViewById(R.id.button_call_disconnect));
        // Hang-up starts a pager scroll; frames runs 40 frames of 16 ms, about 0.64 s of fake
        // clock, so the channel is left and the matching layout shows before the asserts.
        frames();
        assertNull(MyApplication.rtcEngine().channel);
        assertTrue(shown(R.id.layout_matching));
    }

    /** doFriendRequest: the peer's request shows "received", accepting makes friends; a matchcancel counts only from the matched user; text after it is dropped. */
    @Test
    public void peerRequestShowsReceivedAndOnlyTheMatchedUserCancels() throws Exception {
        View call = callScreen();
        // The peer asks first, so the friend button that is clicked next accepts the request
        // instead of sending one.
        peer.send("{\"action\":\"friendrequest\",\"remoteUserID\":" + me + "}");
        await("request received", () -> findText(call, app.getString(R.string.friend_request_receive)) != null);
        click(call.findViewById(R.id.btn_friend_user));
        ImageView friend = (ImageView) call.findViewById(R.id.img_friend_user);
        // The drawable carries no resource id itself, so the Robolectric shadow is asked which
        // resource created it.
        await("friends", () -> shadowOf(friend.getDrawable()).getCreatedFromResId() == R.drawable.ic_added_friend);

        // A second signed-in user who is not the matched peer.
        Peer other = Peer.signIn("888", "Cat Kim");
        other.send("{\"action\":\"matchcancel\",\"remoteUserID\":" + me + "}");
        // This profile round trip goes over the same connection after the cancel. Once other.next
        // returns, the server has handled that matchcancel, so the checks below see its effect, or
        // the lack of one.
        other.send("{\"action\":\"profile\"}");
        other.next("profile");
        peerSendsText("still here");
        await("text sent after the other user's cancel", () -> liveText("still here"));
        assertNotNull(MyApplication.rtcEngine().channel);
        // Page 1 of the Discover pager is the match page, still current after the other user's
        // cancel.
        assertEquals(1, pager().getCurrentItem());

        peer.send("{\"action\":\"matchcancel\",\"remoteUserID\":" + me + "}");
        // A cancel from the matched peer moves the pager to page 2.
        await("cancel received", () -> pager().getCurrentItem() == 2);
        frames();
        assertNull(MyApplication.rtcEngine().channel);
        assertTrue(shown(R.id.layout_matching));
        peerSendsText("too late"); // after the cancel: shown nowhere
        // Another profile round trip and 200 ms of idle give the late text time to arrive before
        // asserting it shows nowhere.
        other.send("{\"action\":\"profile\"}");
        other.next("profile");
        idleFor(200);
        assertFalse(liveText("too late"));
    }
}
