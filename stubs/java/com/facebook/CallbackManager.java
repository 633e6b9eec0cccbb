// Stand-in for the Facebook SDK's CallbackManager (the SDK signs in through the Facebook app): sign-in here answers without an activity result.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    /**
     * No sign-in screen is started, so no result is ever for this manager.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
