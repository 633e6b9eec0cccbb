/*
 * Pairs an ID with a User and a createDate that starts null.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;

public class TripLike extends Transporter {
    public Long tripLikeID;
    public User user;
    public Date createDate;
}
