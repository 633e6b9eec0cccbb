/*
 * Holds a channel name and encryption settings; the constructor runs reset on creation.
 */
package braretro.com.pipi.Base.Agora;

public class CurrentUserSettings {
    public String mChannelName;
    public int mEncryptionModeIndex;
    public String mEncryptionKey;

    public CurrentUserSettings() {
        reset();
    }

    public void reset() {
    }
}
