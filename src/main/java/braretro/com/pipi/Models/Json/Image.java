/*
 * Holds a numeric id and a sourceID string, both null until set.
 */
package braretro.com.pipi.Models.Json;

public class Image extends Transporter{
    public Long id;
    public String sourceID;


}
