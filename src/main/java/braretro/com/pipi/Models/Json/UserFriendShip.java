/*
 * Links a requester User to a receiver User, with a status string, a friendDate and a createDate.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;

public class UserFriendShip extends Transporter {
    public Long userFriendShipID;
    public User requester_user;
    public User receiver_user;
    public Date friendDate;
    public String status;
    public Date createDate;
}
