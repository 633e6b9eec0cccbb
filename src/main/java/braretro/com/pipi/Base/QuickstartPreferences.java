/*
 * Two shared flag keys for tracking push registration status.
 */
package braretro.com.pipi.Base;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
