/*
 * Covers the login screen: a Facebook sign-in stores the user, sends the saved push token and
 * uploads the avatar, an account without gender still signs in, having no Facebook account keeps
 * the screen open, and the terms and close buttons work.
 */
package braretro.com.pipi;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ReplacementServer;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Controllers.LoginActivity;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppHarness {

    @Test
    public void facebookSignInSavesTheUserSendsThePushTokenAndUploadsTheAvatar() throws Exception {
        // The token is saved before sign-in so that sign-in can send it to the server.
        SaveData.saveStringData("gcm_token", "push-token-1");
        assertNull(MyApplication.getCurrentUser());

        UserModel me = signIn("Alice", "Tan");

        assertEquals("Alice Tan", me.displayName);
        ReplacementServer.User onServer = server.getUser(me.userID);
        assertEquals("push-token-1", onServer.pushToken);
        // The avatar upload runs asynchronously, so the test waits for the server to record it.
        await("avatar upload", () -> server.getUser(me.userID).avatar != null);
    }

    @Test
    public void anAccountWithoutGenderSignsIn() throws Exception {
        // The profile points at an image file under the app's drawables, used as the account's
        // picture.
        JSONObject profile = facebookProfile("7654321", "Bo", "Lim", new java.io.File("src/main/res/drawable/ic_sun.png").getAbsolutePath());
        profile.remove("gender");
        assertEquals("Bo Lim", signIn(profile).displayName);
    }

    @Test
    public void noFacebookAccountLeavesTheLoginScreenOpen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_facebook));
        // After half a second with no Facebook account, the screen must still be open and nobody
        // signed in.
        idleFor(500);
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getCurrentUser());
    }

    @Test
    public void closeAndTermsButtons() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_tnc));
        Intent terms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms link opens API_URL followed by "eula" in a viewer.
        assertEquals(Uri.parse(StaticString.API_URL + "eula"), terms.getData());

        click(login.findViewById(R.id.btn_close));
        assertTrue(login.isFinishing());
    }
}
