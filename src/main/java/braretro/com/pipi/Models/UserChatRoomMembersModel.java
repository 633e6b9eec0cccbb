/*
 * Links users to chat rooms. processUserChatRoomMember upserts a membership row from JSON, keyed
 * by the server member id, and attaches the given room and the user upserted through
 * UserModel.processUser. The lookup queries find a member by room and user, or by user and room
 * type. Both the room and user columns cascade on delete and update.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import braretro.com.pipi.Models.Json.UserChatRoomMembers;

@Table(id = "_id", name = "UserChatRoomMembersModel")
public class UserChatRoomMembersModel extends Model {

    @Column(name = "userChatRoomMemberID", unique = true)
    public Long userChatRoomMemberID;
    @Column(name = "userChatRoom", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public UserChatRoomModel userChatRoom;
    @Column(name = "user", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public UserModel user;
    @Column(name = "userChatRoomType")
    public String userChatRoomType;

    /**
     * Picks a member of the room whose user is not the sender. In a two-person room this is the
     * other party; with more members, only the first matching row is returned.
     */
    public static UserChatRoomMembersModel getPersonalReceiverChatRoom(UserModel sender, UserChatRoomModel userChatRoomModel) {
        return new Select()
                .from(UserChatRoomMembersModel.class)
                .where("user !=? AND userChatRoom=?", sender.getId(), userChatRoomModel.getId())
                .executeSingle();
    }

    /**
     * Returns the first PERSONAL membership of the given user, or null if they have none.
     */
    public static UserChatRoomMembersModel getPersonalChatRoom(UserModel sender) {
        return new Select()
                .from(UserChatRoomMembersModel.class)
                .where("user =? AND userChatRoomType=?", sender.getId(), "PERSONAL")
                .executeSingle();
    }

    public static UserChatRoomMembersModel getUserChatRoomMembersModelByID(Long id) {

        return new Select()
                .from(UserChatRoomMembersModel.class)
                .where("userChatRoomMemberID = ?", id)
                .executeSingle();
    }

    /**
     * The room is stored by its local row id, so it must already be saved. A null members input
     * returns null.
     */
    public static UserChatRoomMembersModel processUserChatRoomMember(UserChatRoomMembers userChatRoomMembers, UserChatRoomModel userChatRoomModel) {

        UserChatRoomMembersModel roomMembersModel = null;

        if (userChatRoomMembers != null) {
            roomMembersModel = getUserChatRoomMembersModelByID(userChatRoomMembers.userChatRoomMemberID);

            if (roomMembersModel == null) {
                roomMembersModel = new UserChatRoomMembersModel();
            }

            roomMembersModel.userChatRoomType = userChatRoomMembers.userChatRoomType;
            roomMembersModel.userChatRoomMemberID = userChatRoomMembers.userChatRoomMemberID;
            roomMembersModel.userChatRoom = userChatRoomModel;
            roomMembersModel.user = UserModel.processUser(userChatRoomMembers.user);
            roomMembersModel.save();

        }

        return roomMembersModel;
    }


}
