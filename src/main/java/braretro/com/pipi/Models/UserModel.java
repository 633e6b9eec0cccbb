/*
 * Stores users in an ActiveAndroid table and converts the User model into it. processUser looks up
 * a row by the model's id, reuses that row or creates a new one, and copies every field, resolving
 * avatar, cover and country through their own models. It then saves the row and passes the login
 * IDs on together with the saved row. getFriendList reads friends through UserFriendShipModel rows
 * whose status is ACCEPTED, matching on the local _id rather than on userID.
 */
package braretro.com.pipi.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import braretro.com.pipi.Models.Json.User;

/**
 * The primary key column is _id, so getId() returns the local row id, which is separate from
 * userID stored in column "id".
 */
@Table(name = "UserModel", id = "_id")
public class UserModel extends Model {
    /**
     * Unique column holding User.id; getUserModelByID and processUser use it to find an existing
     * row instead of inserting a second one.
     */
    @Column(name = "id", unique = true)
    public Long userID;
    @Column(name = "role")
    public String role;
    @Column(name = "followingCount")
    public int followingCount;
    @Column(name = "followerCount")
    public int followerCount;
    @Column(name = "isFollowing")
    public int isFollowing;
    @Column(name = "isFriend")
    public int isFriend;
    @Column(name = "visitedCitiesCount")
    public int visitedCitiesCount;
    @Column(name = "visitedCountriesCount")
    public int visitedCountriesCount;
    @Column(name = "displayName")
    public String displayName;
    @Column(name = "status")
    public String status;
    /**
     * These foreign keys are declared ON DELETE CASCADE, so where SQLite enforces foreign keys,
     * deleting a referenced image or country row also deletes this user row.
     */
    @Column(name = "avatar", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public ImageModel avatar;
    @Column(name = "cover", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public ImageModel cover;
    @Column(name = "country", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public CountryModel country;
    @Column(name = "hpNum")
    public String hpNum;
    @Column(name = "lastLoginDate")
    public Date lastLoginDate;
    @Column(name = "userLangauge")
    public String userLangauge;
    @Column(name = "isBlock")
    public boolean isBlock;
    @Column(name = "blockDate")
    public Date blockDate;
    @Column(name = "unBlockDate")
    public Date unBlockDate;

    /**
     * ActiveAndroid needs the no-argument constructor to build rows from query results.
     */
    public UserModel() {
        super();
    }

    /**
     * Returns the first row whose id column equals userID; executeSingle gives null when no row
     * matches.
     */
    public static UserModel getUserModelByID(Long userID) {
        return new Select()
                .from(UserModel.class)
                .where("id = ?", userID)
                .executeSingle();
    }

    /**
     * The query collects both parties of every ACCEPTED friendship in which this row's _id is
     * either requester or receiver, then drops this user with _id != ?. For example, with _id 5
     * and friendships 5→7 and 9→5 both ACCEPTED, the subqueries yield {5,9} and {7,5}, and
     * removing 5 leaves users 7 and 9.
     */
    public List<UserModel> getFriendList() {
        List<UserModel> result = new ArrayList<>();

        // All five placeholders bind the same local getId(), so the row must already be saved; for
        // an unsaved model, String.valueOf turns the null id into the string "null".
        result = SQLiteUtils.rawQuery(UserModel.class, "SELECT * from UserModel where  (_id in( select requester_user from UserFriendShipModel where ( requester_user = ? or receiver_user = ?) and status ='ACCEPTED') or _id in( select receiver_user from UserFriendShipModel where ( requester_user = ? or receiver_user = ?) and status ='ACCEPTED')) and  _id != ?",
                new String[]{String.valueOf(this.getId()), String.valueOf(this.getId()), String.valueOf(this.getId()), String.valueOf(this.getId()), String.valueOf(this.getId())});
        return result;
    }

    /**
     * Works as an upsert keyed by userJSON.id. It returns null for null input; otherwise it
     * overwrites every column from the JSON, nulls included, and saves.
     */
    public static UserModel processUser(User userJSON) {
        UserModel userModel = null;
        if (userJSON == null) {
            return null;
        }
        userModel = UserModel.getUserModelByID(userJSON.id);
        if (userModel == null) {
            userModel = new UserModel();
        }
        userModel.userID = userJSON.id;
        userModel.visitedCitiesCount = userJSON.visitedCitiesCount;
        userModel.visitedCountriesCount = userJSON.visitedCountriesCount;
        userModel.followingCount = userJSON.followingCount;
        userModel.isFollowing = userJSON.isFollowing;
        userModel.followerCount = userJSON.followerCount;
        userModel.displayName = userJSON.displayName;
        userModel.status = userJSON.status;
        userModel.role = userJSON.role;
        // Nested images and the country go through their own process methods, and the returned
        // models become the foreign-key columns.
        userModel.avatar = ImageModel.processImage(userJSON.avatar);
        userModel.cover = ImageModel.processImage(userJSON.cover);
        userModel.country = CountryModel.processCountry(userJSON.country);
        userModel.hpNum = userJSON.hpNum;
        userModel.lastLoginDate = userJSON.lastLoginDate;
        userModel.isBlock = userJSON.isBlock;
        userModel.blockDate = userJSON.blockDate;
        userModel.unBlockDate = userJSON.unBlockDate;
        userModel.userLangauge = userJSON.userLangauge;
        userModel.isFriend = userJSON.isFriend;
        // Saving first gives a new row its _id before the login IDs are processed against it.
        userModel.save();

        UserLoginIDModel.processUserLogins(userJSON.loginIDs, userModel);

        return userModel;
    }
}
