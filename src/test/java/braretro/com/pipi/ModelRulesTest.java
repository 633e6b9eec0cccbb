/*
 * Tests the model layer with no screens: JSON model objects are built in memory and passed through
 * the models' process and create methods, then the stored rows are checked. The cases cover
 * upserting a user and its country, unread counting per chat history, finding an own message again
 * by its transID, and which friendships count as friends. Tests that need a current user call
 * signedInAsAlice first, which saves id 1001 and stores Alice's row.
 */
package braretro.com.pipi;

import com.google.gson.Gson;

import com.activeandroid.query.Select;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Models.Json.Country;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.Json.UserChatRoom;
import braretro.com.pipi.Models.Json.UserChatRoomMembers;
import braretro.com.pipi.Models.Json.UserChatRoomMessage;
import braretro.com.pipi.Models.Json.UserFriendShip;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserChatRoomModel;
import braretro.com.pipi.Models.UserFriendShipModel;
import braretro.com.pipi.Models.CountryModel;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;

/** The rules under the screens: upserts, unread counting, who counts as a friend. */
public class ModelRulesTest extends AppHarness {

    /**
     * Only id, name and an empty loginIDs list are set; every other field stays null.
     */
    static User user(long id, String name) {
        User user = new User();
        user.id = id;
        user.displayName = name;
        user.loginIDs = new ArrayList<>();
        return user;
    }

    /**
     * Fixed ids are shared: 1001 matches the id signedInAsAlice saves, and ProfileScreenTest opens
     * BOB's 5001.
     */
    static final User ALICE = user(1001, "Alice Tan"), BOB = user(5001, "Bob Lee"), CAROL = user(5002, "Carol Ong"), DAVE = user(5003, "Dave Ng");

    /** Alice (1001) is signed in. */
    static void signedInAsAlice() {
        // The saved "user" id decides who is signed in; the Carol history's receiver coming out as
        // Carol shows the signed-in member is not taken as the other side.
        SaveData.saveStringData("user", "{\"id\":1001}");
        UserModel.processUser(ALICE);
    }

    static UserChatRoomModel room(long id, User... users) {
        UserChatRoom room = new UserChatRoom();
        room.userChatRoomID = id;
        room.chatRoomType = "PERSONAL";
        room.members = new ArrayList<>();
        for (User user : users) {
            UserChatRoomMembers member = new UserChatRoomMembers();
            // Member ids are the room id times ten plus the member's index, so room 7001 gets
            // 70010 and 70011; they stay unique per room only while a room has fewer than ten
            // members.
            member.userChatRoomMemberID = id * 10 + room.members.size();
            member.userChatRoomType = "PERSONAL";
            member.user = user;
            room.members.add(member);
        }
        return UserChatRoomModel.processUserChatRoom(room);
    }

    private static UserChatHistoryModel message(UserChatRoomModel room, String text, boolean isReading) {
        UserChatRoomMessageModel message = new UserChatRoomMessageModel();
        message.userChatRoom = room;
        message.userChatMessage = text;
        message.chatMessageType = "TEXT";
        message.createDate = new Date();
        // isReading true stands for a message arriving while its chat is open.
        return UserChatHistoryModel.createUserChatHistory(message, isReading);
    }

    private static void friendship(long id, User requester, User receiver, String status) {
        UserFriendShip friendship = new UserFriendShip();
        friendship.userFriendShipID = id;
        friendship.requester_user = requester;
        friendship.receiver_user = receiver;
        friendship.status = status;
        UserFriendShipModel.processUserFriendShip(friendship);
    }

    private static List<String> friendsOf(User user) {
        // A TreeSet sorts the names and drops duplicates, so the asserts do not depend on query
        // order.
        TreeSet<String> names = new TreeSet<>();
        for (UserModel friend : UserModel.getUserModelByID(user.id).getFriendList()) {
            names.add(friend.displayName);
        }
        return new ArrayList<>(names);
    }

