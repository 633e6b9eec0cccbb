/*
 * Stores chat messages locally and merges server copies into them. processUserChatRoomMessage
 * upserts a message. The queries page through a room's messages, fetch the latest message from
 * someone else with status 1, and list messages with status 0, which unSendMessage returns as
 * unsent.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Models.Json.UserChatRoomMessage;

@Table(id = "_id", name = "UserChatRoomMessageModel")
public class UserChatRoomMessageModel extends Model {

    @Column(name = "userChatMessageID", unique = true)
    public Long userChatMessageID;
    @Column(name = "userChatRoom")
    public UserChatRoomModel userChatRoom;
    @Column(name = "userChatMessage")
    public String userChatMessage;
    @Column(name = "sender", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public UserModel sender;
    @Column(name = "chatMessageType")
    public String chatMessageType;
    @Column(name = "createDate")
    public Date createDate;
    @Column(name = "chatMessageStatus")
    public int chatMessageStatus;
    @Column(name = "file", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public ImageModel file;
    @Column(name = "transID")
    public String transID;

    /**
     * roomID is compared with the userChatRoom column, which holds the room's local row id, not
     * the server userChatRoomID. Results come newest first, so limit 20 with offset 40 returns the
     * 41st to 60th newest messages.
     */
    public static List<UserChatRoomMessageModel> getList(Long roomID, int limit, int offset) {

        return new Select()
                .from(UserChatRoomMessageModel.class)
                .where("userChatRoom = ?", roomID)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset))
                .orderBy("createDate DESC")
                .execute();
    }

    public static UserChatRoomMessageModel getUserChatRoomMessageModelByID(Long userChatMessageID) {

        return new Select()
                .from(UserChatRoomMessageModel.class)
                .where("userChatMessageID = ?", userChatMessageID)
                .executeSingle();
    }

    public static UserChatRoomMessageModel getUserChatRoomMessageModelByTransID(String transID) {

        return new Select()
                .from(UserChatRoomMessageModel.class)
                .where("transID = ?", transID)
                .executeSingle();
    }

    /**
     * Only messages with status 1, a positive server id and a sender other than the given user
     * count. The newest of these by createDate is returned, or null if there are none.
     */
    public static UserChatRoomMessageModel getLastMessage(UserChatRoomModel userChatRoomModel, UserModel sender) {
        return new Select()
                .from(UserChatRoomMessageModel.class)
                .where("userChatRoom = ? AND chatMessageStatus=1 AND userChatMessageID>0 AND sender!= ?", userChatRoomModel.getId(), sender.getId())
                .limit(1)
                .orderBy("createDate DESC")
                .executeSingle();
    }

    public static List<UserChatRoomMessageModel> unSendMessage() {

        return new Select()
                .from(UserChatRoomMessageModel.class)
                .where("chatMessageStatus = 0")
                .execute();
    }


    /**
     * A message sent by the current user is matched on transID, so the server's copy updates the
     * row already holding that transID instead of adding a second one. Messages from others are
     * matched on the server userChatMessageID.
     */
    public static UserChatRoomMessageModel processUserChatRoomMessage(UserChatRoomMessage message) {

        UserChatRoomMessageModel messageModel = null;

        if (message != null) {
            if (MyApplication.getCurrentUser().userID.equals(message.sender.id)){
                messageModel = getUserChatRoomMessageModelByTransID(message.transID);
            }else {
                messageModel = getUserChatRoomMessageModelByID(message.userChatMessageID);
            }


            if (messageModel == null) {
                messageModel = new UserChatRoomMessageModel();
            }

            // Any exception while copying or saving is caught and ignored, so the caller may get a
            // model that was not saved. The room is looked up by server id and is null if that
            // room is not stored yet.
            try {
                messageModel.userChatMessage = message.userChatMessage;
                messageModel.createDate = message.createDate;
                messageModel.chatMessageType = message.chatMessageType;
                messageModel.userChatMessageID = message.userChatMessageID;
                messageModel.transID = message.transID;
                messageModel.sender = UserModel.processUser(message.sender);
                messageModel.chatMessageStatus = message.chatMessageStatus;
                messageModel.userChatRoom = UserChatRoomModel.getUserChatRoomModelByID(message.userChatRoomID);
                messageModel.save();
            } catch (Exception e) {

            }


        }

        return messageModel;
    }


}
