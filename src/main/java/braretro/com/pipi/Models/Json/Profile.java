/*
 * Bundles one User with an ArrayList of Trip objects.
 */
package braretro.com.pipi.Models.Json;

import java.util.ArrayList;

public class Profile extends Transporter {
    public User user;
    public ArrayList<Trip> trips;
}
