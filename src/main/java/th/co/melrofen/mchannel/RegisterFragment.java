/*
 * Shows a sign-up form, checks the five inputs on the main thread, and on success posts them as
 * JSON from a background AsyncTask. onAttach keeps the host MainActivity, onCreateView inflates
 * the layout and calls syncViewById to bind views and wire clicks, and the send button's click
 * runs register. The task field is shared with onDetach, which cancels a pending request,
 * re-selects a menu entry and hides the keyboard. Only a plain "success" reply clears the form and
 * navigates back.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class RegisterFragment extends Fragment{
	
	/**
	 * Set in onAttach and used for toasts, strings and back navigation; the cast throws
	 * ClassCastException if the fragment is attached to any other activity.
	 */
	private MainActivity mainActivity;
	
	private Typeface typefaceBold;
	
	private EditText fragment_register_name;
	private EditText fragment_register_username;
	private EditText fragment_register_number;
	private EditText fragment_signin_password;
	private EditText fragment_signin_password_confirm;
	private Button fragment_register_send;
	private ProgressBar fragment_register_loading;
	
	/**
	 * Snapshot of the form taken at the start of register; the background task reads these fields
	 * rather than the EditTexts, so typing during a request does not change what is sent.
	 */
	private String username;
	private String password;
	private String password_confirm;
	private String name;
	private String number;
	
	/**
	 * Last signup request, kept so onDetach can cancel it; it stays non-null after finishing, and
	 * cancelling a finished AsyncTask has no effect.
	 */
	private AsyncTask<Void, Void, String> task;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register, null);
		// Loaded from assets on every view creation and must exist before syncViewById, which
		// applies it to the title, inputs and button.
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		return rootView;
	}
	
	private void syncViewById(View rootView){
		TextView fragment_register_title = (TextView) rootView.findViewById(R.id.fragment_register_title);
		fragment_register_title.setTypeface(typefaceBold);
		
		// The menu button acts as back, letting the activity pop this fragment.
		rootView.findViewById(R.id.fragment_register_slidingmenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
		
		fragment_register_name = (EditText) rootView.findViewById(R.id.fragment_register_name);
		fragment_register_name.setTypeface(typefaceBold);
		
		fragment_register_username = (EditText) rootView.findViewById(R.id.fragment_register_username);
		fragment_register_username.setTypeface(typefaceBold);
		
		fragment_register_number = (EditText) rootView.findViewById(R.id.fragment_register_number);
		fragment_register_number.setTypeface(typefaceBold);
		
		fragment_signin_password = (EditText) rootView.findViewById(R.id.fragment_signin_password);
		fragment_signin_password.setTypeface(typefaceBold);
		
		fragment_signin_password_confirm = (EditText) rootView.findViewById(R.id.fragment_signin_password_confirm);
		fragment_signin_password_confirm.setTypeface(typefaceBold);
		
		fragment_register_send = (Button) rootView.findViewById(R.id.fragment_register_send);
		fragment_register_send.setTypeface(typefaceBold);
		
		fragment_register_loading = (ProgressBar) rootView.findViewById(R.id.fragment_register_loading);
		
		fragment_register_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The spinner is shown before validation runs; every failing branch in register
				// hides it again, and onPostExecute hides it after a request.
				fragment_register_loading.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard keeps it from covering the spinner and the toast that
				// follows.
				imm.hideSoftInputFromWindow(fragment_register_send.getWindowToken(), 0);
				register();
			}
		});
	}

	/**
	 * The annotation only quiets lint about executeOnExecutor; the SDK check at the end still
	 * picks the call at runtime.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void register(){
		
		name = fragment_register_name.getText().toString();
		username = fragment_register_username.getText().toString();
		number = fragment_register_number.getText().toString();
		password = fragment_signin_password.getText().toString();
		password_confirm = fragment_signin_password_confirm.getText().toString();
		
		// Checks run in this order and stop at the first failure, so only one toast appears; an
		// empty name together with a bad email reports only the fill error.
		if (name.length() == 0 || username.length() == 0 || number.length() == 0 || password.length() == 0 || password_confirm.length() == 0) {
			Util.toast(mainActivity, mainActivity.getString(R.string.register_error_fill));
			fragment_register_loading.setVisibility(View.GONE);
		} else if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {//เช็คว่า username เป็น email
			Util.toast(mainActivity, mainActivity.getString(R.string.register_error_email));
			fragment_register_loading.setVisibility(View.GONE);
		} else if (number.length() != 10) {
			Util.toast(mainActivity, mainActivity.getString(R.string.register_error_number));
			fragment_register_loading.setVisibility(View.GONE);
		}else if (!password.equals(password_confirm)) {
			Util.toast(mainActivity, mainActivity.getString(R.string.register_error_password));
			fragment_register_loading.setVisibility(View.GONE);
		} else if (password.length() < 6) {
			Util.toast(mainActivity, mainActivity.getString(R.string.register_error_weak));
			fragment_register_loading.setVisibility(View.GONE);
		} else {
			
			// Disabling send blocks a second concurrent request; onPostExecute re-enables it
			// whatever the outcome.
			fragment_register_send.setEnabled(false);
			task = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Stays null if building the JSON or the request throws, which onPostExecute
					// treats as a failure.
					String result = null;
					try {
						JSONObject user = new JSONObject();
						user.put("name", name);
						user.put("username", username);
						user.put("password", password);
						user.put("number", number);
						
						JSONObject res = new JSONObject();
						// The HTTP verb travels inside the body, giving
						// {"_method":"POST","user":{name,username,password,number}}.
						res.put("_method", "POST");
						res.put("user", user);
						
						result = ConnectionHandler.makeRequest("user/signup", res.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					Util.log(result);
					fragment_register_loading.setVisibility(View.GONE);
					fragment_register_send.setEnabled(true);
					// Only the exact string "success" counts; any other reply, null included,
					// shows the failure toast and keeps the typed values for a retry.
					if (result != null && result.equals("success")) {
						fragment_register_name.setText("");
						fragment_register_username.setText("");
						fragment_register_number.setText("");
						fragment_signin_password.setText("");
						fragment_signin_password_confirm.setText("");
						Util.toast(mainActivity, mainActivity.getString(R.string.register_success));
						mainActivity.onBackPressed();
					} else {
						Util.toast(mainActivity, mainActivity.getString(R.string.register_failed));
					}
				}
				
			};
			
			// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the
			// thread pool keeps this request from waiting behind other fragments' tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}

	}

	@Override
	public void onDetach() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a reply arriving
		// later will not touch this fragment's views.
		if (task != null) {
			task.cancel(true);
		}
		// When a logged-out user leaves while the activity's current fragment is PortalFragment,
		// the menu adapter is forced to select entry 1.
		if (!Util.loginStatus && mainActivity.currentFragment instanceof PortalFragment) {
			mainActivity.menuFragment.adapter.forceSelect(1);
		}
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard so it does not stay open over the next screen.
			imm.hideSoftInputFromWindow(fragment_register_send.getWindowToken(), 0);
		super.onDetach();
	}
	
}
