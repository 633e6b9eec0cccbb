// Stand-in for the Facebook SDK's LoginManager (the SDK signs in through the Facebook app): signs in the account set with setDeviceAccount.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile JSONObject deviceAccount;
    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback of the latest registration hears the sign-ins.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The Facebook account on this device, set by a run or a test: its Graph profile (id as a
     * numeric string, first_name, last_name, gender, picture.data.url), or null for none.
     */
    public void setDeviceAccount(JSONObject graphProfile) {
        deviceAccount = graphProfile;
    }

    /**
     * What a click on LoginButton does: signs the device's account in (it becomes the current
     * AccessToken, then onSuccess), or onCancel when there is none.
     */
    public void logIn() {
        JSONObject account = deviceAccount;
        FacebookCallback<LoginResult> listener = callback;
        if (account != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(account));
        }
        if (listener != null) {
            if (account != null) {
                listener.onSuccess(new LoginResult());
            } else {
                listener.onCancel();
            }
        }
    }
}
