/*
 * Checks what the app does with the user data the replacement server pushes after connecting: a
 * different android version brings an update dialog, a blocked user gets a block dialog and the
 * saved block flag "1", and a saved flag is cleared to "0" once the server's unblock date has
 * passed. Dialogs are found by polling Robolectric's latest dialog for a title.
 */
package braretro.com.pipi;

import android.app.Dialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.ReplacementServer;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ProfilePushTest extends AppHarness {

    private SweetAlertDialog awaitDialog(String title) throws InterruptedException {
        await(title, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing SweetAlertDialog whose title matches ends the wait; the dialog is
            // then read again for the caller.
            return dialog instanceof SweetAlertDialog && dialog.isShowing() && title.equals(((SweetAlertDialog) dialog).getTitleText());
        });
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileShowsTheOwnAvatarAndANewerVersion() throws Exception {
        signIn("Alice", "Tan");
        // The server reports version 1.30, which the test treats as newer than the app's own.
        server.androidVersion = "1.30";
        MainTabActivity main = openConnected();

        SweetAlertDialog update = awaitDialog(app.getString(R.string.new_version));
        assertEquals(String.format(app.getString(R.string.new_version_description), "1.30"), update.getContentText());
        await("own avatar in the header", () -> main.img_avatar.getDrawable() != null);
    }

    @Test
    public void aBlockWhoseUnblockDateHasPassedIsForgotten() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        ReplacementServer.User onServer = server.getUser(me.userID);
        onServer.blockDate = new Date(1767294245000L);
        onServer.unBlockDate = new Date(1767899045000L);
        // A saved block flag of "1" from earlier must be overwritten once the server's data
        // arrives.
        SaveData.saveStringData("VALUE_IS_BLOCK", "1");
        openConnected();
        await("the saved block cleared", () -> "0".equals(SaveData.getStringData("VALUE_IS_BLOCK")));
    }

    @Test
    public void theSameVersionShowsNoDialogAndABlockedUserIsToldSo() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        ReplacementServer.User onServer = server.getUser(me.userID);
        // This time the server marks the user blocked, with both dates set.
        onServer.isBlock = true;
        onServer.blockDate = new Date(1767294245000L);
        onServer.unBlockDate = new Date(1767899045000L);
        openConnected();

        SweetAlertDialog blocked = awaitDialog(app.getString(R.string.block_user));
        // The expected text formats both dates with this pattern in the default time zone.
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        assertEquals(String.format(app.getString(R.string.block_description), shown.format(onServer.blockDate),
                shown.format(onServer.unBlockDate)), blocked.getContentText());
        assertEquals("1", SaveData.getStringData("VALUE_IS_BLOCK"));
        // Every shown dialog is cast to SweetAlertDialog, and none may carry the new-version
        // title, since the server keeps its own version here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNotEquals(app.getString(R.string.new_version), ((SweetAlertDialog) dialog).getTitleText());
        }
    }
}
