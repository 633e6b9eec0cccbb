// Stand-in for the Facebook SDK's LoginButton (the SDK signs in through the Facebook app): a click signs in the device's account.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs in even when already signed in; the SDK's button would offer to log out
                // instead.
                LoginManager.getInstance().logIn();
            }
        });
    }
}
