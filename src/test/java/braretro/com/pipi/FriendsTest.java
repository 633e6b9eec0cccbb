/*
 * Checks the Friends tab. Two peers send friend requests before the app connects, so its friend
 * list holds both as pending, and sending a request back to one of them accepts it. The tab must
 * then list the user's own row and that accepted friend only, and tapping the friend's row must
 * start the profile screen with the friend's id.
 */
package braretro.com.pipi;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Controllers.MyProfileActivity;
import braretro.com.pipi.Models.UserFriendShipModel;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class FriendsTest extends AppHarness {

    /** Job 5: the Friends tab lists me and my accepted friends (not a pending request); a row opens that profile. */
    @Test
    public void friendsTabShowsMeAndAcceptedFriendsAndOpensAProfile() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        Peer bob = Peer.signIn("2001", "Bob Lee");
        Peer carol = Peer.signIn("2002", "Carol Ong");
        bob.send("{\"action\":\"friendrequest\",\"remoteUserID\":" + me.userID + "}");
        carol.send("{\"action\":\"friendrequest\",\"remoteUserID\":" + me.userID + "}");
        // Reading each peer's friendrequest reply makes sure both requests reached the server
        // before the app connects.
        bob.next("friendrequest");
        carol.next("friendrequest");

        MainTabActivity main = openConnected();
        // the profile push asks for the friend list: both requests arrive, still pending
        await("friend list", () -> new Select().from(UserFriendShipModel.class).execute().size() == 2);
        // Sending a request to someone who already asked accepts it, so exactly one ACCEPTED row
        // is expected afterwards.
        MyApplication.webSocketSend("{\"action\":\"friendrequest\",\"remoteUserID\":" + bob.id + "}");
        await("accepted", () -> new Select().from(UserFriendShipModel.class).where("status = 'ACCEPTED'").execute().size() == 1);

        tab(main, 0);
        // The count in "Friends 1" covers accepted friends only, not the pending request.
        await("friends list", () -> main.findViewById(R.id.elv_friend) != null && hasText(main, "Friends 1"));
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_friend);
        assertNotNull(findText(list, "My profile"));
        assertNotNull(findText(list, "Alice Tan"));
        TextView bobRow = findText(list, "B** L**");
        assertNotNull(bobRow);
        assertNull(findText(list, "C**** O**"));

        // The click goes to the row, the text view's parent, at that row's list position.
        View row = (View) bobRow.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent profile = nextStarted();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.id, profile.getLongExtra("user_id", 0));
    }
}
