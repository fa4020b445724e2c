/*
 * Shows a username/password sign-in screen and sends the credentials to the "user/mobilelogin"
 * endpoint in a background task. Tapping sign-in disables the inputs, hides the keyboard and shows
 * a spinner before `login` runs. On success `onPostExecute` stores the user's name, username and
 * number in static fields of `Util`, sets `Util.loginStatus`, and switches `MainActivity` to its
 * main fragment. On failure it shows a toast and re-enables the inputs. Other buttons open the
 * Facebook login and forgot-password activities.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class SignInFragment extends Fragment {

	private MainActivity mainActivity;
	private Button fragment_signin_facebook;
	private ProgressBar fragment_signin_loading;
	private EditText fragment_signin_username;
	private EditText fragment_signin_password;
	private Button fragment_signin_signin;
	private Button fragment_signin_forgot;

	private AsyncTask<String, Void, String> task;

	private Typeface typefaceBold;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a `MainActivity`, or this cast throws; the click listeners and task
		// callbacks reach `menuFragment`, `jumpFragment` and strings through this field.
		mainActivity = (MainActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_signin, null);

		// The typeface is loaded before `syncViewById` because that method applies it to every
		// view it finds.
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");

		syncViewById(rootView);

		return rootView;
	}

	private void syncViewById(View rootView) {
		TextView fragment_signin_title = (TextView)rootView.findViewById(R.id.fragment_signin_title);
		fragment_signin_title.setTypeface(typefaceBold);

		TextView fragment_signin_or = (TextView)rootView.findViewById(R.id.fragment_signin_or);
		fragment_signin_or.setTypeface(typefaceBold);

		// The menu button leaves this screen and forces menu entry 1 to appear selected.
		rootView.findViewById(R.id.fragment_signin_slidingmenu).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mainActivity.onBackPressed();
				mainActivity.menuFragment.adapter.forceSelect(1);
			}
		});

		fragment_signin_facebook = (Button)rootView.findViewById(R.id.fragment_signin_facebook);
		fragment_signin_facebook.setTypeface(typefaceBold);
		fragment_signin_facebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mainActivity, LoginFacebookActivity.class));
			}
		});

		fragment_signin_username = (EditText)rootView.findViewById(R.id.fragment_signin_username);
		fragment_signin_username.setTypeface(typefaceBold);
		fragment_signin_password = (EditText)rootView.findViewById(R.id.fragment_signin_password);
		fragment_signin_password.setTypeface(typefaceBold);

		fragment_signin_signin = (Button)rootView.findViewById(R.id.fragment_signin_signin);
		fragment_signin_signin.setTypeface(typefaceBold);
		fragment_signin_signin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String username = fragment_signin_username.getText().toString();
				String password = fragment_signin_password.getText().toString();

				// The inputs stay disabled while the request runs, so a second login cannot start;
				// only the failure paths in `onPostExecute` enable them again.
				fragment_signin_username.setEnabled(false);
				fragment_signin_password.setEnabled(false);
				fragment_signin_signin.setEnabled(false);

				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fragment_signin_signin.getWindowToken(), 0);

				fragment_signin_loading.setVisibility(View.VISIBLE);
				login(username, password);
			}
		});

		// This is assigned after the sign-in listener is set. That is fine because the listener
		// only reads it on a click, after this method has returned.
		fragment_signin_loading = (ProgressBar)rootView.findViewById(R.id.fragment_signin_loading);
		fragment_signin_forgot = (Button)rootView.findViewById(R.id.fragment_signin_forgot);
		fragment_signin_forgot.setTypeface(typefaceBold);
		fragment_signin_forgot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mainActivity, ForgotActivity.class));
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void login(final String username, final String password) {
		// The username and password arrive as `params[0]` and `params[1]`, in the order passed to
		// `execute`.
		task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = null;

				try {
					JSONObject data = new JSONObject();
					data.put("_method", "POST");
					data.put("username", params[0]);
					data.put("password", params[1]);

					response = ConnectionHandler.makeRequest("user/mobilelogin", data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This is null whenever building or sending the request threw, which
				// `onPostExecute` treats as a failed login.
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				Util.log(response);

				fragment_signin_loading.setVisibility(View.GONE);

				// A null response and a literal "Unauthorized" body are handled alike: a failure
				// toast, then the inputs are enabled for a retry.
				if (response == null || response.equals("Unauthorized")) {
					Util.toast(mainActivity, mainActivity.getString(R.string.login_failed));

					fragment_signin_username.setEnabled(true);
					fragment_signin_password.setEnabled(true);
					fragment_signin_signin.setEnabled(true);
				} else {
					try {
						JSONObject user = new JSONObject(response);
						// All three keys are required. If "number" is missing, `getString` throws
						// after `name` and `username` are already stored, but `loginStatus` stays
						// false and the failure branch runs.
						Util.name = user.getString("name");
						Util.username =user.getString("username");
						Util.number = user.getString("number");
						Util.loginStatus = true;

                        Util.toast(mainActivity, mainActivity.getString(R.string.login_success));
                        mainActivity.jumpFragment(mainActivity.mainFragment, false);
                        mainActivity.menuFragment.adapter.forceSelect(0);

					} catch (JSONException e) {
						e.printStackTrace();

						Util.toast(mainActivity, mainActivity.getString(R.string.login_failed));

						fragment_signin_username.setEnabled(true);
						fragment_signin_password.setEnabled(true);
						fragment_signin_signin.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// From Honeycomb on, `execute()` runs tasks one at a time, so the thread pool executor is
		// used to let this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
		} else {
			task.execute(username, password);
		}
	}

	@Override
	public void onDetach() {
		if (task != null) {
			// Cancelling with interrupt means `onPostExecute` is not called for this task, so no
			// toast or fragment switch happens after detach.
			task.cancel(true);
		}

		// If the user leaves without signing in while the portal fragment is current, menu entry 1
		// is selected again.
		if (!Util.loginStatus && mainActivity.currentFragment instanceof PortalFragment) {
			mainActivity.menuFragment.adapter.forceSelect(1);
		}

		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment_signin_signin.getWindowToken(), 0);
		
		super.onDetach();
	}

}
