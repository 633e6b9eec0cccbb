// Stand-in for the Facebook SDK's AccessToken (the SDK signs in through the Facebook app): the signed-in account.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static volatile AccessToken current;

    final JSONObject profile;

    /**
     * Made by LoginManager on sign-in: profile is the account's Graph profile.
     */
    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    /**
     * The signed-in account, or null. Kept in memory only (a static: it outlives one Robolectric test).
     */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
