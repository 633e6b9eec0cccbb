/*
 * Holds a comment and its author; createDate defaults to the time of construction, while editDate
 * stays null.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;

public class TripComment extends Transporter {
    public Long tripCommentID;
    public User user;
    public Date createDate = new Date();
    public Date editDate ;

    public String comment;
}
