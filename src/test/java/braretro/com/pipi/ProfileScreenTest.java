/*
 * Opens MyProfileActivity directly with a user_id extra and checks two cases: the signed-in user's
 * own profile, with full name, Glide-loaded pictures and no chat button, and another stored user's
 * profile, with a masked name and a chat button that starts ChatActivity only for a user that is
 * stored.
 */
package braretro.com.pipi;

import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

import braretro.com.pipi.Controllers.ChatActivity;
import braretro.com.pipi.Controllers.MyProfileActivity;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileScreenTest extends AppHarness {

    private MyProfileActivity open(long userId) {
        Intent intent = new Intent(app, MyProfileActivity.class).putExtra("user_id", userId);
        // setup takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
    }

    /** Job 6, own profile: full name, blurred background and round avatar from the server, no chat button; Close. */
    @Test
    public void ownProfileShowsNameAndPictures() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        openConnected();
        // The own profile's pictures come from the avatar the server pushes, so the test waits for
        // that avatar before opening the screen.
        await("avatar from the profile push", () -> me.avatar != null);
        MyProfileActivity profile = open(me.userID);
        assertTrue(hasText(profile, "Alice Tan"));
        assertFalse(profile.findViewById(R.id.btn_message_user).isShown());
        ImageView bg = (ImageView) profile.findViewById(R.id.img_bg_profile);
        ImageView avatar = (ImageView) profile.findViewById(R.id.img_avatar_profile);
        // Glide loads the images off the main thread, so the test polls until both views hold a
        // GlideDrawable.
        await("pictures", () -> bg.getDrawable() instanceof GlideDrawable && avatar.getDrawable() instanceof GlideDrawable);
        click(profile.findViewById(R.id.btn_close));
        assertTrue(profile.isFinishing());
    }

    /** Job 6, someone else's profile: masked name; the chat button opens the chat with them (nothing for a user not stored). */
    @Test
    public void othersProfileMasksTheNameAndOpensTheChat() throws Exception {
        ModelRulesTest.signedInAsAlice();
        // Bob is stored while Alice is signed in, so profile 5001 is someone else's.
        UserModel.processUser(ModelRulesTest.BOB);
        MyProfileActivity profile = open(5001L);
        // The masked name keeps each word's first letter and turns the rest into stars.
        assertTrue(hasText(profile, "B** L**"));
        click(profile.findViewById(R.id.btn_message_user));
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(5001L, chat.getLongExtra("user_id", 0));

        // 5009 was never stored, so the chat button starts no activity.
        MyProfileActivity unknown = open(5009L);
        click(unknown.findViewById(R.id.btn_message_user));
        assertNull(nextStarted());
    }
}
