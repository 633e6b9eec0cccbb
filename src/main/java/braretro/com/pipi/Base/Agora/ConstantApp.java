package braretro.com.pipi.Base.Agora;

/**
 * Constants of the video call code; only the profile table so far.
 */
public class ConstantApp {
    /**
     * Agora's video profiles 120P, 180P, 240P, 360P, 480P and 720P, indexed like the arrays
     * string_array_resolutions, string_array_frame_rate and string_array_bit_rate. Index 3 (360P)
     * is the default.
     */
    public static final int[] VIDEO_PROFILES = {0, 10, 20, 30, 40, 50};
}
