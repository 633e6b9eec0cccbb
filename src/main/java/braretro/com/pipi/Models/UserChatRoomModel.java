/*
 * Upserts chat rooms from server JSON. processUserChatRoom writes the room row keyed by server
 * userChatRoomID and upserts its icon through ImageModel.processImage. It then upserts each member
 * through UserChatRoomMembersModel.processUserChatRoomMember with this room attached.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

import braretro.com.pipi.Models.Json.UserChatRoom;
import braretro.com.pipi.Models.Json.UserChatRoomMembers;

@Table(id = "_id", name = "UserChatRoomModel")
public class UserChatRoomModel extends Model {

    @Column(name = "userChatRoomID", unique = true)
    public Long userChatRoomID;
    @Column(name = "userChatRoomName")
    public String userChatRoomName;
    @Column(name = "createDate")
    public Date createDate;
    @Column(name = "chatRoomType")
    public String chatRoomType;
    @Column(name = "userChatRoomIcon", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public ImageModel userChatRoomIcon;

    public static UserChatRoomModel getUserChatRoomModelByID(Long userChatRoomID) {

        return new Select()
                .from(UserChatRoomModel.class)
                .where("userChatRoomID = ?", userChatRoomID)
                .executeSingle();
    }

    public static UserChatRoomModel processUserChatRoom(UserChatRoom userChatRoom) {

        UserChatRoomModel chatRoomModel = null;

        if (userChatRoom != null) {

            chatRoomModel = getUserChatRoomModelByID(userChatRoom.userChatRoomID);

            if (chatRoomModel == null) {
                chatRoomModel = new UserChatRoomModel();
            }

            chatRoomModel.chatRoomType = userChatRoom.chatRoomType;
            chatRoomModel.createDate = userChatRoom.createDate;
            chatRoomModel.userChatRoomID = userChatRoom.userChatRoomID;
            chatRoomModel.userChatRoomName = userChatRoom.userChatRoomName;
            // A null icon yields a null reference.
            chatRoomModel.userChatRoomIcon = ImageModel.processImage(userChatRoom.userChatRoomIcon);
            // This first save gives a new room its local row id, which each member row stores as
            // its room reference.
            chatRoomModel.save();

            // members must be non-null. Members no longer in the list keep their existing rows.
            for (UserChatRoomMembers members : userChatRoom.members) {
                UserChatRoomMembersModel.processUserChatRoomMember(members, chatRoomModel);
            }

            chatRoomModel.save();

        }

        return chatRoomModel;
    }

}
