/*
 * Has the same shape as TripLike: an ID, a User and a createDate, all null until set.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;

public class TripView extends Transporter {
    public Long id;
    public User user;
    public Date createDate;

}
