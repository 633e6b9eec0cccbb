/*
 * Checks the Discover card, which shows the user's own details as the server knows them. The card
 * holds name, follower count, speech language, country and flag, and local time with a sun or moon
 * icon, over the camera preview. A second peer follows first, so the count is 1, and its profile
 * round trip makes sure the follow was handled before the app connects.
 */
package braretro.com.pipi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import braretro.com.pipi.Controllers.MainTabActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends AppHarness {

    /** Job 10: the Discover tab shows the user's own card, as the server knows it, over the camera preview. */
    @Test
    public void discoverShowsOwnCardOverCamera() throws Exception {
        long me = signIn("Ann", "Lee").userID;
        Peer fan = Peer.signIn("777", "Bob Park");
        fan.send("{\"action\":\"follow\",\"remoteUserID\":" + me + "}");
        fan.send("{\"action\":\"profile\"}");
        fan.next("profile");
        MainTabActivity main = openConnected();
        View card = main.discoverPagerFragment.discoverFragment.getView();
        await("country on the card", () -> "Singapore".contentEquals(text(card, R.id.txt_country_name)));
        assertEquals("Ann Lee", text(card, R.id.txt_user_name));
        assertEquals("1", text(card, R.id.txt_follower_count));
        assertEquals("English", text(card, R.id.txt_user_speech));
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        hhmm.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        String time = text(card, R.id.txt_user_time);
        // The card's time is compared in Singapore time, and the minute may roll over between
        // render and check, so the previous minute is accepted too.
        assertTrue(time, time.equals(hhmm.format(new Date())) || time.equals(hhmm.format(new Date(System.currentTimeMillis() - 60000))));
        int hour = Integer.parseInt(time.substring(0, 2));
        ImageView sunOrMoon = (ImageView) card.findViewById(R.id.img_am_pm);
        // Hours 6 to 18 expect the sun and all others the moon; for example 05:xx gives the moon
        // and 06:xx the sun.
        assertEquals(hour > 5 && hour < 19 ? R.drawable.ic_sun : R.drawable.ic_moon, shadowOf(sunOrMoon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_sg, shadowOf(card.findViewById(R.id.img_flag).getBackground()).getCreatedFromResId());
        assertTrue(card.findViewById(R.id.camera_preview).isShown());
        assertTrue(hasText(main, app.getString(R.string.swipe_left_to_match)));
    }

    /**
     * Throws a ClassCastException if the view is not a TextView and a NullPointerException if the
     * id is absent.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
