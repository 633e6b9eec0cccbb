/*
 * A process-wide key/value store for strings, built on SecurePreferences. The static methods share
 * one lazily created instance.
 */
package braretro.com.pipi.Base;

import android.content.Context;

public class SaveData {
	/**
	 * Set only by the constructor, so the lazy creation below passes a null context unless some
	 * SaveData was constructed first.
	 */
	static Context context;
    private static SecurePreferences preferences;

	public SaveData(Context c) {
		context = c;
        // Each construction replaces the shared store with a new one for the given context.
        preferences = new SecurePreferences(context, "data", "YOUR_PREFERENCES_KEY", true);
	}

	public static void saveStringData(String name, String s) {
        if(preferences == null) {
            preferences = new SecurePreferences(context, "data", "YOUR_PREFERENCES_KEY", true);
        }
        preferences.put(name, s);
	}

    public static String getStringData(String name) {

        if(preferences == null) {
            preferences = new SecurePreferences(context, "data", "YOUR_PREFERENCES_KEY", true);
        }

        return preferences.getString(name);
    }

}
