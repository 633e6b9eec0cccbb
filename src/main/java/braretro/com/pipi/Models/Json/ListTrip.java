/*
 * Wraps an array of Trip objects in its single field.
 */
package braretro.com.pipi.Models.Json;

public class ListTrip extends Transporter {
    public Trip[] trip;
}
