/*
 * Runs the Facebook sign-in without a layout of its own. onCreate registers a callback and starts
 * the login once, and onActivityResult passes the Facebook screen's result back to the
 * CallbackManager. On success, an AsyncTask posts the access token to the server. A reply with
 * name, username and number fills the shared Util fields and sets the redirect flag before the
 * activity finishes. A cancel, an error or an unreadable reply shows the failure toast and
 * finishes.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

/**
 * Signs in with Facebook: the access token it gets is sent to "user/facebooklogin", which answers
 * like "user/mobilelogin". On success MainActivity shows the main screen when it resumes.
 */
public class LoginFacebookActivity extends Activity {

	private CallbackManager callbackManager;
	private AsyncTask<String, Void, String> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The CallbackManager must exist before any result comes back, because onActivityResult
		// hands every result to it.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				login(loginResult.getAccessToken().getToken());
			}

			@Override
			public void onCancel() {
				failed();
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				failed();
			}
		});
		// Skipped on recreation, so a rotated screen does not start a second login; the pending
		// login's result still reaches onActivityResult.
		if (savedInstanceState == null)
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void login(String accessToken) {
		task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				try {
					JSONObject data = new JSONObject();
					data.put("_method", "POST");
					// The token is the task's only parameter, passed in by login.
					data.put("access_token", params[0]);
					response = ConnectionHandler.makeRequest("user/facebooklogin", data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				Util.log(response);
				// The same reply as "user/mobilelogin", stored the same way as SignInFragment does.
				try {
					JSONObject user = new JSONObject(response);
					Util.name = user.getString("name");
					Util.username = user.getString("username");
					Util.number = user.getString("number");
					// Both flags are set only after all three fields have parsed, so a partial
					// reply leaves the user signed out.
					Util.loginStatus = true;
					Util.loginIsRedirecting = true;
					Util.toast(getApplicationContext(), getString(R.string.login_success));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					// A null response from a failed request also throws in new JSONObject and ends
					// here.
					failed();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
		} else {
			task.execute(accessToken);
		}
	}

	/**
	 * Every failure path ends here: one toast, then finish, with the Util fields left as they
	 * were.
	 */
	private void failed() {
		Util.toast(getApplicationContext(), getString(R.string.login_failed));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onPostExecute from toasting or calling finish after the activity is
		// gone.
		if (task != null)
			task.cancel(true);
		super.onDestroy();
	}
}
