/*
 * Stand-in for the Facebook SDK's sign-in (Facebook's service can't be reached here): only the members
 * LoginFacebookActivity calls, under Facebook's names. FacebookActivity asks for the access token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The sign-in screen: the user gives an access token and logs in, or cancels.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the SDK's screen, which runs Facebook's own login, this one asks for a typed
        // token. An empty token ends in onError, and Cancel, which sets no result, ends in
        // onCancel.
        final EditText token = new EditText(this);
        token.setHint("Facebook access token");
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token.getText().toString()));
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(token);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);
    }
}
