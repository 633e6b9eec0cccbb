/*
 * Upserts friendship records from server JSON. processUserFriendShip finds the row by server
 * userFriendShipID through getDataByID and creates one if it is missing. It upserts both users
 * through UserModel.processUser so they have rows to reference, then copies the status and date.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

import braretro.com.pipi.Models.Json.UserFriendShip;

@Table(id = "_id", name = "UserFriendShipModel")
public class UserFriendShipModel extends Model {

    @Column(name = "userFriendShipID", unique = true)
    public Long userFriendShipID;

    @Column(name = "receiver_user", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public UserModel receiver_user;

    @Column(name = "requester_user", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public UserModel requester_user;

    @Column(name = "status")
    public String status;

    @Column(name = "friendDate")
    public Date friendDate;


    /**
     * Returns null when the server id has no local row.
     */
    public static UserFriendShipModel getDataByID(Long id) {

        return new Select()
                .from(UserFriendShipModel.class)
                .where("userFriendShipID = ?", id)
                .executeSingle();
    }


    /**
     * Returns null for a null input. Every field is overwritten, so a changed status from the
     * server replaces the stored one.
     */
    public static UserFriendShipModel processUserFriendShip(UserFriendShip userFriendShip) {

        UserFriendShipModel userFriendShipModel = null;

        if (userFriendShip != null) {
            userFriendShipModel = getDataByID(userFriendShip.userFriendShipID);

            if (userFriendShipModel == null) {
                userFriendShipModel = new UserFriendShipModel();
            }

            userFriendShipModel.userFriendShipID = userFriendShip.userFriendShipID;
            // Both user references cascade, so deleting either user row removes this friendship.
            userFriendShipModel.receiver_user = UserModel.processUser(userFriendShip.receiver_user);
            userFriendShipModel.requester_user = UserModel.processUser(userFriendShip.requester_user);
            userFriendShipModel.status = userFriendShip.status;
            userFriendShipModel.friendDate = userFriendShip.friendDate;

            userFriendShipModel.save();

        }

        return userFriendShipModel;
    }


}
