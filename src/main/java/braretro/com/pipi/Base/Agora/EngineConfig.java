/*
 * Holds a uid, channel and video profile; reset clears only the channel.
 */
package braretro.com.pipi.Base.Agora;

public class EngineConfig {
    public int mUid;
    public String mChannel;
    public int mVideoProfile;

    public void reset() {
        mChannel = null;
    }

    /**
     * Package-private, so only classes in this package can construct it.
     */
    EngineConfig() {
    }
}
