/*
 * Holds one boxed Long ID, which is null until set.
 */
package braretro.com.pipi.Models.Json;

public class ReportUser extends Transporter{
    public Long reportUserID;
}
