/*
 * Nine public String fields, from country through org, all null until assigned; it has no
 * behaviour.
 */
package braretro.com.pipi.Models.Json;

public class IpInfo extends Transporter {
    public String country;
    public String hostname;
    public String region;
    public String city;
    public String carrier;
    public String loc;
    public String postal;
    public String ip;
    public String org;
}
