/*
 * Keeps one summary row per chat room for the conversation list. createUserChatHistory updates
 * that row from each stored message with the preview text, time, receiver and an unread counter.
 * resetUnReadCount sets the counter to zero, and getTotalUnRead sums all counters. Rows are found
 * through getUserChatHistoryModelByUserChatRoomModel, which matches on the room's local row id, so
 * the room must be saved before a history row is written or read.
 */
package braretro.com.pipi.Models;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.R;

@Table(id = "_id", name = "UserChatHistoryModel")
public class UserChatHistoryModel extends Model {

    @Column(name = "userChatHistoryID", unique = true)
    public Long userChatHistoryID;

    @Column(name = "userChatRoomModel")
    public UserChatRoomModel userChatRoomModel;

    @Column(name = "receiver")
    public UserModel receiver;

    @Column(name = "lastModifiedDate")
    public Date lastModifiedDate;

    @Column(name = "snap_message")
    public String snap_message;

    @Column(name = "unRead")
    public int unRead;


    /**
     * Rooms with more unread messages come first, and ties go to the most recently changed room,
     * so rooms with zero unread follow in order of recency.
     */
    public static List<UserChatHistoryModel> getUserChatHistoryList() {
        return new Select()
                .from(UserChatHistoryModel.class)
                .orderBy("unRead DESC, lastModifiedDate DESC")
                .execute();
    }

    public static UserChatHistoryModel getUserChatHistoryModelByUserChatRoomModel(UserChatRoomModel userChatRoomModel) {

        return new Select()
                .from(UserChatHistoryModel.class)
                .where("userChatRoomModel = ?", userChatRoomModel.getId())
                .executeSingle();
    }


    public static int getTotalUnRead() {
        int total = 0;

        // SQLite total() yields 0.0 instead of NULL on an empty table, so with no rows the result
        // stays 0.
        String sql = "SELECT total(unRead) as total FROM UserChatHistoryModel";

        Cursor cur = ActiveAndroid.getDatabase().rawQuery(sql, null);

        if (cur != null && cur.moveToFirst()) {
            total = cur.getInt(0);
            cur.close();
        }

        return total;

    }

    public static void resetUnReadCount(UserChatRoomModel chatRoomModel) {
        if (chatRoomModel != null) {
            UserChatHistoryModel chatHistoryModel = UserChatHistoryModel.getUserChatHistoryModelByUserChatRoomModel(
                    chatRoomModel
            );

            if (chatHistoryModel != null) {
                chatHistoryModel.unRead = 0;
                chatHistoryModel.save();
            }
        }
    }

    /**
     * The message must be non-null. A message with no room returns null and writes nothing.
     */
    public static UserChatHistoryModel createUserChatHistory(UserChatRoomMessageModel userChatRoomMessageModel, boolean isReading) {

        UserChatHistoryModel userChatHistoryModel = null;

        if (userChatRoomMessageModel.userChatRoom != null) {

            userChatHistoryModel = getUserChatHistoryModelByUserChatRoomModel(
                    userChatRoomMessageModel.userChatRoom
            );

            if (userChatHistoryModel == null) {
                userChatHistoryModel = new UserChatHistoryModel();
            }

            // For a personal room the receiver is the other member, found by excluding the current
            // user. Other room types leave receiver as it was.
            if (userChatRoomMessageModel.userChatRoom.chatRoomType.equals("PERSONAL")) {

                UserChatRoomMembersModel userChatRoomMembersModel = UserChatRoomMembersModel.getPersonalReceiverChatRoom(
                        MyApplication.getCurrentUser()
                        , userChatRoomMessageModel.userChatRoom
                );

                userChatHistoryModel.receiver = userChatRoomMembersModel.user;

            }

            userChatHistoryModel.userChatRoomModel = userChatRoomMessageModel.userChatRoom;
            userChatHistoryModel.lastModifiedDate = userChatRoomMessageModel.createDate;

            // Other message types keep the previous preview text.
            if (userChatRoomMessageModel.chatMessageType.equals("TEXT")) {
                //text
                userChatHistoryModel.snap_message = userChatRoomMessageModel.userChatMessage;
            } else if (userChatRoomMessageModel.chatMessageType.equals("IMAGE")) {
                //image
                userChatHistoryModel.snap_message = MyApplication.getContext().getString(R.string.image);
            }

            // Reading lowers the counter by one but never below zero, while a new unread message
            // raises it. A row at 2 drops to 0 after two reading calls, and a third reading call
            // keeps it at 0.
            if (isReading) {
                if (userChatHistoryModel.unRead > 0) {
                    userChatHistoryModel.unRead--;
                }
            } else {
                userChatHistoryModel.unRead++;
            }


            userChatHistoryModel.save();

        }

        return userChatHistoryModel;
    }

}
