package braretro.com.pipi.Base;

import braretro.com.pipi.R;

/**
 * Server addresses (from the string resources api_url and socket_url) and API paths.
 */
public class StaticString {
    /**
     * Read once when the class loads. The values then stay fixed for the life of the process.
     */
    public static final String API_URL = MyApplication.getContext().getString(R.string.api_url);
    public static final String SOCKET_URL = MyApplication.getContext().getString(R.string.socket_url);
    // Formatted with an image's sourceID.
    public static final String URL_IMAGE = API_URL + "image/%s";
    public static final String ACTION_REPORT_USER = "user/reportUser";
    // Held by the app alone (AndroidManifest.xml): its receivers take the app's own broadcasts only.
    public static final String PERMISSION_BROADCAST = "braretro.com.pipi.permission.BROADCAST";
}