    @Test
    public void processUserTwiceKeepsOneUpdatedRow() {
        User bob = user(5001, "Bob");
        bob.country = new Gson().fromJson("{\"countryID\":1003,\"countryName\":\"Malaysia\",\"countryCode\":\"MY\"}", Country.class);
        UserModel first = UserModel.processUser(bob);
        bob.displayName = "Bob Lee";
        UserModel again = UserModel.processUser(bob);
        // Processing the same id twice updates the row in place rather than inserting a second
        // one.
        assertEquals(first.getId(), again.getId());
        assertEquals(1, new Select().from(UserModel.class).where("id = ?", 5001).execute().size());
        assertEquals("Bob Lee", UserModel.getUserModelByID(5001L).displayName);
        assertEquals("MY", UserModel.getUserModelByID(5001L).country.countryCode);
        // The country is stored once, not once per processUser call.
        assertEquals(1, new Select().from(CountryModel.class).execute().size());
    }

    @Test
    public void unreadAddsOnArrivalDropsOnReadingNeverBelowZeroAndResets() {
        signedInAsAlice();
        UserChatRoomModel bob = room(7001, ALICE, BOB);
        UserChatRoomModel carol = room(7002, ALICE, CAROL);
        message(bob, "one", false);
        message(bob, "two", false);
        UserChatHistoryModel history = message(carol, "yo", false);
        // Two unread in Bob's room plus one in Carol's make 3, held in one history per room.
        assertEquals(3, UserChatHistoryModel.getTotalUnRead());
        assertEquals(2, UserChatHistoryModel.getUserChatHistoryList().size());
        assertEquals("Carol Ong", history.receiver.displayName);

        // A message read on arrival lowers the count by one: Bob's 2 becomes 1 after "three" and 0
        // after "four".
        assertEquals(1, message(bob, "three", true).unRead);
        message(bob, "four", true);
        UserChatHistoryModel read = message(bob, "five", true);
        // "five" finds the count at 0 and leaves it there, while the snapshot still moves to the
        // latest text.
        assertEquals(Arrays.asList(0, "five"), Arrays.asList(read.unRead, read.snap_message));

        // Resetting Carol's room clears her 1, leaving a total of 0.
        UserChatHistoryModel.resetUnReadCount(carol);
        assertEquals(0, UserChatHistoryModel.getTotalUnRead());
    }

    @Test
    public void ownMessageSentFromAnotherDeviceIsFoundAgainByItsTransID() {
        signedInAsAlice();
        room(7001, ALICE, BOB);
        UserChatRoomMessage mine = new UserChatRoomMessage();
        mine.userChatMessageID = 9001L;
        mine.transID = "1700000000000";
        mine.userChatRoomID = 7001L;
        mine.sender = ALICE;
        mine.chatMessageType = "TEXT";
        mine.userChatMessage = "sent elsewhere";
        mine.createDate = new Date();
        UserChatRoomMessageModel first = UserChatRoomMessageModel.processUserChatRoomMessage(mine);
        // Processing the same message again must give back the same row, which is matched by its
        // transID.
        assertEquals(first.getId(), UserChatRoomMessageModel.processUserChatRoomMessage(mine).getId());
    }

    @Test
    public void friendListHasOnlyAcceptedFriendshipsEitherWayWithoutOneself() {
        friendship(1, ALICE, BOB, "ACCEPTED");
        friendship(2, CAROL, ALICE, "ACCEPTED");
        friendship(3, ALICE, DAVE, "PENDING");
        friendship(4, BOB, DAVE, "ACCEPTED");
        // Alice's friends come from both directions: she asked Bob, Carol asked her; the pending
        // Dave and Bob's own friendship with Dave are left out.
        assertEquals(Arrays.asList("Bob Lee", "Carol Ong"), friendsOf(ALICE));
        assertEquals(Arrays.asList("Alice Tan", "Dave Ng"), friendsOf(BOB));

        // Processing friendship id 3 again with ACCEPTED updates that row, so Dave joins Alice's
        // list.
        friendship(3, ALICE, DAVE, "ACCEPTED");
        assertEquals(Arrays.asList("Bob Lee", "Carol Ong", "Dave Ng"), friendsOf(ALICE));
    }
}
