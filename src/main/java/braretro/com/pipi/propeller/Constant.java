package braretro.com.pipi.propeller;

/**
 * SHOW_VIDEO_INFO is a compile-time constant, so classes that read it keep the old value until
 * they are rebuilt.
 */
public class Constant {
    /**
     * Debug switch: the call screen works out the remote video's profile details only when on.
     */
    public static final boolean SHOW_VIDEO_INFO = false;
}
