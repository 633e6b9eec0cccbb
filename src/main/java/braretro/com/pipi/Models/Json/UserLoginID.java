/*
 * Holds a login identifier with its type and numeric ID.
 */
package braretro.com.pipi.Models.Json;

public class UserLoginID extends Transporter {
    public Long id;
    public String loginID;
    public String loginType;
}
