/*
 * Holds token fields as public members; access_code starts as an empty string and the rest start
 * null.
 */
package braretro.com.pipi.Models.Json;

import java.util.Date;

public class AuthToken extends Transporter {
    public String access_code = "";
    public String auth_token;
    public String auth_secret;
    public Date expired_date;
    public String id;

}
