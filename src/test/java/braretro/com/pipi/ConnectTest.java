/*
 * Checks how the app reaches the chat server. The address lookup also sets the client country, a
 * failed lookup is retried with growing delays, and network changes show banners. Each test signs
 * in before opening the main screen. banners is read as an ordered list of the banner texts shown,
 * so index 0 is the first one.
 */
package braretro.com.pipi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppHarness {

    @Test
    public void looksUpTheAddressConnectsAndAsksForTheProfile() throws Exception {
        MyApplication.reconnectSocket(); // before sign-in: nothing to connect, and no attempt left pending
        signIn("Alice", "Tan");
        openConnected();

        assertEquals(app.getString(R.string.connecting_to_server), banners.get(0));
        // The country code from the address lookup is saved before the profile arrives with the
        // full country.
        assertEquals("SG", SaveData.getStringData("VALUE_CLIENT_COUNTRY"));
        await("profile with the country of the address", () -> MyApplication.getCurrentUser().country != null);
        assertEquals("Singapore", MyApplication.getCurrentUser().country.countryName);
    }

    @Test
    public void aFailedLookupIsRetriedWithBackOffUntilItConnects() throws Exception {
        signIn("Alice", "Tan");
        String proxyPort = System.getProperty("http.proxyPort");
        // The original port is put back in finally once the failure banner has been seen, and only
        // after that can the retry connect.
        System.setProperty("http.proxyPort", "9"); // the address lookup can't be reached
        long start = System.currentTimeMillis();
        try {
            openMain();
            await("a failed lookup", () -> banners.contains(app.getString(R.string.no_internet_connection)));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        await("connected", () -> MyApplication.isWebSocketConnected() && banners.contains(app.getString(R.string.connected_to_server)));
        // the first lookup waits 1 s, the retry twice that
        assertTrue(System.currentTimeMillis() - start >= 2500);
    }

    @Test
    public void connectivityChangesShowABanner() throws Exception {
        signIn("Alice", "Tan");
        openConnected();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are marked disconnected, so the manager reports no usable network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // The shadow only changes what the manager reports; the broadcast is what makes the app
        // look again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("offline banner", () -> banners.contains(app.getString(R.string.no_internet_connection)));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("online banner", () -> banners.contains(app.getString(R.string.have_internet_connection)));
    }
}
