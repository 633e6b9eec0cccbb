// Stand-in for the Facebook SDK's LoginResult (the SDK signs in through the Facebook app): a successful sign-in (see AccessToken.getCurrentAccessToken).
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
