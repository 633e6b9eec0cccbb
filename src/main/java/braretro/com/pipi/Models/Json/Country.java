/*
 * Carries a country's numeric ID, name and code as public fields.
 */
package braretro.com.pipi.Models.Json;

public class Country extends Transporter{
    public Long countryID;
    public String countryName;
    public String countryCode;
}
