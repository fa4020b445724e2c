/*
 * Stand-in for the Facebook SDK's sign-in (Facebook's service can't be reached here): only the members
 * LoginFacebookActivity calls, under Facebook's names. FacebookActivity asks for the access token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Turns the sign-in screen's activity result into a call of the registered callback.
 */
public class CallbackManager {

    public static final int REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Holds a single callback for every sign-in. The SDK's CallbackManager is an interface with no
     * such public setter.
     */
    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null)
            return false;
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK)
            callback.onCancel();
        else if (token == null || token.length() == 0)
            callback.onError(new FacebookException("no access token"));
        else
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        return true;
    }
}
