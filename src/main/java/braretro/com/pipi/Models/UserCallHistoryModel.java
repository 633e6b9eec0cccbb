/*
 * Records calls per receiver. createUserCallHistory keeps one row per user and refreshes its
 * callDate on each call, and getAll reads back the thirty most recent.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(id = "_id", name = "UserCallHistoryModel")
public class UserCallHistoryModel extends Model {

    @Column(name = "userCallHistoryID", unique = true)
    public Long userCallHistoryID;

    @Column(name = "receiver")
    public UserModel receiver;

    @Column(name = "callDate")
    public Date callDate;


    public static List<UserCallHistoryModel> getAll() {
        return new Select()
                .from(UserCallHistoryModel.class)
                .orderBy("callDate DESC")
                .limit(30)
                .execute();
    }

    /**
     * Returns null for a null user. Otherwise it reuses the user's existing row, so calling the
     * same person twice moves that row to the top of getAll instead of adding a second one.
     */
    public static UserCallHistoryModel createUserCallHistory(UserModel user) {

        UserCallHistoryModel history = null;

        if (user != null) {

            history = getCallHistoryByUserID(user);

            if (history == null) {
                history = new UserCallHistoryModel();

            }

            history.receiver = user;
            history.callDate = new Date();

            history.save();

        }

        return history;
    }

    /**
     * The receiver column holds the user's local row id, so the user must already be saved.
     */
    public static UserCallHistoryModel getCallHistoryByUserID(UserModel user) {
        return new Select()
                .from(UserCallHistoryModel.class)
                .where("receiver = ?", user.getId())
                .executeSingle();
    }


}
