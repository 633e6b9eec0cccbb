/*
 * Starts the launcher activity with nobody signed in and checks that it sends the user on to
 * LoginActivity.
 */
package braretro.com.pipi;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import braretro.com.pipi.Controllers.LoginActivity;
import braretro.com.pipi.Controllers.MainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppHarness {

    @Test
    public void launcherOpensTheLoginScreenWhenNobodyIsSignedIn() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainTabActivity.class, launch).setup();

        Intent next = nextStarted();
        // Started intents without a component are skipped until the first one naming an activity.
        while (next != null && next.getComponent() == null) {
            next = nextStarted(); // the camera permission request
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
