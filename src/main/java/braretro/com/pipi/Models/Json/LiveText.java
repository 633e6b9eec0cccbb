/*
 * Pairs a long user ID with a text string; unlike the other models here, it does not extend
 * Transporter.
 */
package braretro.com.pipi.Models.Json;

public class LiveText
{
    public long userID;
    public String text;

    public LiveText()
    {
    }
}
