// Stand-in for the Facebook SDK (it signs in through the Facebook app and servers): the device's account is set by LoginManager.setDeviceAccount.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The stand-in keeps no settings, so there is nothing to set up.
     */
    public static void sdkInitialize(Context context) {
    }
}
