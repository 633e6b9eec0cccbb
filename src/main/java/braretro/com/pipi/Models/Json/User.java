/*
 * Holds a user's profile, counters, images, country, login IDs and block state. isFollowing and
 * isFriend are ints initialised to 0, while isBlock is a boolean. UserModel.processUser copies
 * every one of these fields into its stored row.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;
import java.util.List;

public class User extends Transporter {
    public Long id;
    public String role;
    public int isFollowing = 0;
    public int followingCount;
    public int followerCount;
    public int isFriend = 0;
    public int visitedCitiesCount;
    public int visitedCountriesCount;

    public String displayName;
    public String status;
    public Image avatar;
    public Image cover;
    public Country country;
    public List<UserLoginID> loginIDs;
    public String hpNum;
    public Date lastLoginDate;
    public String userLangauge;
    public boolean isBlock;
    public Date blockDate;
    public Date unBlockDate;
}
