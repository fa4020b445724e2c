/*
 * Lets the user change their name and phone number, with the username shown read-only. The fields
 * are pre-filled from the static profile values in Util. save() checks the input locally, then
 * posts it to "user/edit" on a background task. The task's result callback writes the returned
 * values back to Util and navigates back. onDetach cancels any pending save, refreshes
 * MainActivity's profileFragment from Util and hides the keyboard.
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

public class ProfileEditFragment extends Fragment {
	
	/**
	 * Holds the running save so onDetach can cancel it; it stays null until the first valid save.
	 */
	private AsyncTask<String, Void, String> task;
	
	private MainActivity mainActivity;
	private Typeface typefaceBold;
	
	private TextView fragment_profileedit_username;
	private EditText fragment_profileedit_name;
	private EditText fragment_profileedit_number;
	private Button fragment_profileedit_save;
	
	private ProgressBar fragment_profileedit_loading;
	
	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profileedit, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		return rootView;
	}
	
	private void syncViewById(View rootView) {
		// A null listener still makes the view clickable, so it swallows taps without doing
		// anything.
		rootView.findViewById(R.id.fragment_profileedit_name_null).setOnClickListener(null);
		((TextView) rootView.findViewById(R.id.fragment_profileedit_title)).setTypeface(typefaceBold);
		rootView.findViewById(R.id.fragment_profileedit_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On this screen the header button goes back instead of toggling the sliding menu.
				mainActivity.onBackPressed();
			}
		});
		
		((TextView) rootView.findViewById(R.id.fragment_profileedit_name_title)).setTypeface(typefaceBold);
		fragment_profileedit_name = (EditText) (rootView.findViewById(R.id.fragment_profileedit_name));
		fragment_profileedit_name.setTypeface(typefaceBold);
		
		((TextView) rootView.findViewById(R.id.fragment_profileedit_username_title)).setTypeface(typefaceBold);
		fragment_profileedit_username = (TextView) (rootView.findViewById(R.id.fragment_profileedit_username));
		fragment_profileedit_username.setTypeface(typefaceBold);
		
		((TextView) rootView.findViewById(R.id.fragment_profileedit_number_title)).setTypeface(typefaceBold);
		fragment_profileedit_number = (EditText) (rootView.findViewById(R.id.fragment_profileedit_number));
		fragment_profileedit_number.setTypeface(typefaceBold);
		
		fragment_profileedit_save = (Button) (rootView.findViewById(R.id.fragment_profileedit_save));
		fragment_profileedit_save.setTypeface(typefaceBold);
		fragment_profileedit_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fragment_profileedit_save.getWindowToken(), 0);
				
				save();
			}
		});
		
		fragment_profileedit_loading = (ProgressBar) (rootView.findViewById(R.id.fragment_profileedit_loading));
		
		// Exceptions while pre-filling are only logged, which leaves the fields empty.
		try {
			fragment_profileedit_name.setText(Util.name);
			fragment_profileedit_username.setText(Util.username);
			// When Util has no number, the field keeps whatever the layout gave it.
			if(Util.number != null && Util.number.length() > 0)
				fragment_profileedit_number.setText(Util.number);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void save() {
		final String name = fragment_profileedit_name.getText().toString();
		final String number = fragment_profileedit_number.getText().toString();
		
		// Both fields are required, and the number is checked only by length, not by its
		// characters: "0812345678" passes, while the nine-character "081234567" gets the number
		// error.
		if (name.length() == 0 || number.length() == 0) {
			Util.toast(mainActivity,
					mainActivity.getString(R.string.register_error_fill));
		} else if(number.length() != 10) {
			Util.toast(mainActivity,
					mainActivity.getString(R.string.register_error_number));
		} else {
			fragment_profileedit_loading.setVisibility(View.VISIBLE);
			// The button stays disabled and the spinner stays visible until onPostExecute, so a
			// second tap cannot start another request in the meantime.
			fragment_profileedit_save.setEnabled(false);
			
			task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						JSONObject user = new JSONObject();
						// params[0] and params[1] follow the order passed to execute below: name,
						// then number.
						user.put("name", params[0]);
						user.put("number", params[1]);
						
						JSONObject obj = new JSONObject();
						obj.put("_method", "POST");
						// The body sent is {"_method":"POST","user":{"name":...,"number":...}}.
						obj.put("user", user);

						result = ConnectionHandler.makeRequest("user/edit",
								obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					Util.log(result);
					
					fragment_profileedit_save.setEnabled(true);
					fragment_profileedit_loading.setVisibility(View.GONE);
					
					try {
						// The server must answer with a JSON object holding name and number. A
						// null or different reply lands in the catch, which shows the
						// connection-error toast and keeps the user here with their input.
						JSONObject obj = new JSONObject(result);
						// Util is updated only from the server's reply, never from the typed text.
						Util.name = obj.getString("name");
						Util.number = obj.getString("number");
						
						Util.toast(mainActivity,
								mainActivity.getString(R.string.profile_saved));
						mainActivity.onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
						
						Util.toast(
								mainActivity,
								mainActivity
										.getString(R.string.connection_error));
					}
				}
			};

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name,
						number);
			} else {
				task.execute(name, number);
			}
		}
	}
	
	@Override
	public void onDetach() {
		// cancel(true) keeps onPostExecute from touching the views after the fragment has gone.
		if(task != null)
			task.cancel(true);
		
		try {
			// update() writes into ProfileFragment's views, so it throws if that fragment is null
			// or has no views yet; such failures are only logged.
			mainActivity.profileFragment.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment_profileedit_save.getWindowToken(), 0);
		
		super.onDetach();
	}
}
