/*
 * Stores a user's login identities. processUserLogins upserts each entry of a server list by its
 * server id through processUserLogin and links all of them to the same user.
 * getUserLoginIDModelByUser reads them back.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import braretro.com.pipi.Models.Json.UserLoginID;

@Table(id = "_id", name = "UserLoginIDModel")
public class UserLoginIDModel extends Model {

    @Column(name = "id", unique = true)
    public Long id;
    @Column(name = "loginID")
    public String loginID;
    @Column(name = "loginType")
    public String loginType;
    @Column(name = "user", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public UserModel user;

    /**
     * This method has no null check, so userLoginID must be non-null. userModel should already be
     * saved, since the user column stores its row id.
     */
    public static UserLoginIDModel processUserLogin(UserLoginID userLoginID, UserModel userModel) {

        UserLoginIDModel userLoginIDModel = getUserLoginIDModelByID(userLoginID.id);

        if (userLoginIDModel == null) {
            userLoginIDModel = new UserLoginIDModel();
        }

        userLoginIDModel.id = userLoginID.id;
        userLoginIDModel.loginID = userLoginID.loginID;
        userLoginIDModel.loginType = userLoginID.loginType;
        userLoginIDModel.user = userModel;

        userLoginIDModel.save();

        return userLoginIDModel;
    }

    /**
     * Entries missing from the list are not deleted, so logins removed on the server keep their
     * local rows.
     */
    public static void processUserLogins(List<UserLoginID> userLoginIDS, UserModel userModel) {
        for (UserLoginID loginID : userLoginIDS) {
            processUserLogin(loginID, userModel);
        }
    }


    public static List<UserLoginIDModel> getUserLoginIDModelByUser(UserModel user) {

        return new Select()
                .from(UserLoginIDModel.class)
                .where("user = ?", user.getId())
                .execute();
    }

    public static UserLoginIDModel getUserLoginIDModelByID(Long id) {

        return new Select()
                .from(UserLoginIDModel.class)
                .where("id = ?", id)
                .executeSingle();
    }


}
