/*
 * Stand-in for the Facebook SDK's sign-in (Facebook's service can't be reached here): only the members
 * LoginFacebookActivity calls, under Facebook's names. FacebookActivity asks for the access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
    }

    /** Opens the sign-in screen; its answer comes back to the activity's onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        // The permissions go in an extra that FacebookActivity never reads, whereas the SDK asks
        // Facebook to grant them.
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE);
    }
}
