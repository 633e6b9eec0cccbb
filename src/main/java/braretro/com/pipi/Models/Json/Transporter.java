/*
 * Empty common supertype for models such as Trip and User; it adds no state.
 */
package braretro.com.pipi.Models.Json;

public class Transporter {

    public Transporter() {

    }
}
