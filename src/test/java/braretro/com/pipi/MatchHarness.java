package braretro.com.pipi;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Views.MatchRTCFragment;

import static org.robolectric.Shadows.shadowOf;

/** Steps of a match shared by the match and call tests. */
abstract class MatchHarness extends AppHarness {
    /**
     * Set by openAndSwipe; the other helpers need it to have run first.
     */
    MainTabActivity main;
    Peer peer;
    long me;

    /** Advances the fake clock (Handler posts, CountDownTimers). */
    static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the Discover pager to a page as a swipe does, frame by frame. */
    void swipe(int page) {
        pager().setCurrentItem(page);
        frames();
    }

    /** Runs the frames of a page scroll the app started (about 0.7 s of fake clock). */
    void frames() {
        // 40 frames × 16 ms = 640 ms, and each frame calls computeScroll to step the pager's
        // scroll.
        for (int i = 0; i < 40; i++) {
            clock(16);
            pager().computeScroll();
        }
    }

    ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    MatchRTCFragment match() {
        return main.discoverPagerFragment.matchRTCFragment;
    }

    String matchText(int id) {
        return ((TextView) match().getView().findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return match().getView().findViewById(id).isShown();
    }

    /** Signs in, opens Discover with the peer online, and swipes to the match page. */
    void openAndSwipe() throws Exception {
        me = signIn("Ann", "Lee").userID;
        peer = Peer.signIn("777", "Bob Park");
        main = openConnected();
        swipe(1);
        // Lets 3 s of Handler posts and timers run after the swipe.
        clock(3000);
    }

    /** The peer asks for a match too; both are paired and the app joins the Agora channel. */
    void matchAndJoin() throws Exception {
        peer.send("{\"action\":\"match\"}");
        peer.next("match");
        await("matched user shown", () -> shown(R.id.layout_match_user));
        // Being paired is shown before the channel is joined, so the two are awaited in that
        // order.
        await("channel joined", () -> MyApplication.rtcEngine().channel != null);
    }

    /** The remote video arrives: the call screen comes up. */
    void remoteVideo() {
        // The engine's callback is called directly for remote user 42 at 640×480, then 1 s passes
        // so the call screen can come up.
        MyApplication.rtcEngine().handler.onFirstRemoteVideoDecoded(42, 640, 480, 0);
        clock(1000);
    }
}
