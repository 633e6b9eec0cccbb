/*
 * Checks that a saved login key the socket rejects signs the user out. After the main screen opens
 * with a wrong secret, the test drains started intents until the login screen appears, then
 * requires that no current user and no auth token remain.
 */
package braretro.com.pipi;

import android.content.Intent;

import org.junit.Test;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Controllers.LoginActivity;

import static org.junit.Assert.assertNull;

public class Error8001Test extends AppHarness {

    @Test
    public void aRefusedSocketLoginClearsTheDataAndOpensTheLoginScreen() throws Exception {
        signIn("Alice", "Tan");
        SaveData.saveStringData("auth_primary_key", "1|wrong-secret|Facebook");
        openMain();

        await("signed out and sent to the login screen", () -> {
            for (Intent started = nextStarted(); started != null; started = nextStarted()) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    return MyApplication.getCurrentUser() == null;
                }
            }
            return false;
        });
        assertNull(SaveData.getStringData("auth_token"));
    }
}
