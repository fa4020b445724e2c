/*
 * Asks for an email address and checks it locally, then posts it to the "user/forgot" endpoint on
 * a background task. A valid result shows a success toast and returns to the previous screen; a
 * rejected address, a failed request or a "user not found" reply shows an error toast. onPause
 * cancels the request only if the screen is finishing and hides the keyboard.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class ForgotActivity extends Activity {

	/**
	 * Holds the most recent request so onPause can cancel it; each tap on send starts a new task.
	 */
	private AsyncTask<String, Void, String> task;

	private Typeface typefaceBold;

	private EditText activity_forgot_username;
	private Button activity_forgot_send;
	private ProgressBar activity_forgot_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);

		typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/PSL_KittithadaBold.ttf");

		syncViewById();
	}

	private void syncViewById() {
		TextView activity_forgot_title = (TextView) this.findViewById(R.id.activity_forgot_title);
		activity_forgot_title.setTypeface(typefaceBold);
		this.findViewById(R.id.activity_forgot_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		activity_forgot_username = (EditText) this.findViewById(R.id.activity_forgot_username);
		activity_forgot_username.setTypeface(typefaceBold);
		activity_forgot_send = (Button) this.findViewById(R.id.activity_forgot_send);
		activity_forgot_send.setTypeface(typefaceBold);
		activity_forgot_loading = (ProgressBar) this.findViewById(R.id.activity_forgot_loading);

		activity_forgot_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity_forgot_send.getWindowToken(), 0);
				forgot();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void forgot() {
		String email = activity_forgot_username.getText().toString();
		// Empty input or input that does not match Android's email pattern never reaches the
		// network and only shows the format error.
		if(email != null && email.length() != 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			activity_forgot_loading.setVisibility(View.VISIBLE);
			task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String responseString = null;
					try {
						JSONObject user = new JSONObject();
						// params[0] is the email handed to execute, which gives the body
						// {"_method":"POST","user":{"email":...}}.
						user.put("email", params[0]);
						JSONObject json = new JSONObject();
						json.put("_method", "POST");
						json.put("user", user);
						responseString = ConnectionHandler.makeRequest("user/forgot", json.toString());
					} catch(Exception e) {
						e.printStackTrace();
					}
					return responseString;
				}
				@Override
				protected void onPostExecute(String responseString) {
					activity_forgot_loading.setVisibility(View.GONE);
					// A null response, from any exception in doInBackground, or the exact reply
					// "user not found" counts as failure; any other body, for example "ok", counts
					// as success.
					if(responseString == null || responseString.equals("user not found")) {
						Util.toast(getApplicationContext(), getString(R.string.forgot_error));
					}else{
						Util.toast(getApplicationContext(), getString(R.string.forgot_success));
						onBackPressed();
					}
				}
			};
			// On Honeycomb and later the thread pool is used so this request does not wait behind
			// other serially run AsyncTasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
			else
				task.execute(email);
		}else{
			Util.toast(this, getString(R.string.forgot_error_email));
		}
	}

	@Override
	protected void onPause() {
		// A request still in flight is cancelled only when the screen is closing. Its result then
		// produces no toast. A screen that is only left keeps the request and shows its result.
		if(task != null && isFinishing())
			task.cancel(true);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity_forgot_send.getWindowToken(), 0);
		super.onPause();
	}
}
