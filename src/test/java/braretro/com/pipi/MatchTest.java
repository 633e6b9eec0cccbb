package braretro.com.pipi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.WebRTC.CallFragment;
import braretro.com.pipi.Base.WebSocketChatClient;
import braretro.com.pipi.Models.UserCallHistoryModel;

import static org.junit.Assert.*;

public class MatchTest extends MatchHarness {

    /** Job 11: swipe -> match -> matched user with progress -> channel joined -> remote video -> call screen, history saved. */
    @Test
    public void swipeMatchesJoinsTheCallAndSavesHistory() throws Exception {
        // The harness peer is ready before the swipe, so the match request can be answered at
        // once.
        openAndSwipe();
        // The tab bar is hidden while the match page is open.
        assertFalse(main.findViewById(R.id.tab).isShown());
        peer.send("{\"action\":\"match\"}");
        JSONObject got = peer.next("match");
        // The match request names the signed-in user as result.id.
        assertEquals(me, got.getJSONObject("result").getLong("id"));
        await("matched user shown", () -> shown(R.id.layout_match_user));
        // Names of others are masked: each word keeps its first letter and the rest become stars.
        assertEquals("B** P***", matchText(R.id.txt_match_user_name));
        assertEquals("Malaysia", matchText(R.id.txt_match_country_name));
        assertTrue(shown(R.id.progress_view));
        await("channel joined", () -> MyApplication.rtcEngine().channel != null);
        // The channel name is room_, the own id, the fixed 00000, the peer's id, _ and the
        // server's roomID. For example, ids 1001 and 777 with roomID 42 give room_100100000777_42.
        assertEquals("room_" + me + "00000" + peer.id + "_" + got.getString("roomID"), MyApplication.rtcEngine().channel);

        remoteVideo();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.call_fragment_container) instanceof CallFragment);
        assertTrue(shown(R.id.layout_call));
        assertFalse(shown(R.id.layout_match_user));
        // One call makes exactly one history row, with the peer as receiver.
        assertEquals(1, UserCallHistoryModel.getAll().size());
        assertEquals(peer.id, (long) UserCallHistoryModel.getAll().get(0).receiver.userID);
    }

    /** Job 11: leave goes back to the own card; cancel tells the matched user and looks for another match. */
    @Test
    public void leaveShowsDiscoverAndCancelMatchesAgain() throws Exception {
        openAndSwipe();
        match().getView().findViewById(R.id.btn_match_out).performClick();
        frames();
        assertEquals(0, pager().getCurrentItem());
        assertTrue(main.findViewById(R.id.tab).isShown());
        assertTrue(main.discoverPagerFragment.discoverFragment.camera_preview.isShown());

        swipe(1);
        // A swipe sends its match 3 s later.
        clock(3000);
        matchAndJoin();
        match().getView().findViewById(R.id.btn_cancel).performClick();
        // The cancel carries the own id as remoteUserID, sent to the matched user.
        assertEquals(String.valueOf(me), peer.next("matchcancel").getString("remoteUserID"));
        frames();
        assertEquals(1, pager().getCurrentItem());
        // Cancelling leaves the channel, and the page goes back to searching.
        assertNull(MyApplication.rtcEngine().channel);
        assertTrue(shown(R.id.layout_matching));
        clock(3000);
        peer.send("{\"action\":\"match\"}");
        assertEquals(me, peer.next("match").getJSONObject("result").getLong("id"));
    }

    /** With no remote video 60 s after the match the app gives up (and tells the peer); with video it stays. */
    @Test
    public void noVideoIn60sEndsTheMatchVideoKeepsIt() throws Exception {
        openAndSwipe();
        matchAndJoin();
        // At 58 s the 60 s limit has not been reached yet, so the channel is still joined.
        clock(58000);
        assertNotNull(MyApplication.rtcEngine().channel);
        // At 61 s in all the limit has passed.
        clock(3000);
        frames();
        assertNull(MyApplication.rtcEngine().channel);
        assertEquals(String.valueOf(me), peer.next("matchcancel").getString("remoteUserID"));
        assertEquals(1, pager().getCurrentItem());
        assertTrue(shown(R.id.layout_matching));

        clock(3000);
        matchAndJoin();
        remoteVideo();
        // Once remote video has arrived, the 60 s limit no longer ends the call.
        clock(61000);
        assertNotNull(MyApplication.rtcEngine().channel);
        assertTrue(shown(R.id.layout_call));
    }

    /** The socket drops; a swipe to the match page reconnects it, and 3 s later the match is sent. */
    void dropSocketAndSwipe() throws Exception {
        WebSocketChatClient.mWebSocketClient.closeBlocking();
        await("socket down", () -> !MyApplication.isWebSocketConnected());
        long before = matchesSent();
        swipe(1);
        // Reconnecting alone sends no match during the first 3 s; the second wait lets the delayed
        // match go out.
        clock(3000);
        await("reconnected", MyApplication::isWebSocketConnected);
        assertEquals(before, matchesSent());
        clock(3000);
    }

    static long matchesSent() {
        // Counts from the log that Robolectric captured, so the text must equal the client's log
        // line exactly.
        return ShadowLog.getLogsForTag("WebSocketChatClient").stream().filter(l -> l.msg.equals("WS send: {\"action\":\"match\"}")).count();
    }

    /** The screen closes while a swipe's match waits 3 s for the socket. */
    @Test
    public void closingWhileAMatchWaitsForTheSocket() throws Exception {
        me = signIn("Ann", "Lee").userID;
        main = openConnected();
        WebSocketChatClient.mWebSocketClient.closeBlocking();
        await("socket down", () -> !MyApplication.isWebSocketConnected());
        swipe(1);
        // The screen is destroyed before the 3 s timer fires. The test passes as long as the late
        // match does nothing that throws.
        mainScreen().pause().stop().destroy();
        clock(3000);
    }

    /** Socket down at match time: match sent after the reconnect, and again 30 s later if no match came (not if one did). */
    @Test
    public void matchIsRetriedAfterReconnectAndAfter30s() throws Exception {
        me = signIn("Ann", "Lee").userID;
        peer = Peer.signIn("777", "Bob Park");
        main = openConnected();
        dropSocketAndSwipe();
        assertEquals(1, matchesSent());
        // 31 s is just past the 30 s retry.
        clock(31000);
        assertEquals(2, matchesSent());

        match().getView().findViewById(R.id.btn_match_out).performClick();
        frames();
        WebSocketChatClient.mWebSocketClient.closeBlocking(); // a reconnect off the match page asks for no match
        MyApplication.reconnectSocket();
        await("reconnected", MyApplication::isWebSocketConnected);
        // No match goes out here, because this reconnect happened off the match page.
        clock(3000);
        assertEquals(2, matchesSent());
        dropSocketAndSwipe();
        assertEquals(3, matchesSent());
        peer.send("{\"action\":\"match\"}");
        peer.next("match");
        await("matched user shown", () -> shown(R.id.layout_match_user));
        // A match arrived, so the 30 s retry must not send another.
        clock(31000);
        assertEquals(3, matchesSent());
    }
}
