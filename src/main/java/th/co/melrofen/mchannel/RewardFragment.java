/*
 * Lists rewards for a logged-in user who has a phone number, otherwise shows a prompt to sign in
 * or to add a number. onCreateView binds views through syncViewById, then init chooses the state
 * from the static Util.loginStatus and Util.number. In the list state it runs a background GET
 * whose JSON array is parsed into RewardItem objects and handed to RewardAdapter. Any network or
 * parse failure shows a retry button that resets the views and calls init again, and onDetach
 * cancels the pending task.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.melrofen.mchannel.model.RewardAdapter;
import th.co.melrofen.mchannel.model.RewardItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class RewardFragment extends Fragment{
	
	private MainActivity mainActivity;
	
	private ProgressBar fragment_reward_loading;
	private ListView fragment_reward_list;
	private TextView fragment_reward_empty;
	
	private TextView fragment_reward_connection_error;
	private Button fragment_reward_connection_error_button;
	
	private TextView fragment_reward_signin_title;
	private Button fragment_reward_signin;

	private TextView fragment_reward_phone_title;
	private Button fragment_reward_phone;
	
	private Typeface typefaceBold;
	
	/**
	 * Reassigned on every init call, so onDetach cancels only the newest request.
	 */
	private AsyncTask<Void, Void, String> task;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reward, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		// init toggles view visibility, so syncViewById must have bound the views first.
		init();
		return rootView;
	}
	
	private void syncViewById(View rootView){
		fragment_reward_loading = (ProgressBar) rootView.findViewById(R.id.fragment_reward_loading);
		fragment_reward_list = (ListView) rootView.findViewById(R.id.fragment_reward_list);
		
		fragment_reward_connection_error = (TextView) rootView.findViewById(R.id.fragment_reward_connection_error);
		fragment_reward_connection_error.setTypeface(typefaceBold);
		
		fragment_reward_connection_error_button = (Button) rootView.findViewById(R.id.fragment_reward_connection_error_button);
		fragment_reward_connection_error_button.setTypeface(typefaceBold);
		// Retry hides the error and empty views and shows the spinner itself, because init does
		// not hide them before starting a new request.
		fragment_reward_connection_error_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragment_reward_loading.setVisibility(View.VISIBLE);
				fragment_reward_connection_error.setVisibility(View.GONE);
				fragment_reward_connection_error_button.setVisibility(View.GONE);
				fragment_reward_empty.setVisibility(View.GONE);
				init();
			}
		});
		
		fragment_reward_signin_title = (TextView) rootView.findViewById(R.id.fragment_reward_signin_title);
		fragment_reward_signin_title.setTypeface(typefaceBold);
		fragment_reward_signin = (Button) rootView.findViewById(R.id.fragment_reward_signin);
		fragment_reward_signin.setTypeface(typefaceBold);
		fragment_reward_signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					PortalFragment fragment = new PortalFragment();
					// Switches to a new PortalFragment and forces menu entry 1 selected; any
					// exception from the switch is printed and ignored.
					mainActivity.jumpFragment(fragment, true);
					mainActivity.menuFragment.adapter.forceSelect(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		fragment_reward_phone_title = (TextView) rootView.findViewById(R.id.fragment_reward_phone_title);
		fragment_reward_phone_title.setTypeface(typefaceBold);
		fragment_reward_phone = (Button) rootView.findViewById(R.id.fragment_reward_phone);
		fragment_reward_phone.setTypeface(typefaceBold);
		fragment_reward_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses the activity's shared profileEditFragment instance rather than creating a
				// new one.
				mainActivity.jumpFragment(mainActivity.profileEditFragment, true);
			}
		});
		
		fragment_reward_empty = (TextView) rootView.findViewById(R.id.fragment_reward_empty);
		fragment_reward_empty.setTypeface(typefaceBold);

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init() {
		if (Util.loginStatus) {
			// Logged in without a number, whether null or empty, shows the phone prompt and sends
			// no request.
			if (Util.number == null || Util.number.length() == 0) {
				fragment_reward_phone_title.setVisibility(View.VISIBLE);
				fragment_reward_phone.setVisibility(View.VISIBLE);
				fragment_reward_signin_title.setVisibility(View.GONE);
				fragment_reward_signin.setVisibility(View.GONE);
			} else {
				fragment_reward_signin_title.setVisibility(View.GONE);
				fragment_reward_signin.setVisibility(View.GONE);
				fragment_reward_loading.setVisibility(View.VISIBLE);
				
				task = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						String response = null;
						try {
							JSONObject res = new JSONObject();
							// The request carries only the verb, with no user fields in the body.
							res.put("_method", "GET");
							response = ConnectionHandler.makeRequest("rewardaction", res.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return response;
					}

					@Override
					protected void onPostExecute(String result) {
						try {
							Util.log(result);
							// A null response (the request threw) or a body that is not an array
							// throws here, landing in the outer catch that shows the retry
							// controls.
							JSONArray rewards = new JSONArray(result);
							ArrayList<RewardItem> rewardItems = new ArrayList<RewardItem>();
							for (int i=0; i<rewards.length(); i++) {
								// Each element must carry every field read with getString,
								// getLong, getInt or getBoolean; one missing field throws
								// JSONException and fails the whole list.
								JSONObject data = rewards.getJSONObject(i);
								RewardItem rewardItem = new RewardItem();
								rewardItem.setId(data.getString("_id"));
								// The start and end values are read as longs and turned into
								// display text by Util.prettyDate.
								rewardItem.setDateStart(Util.prettyDate(data.getLong("dateStart")));
								rewardItem.setDateEnd(Util.prettyDate(data.getLong("dateEnd")));
								rewardItem.setDetail(data.getString("detail"));
								rewardItem.setImage(data.getString("image"));
								rewardItem.setName(data.getString("name"));
								rewardItem.setThumbnail(data.getString("thumbnail"));
								rewardItem.setType(data.getInt("type"));
								// extraValues is optional: if absent or not an array the item
								// keeps no extra values and parsing continues; each element goes
								// through toString, so a number 5 becomes "5".
								try {
									JSONArray extraValues = data.getJSONArray("extraValues");
									String[] arr = new String[extraValues.length()];
									for(int j=0; j<arr.length; j++){
										arr[j] = extraValues.get(j).toString();
									}
									rewardItem.setExtraValues(arr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Unlike extraValues, "can" is required, so a missing flag fails
								// the whole list.
								rewardItem.setCan(data.getBoolean("can"));
								rewardItems.add(rewardItem);
							}

							fragment_reward_loading.setVisibility(View.GONE);
							// An empty array shows the empty message and sets no adapter.
							if (rewardItems.size() == 0) {
								fragment_reward_empty.setVisibility(View.VISIBLE);
							} else {
								RewardAdapter adapter = new RewardAdapter(mainActivity, typefaceBold, rewardItems);
								fragment_reward_list.setAdapter(adapter);
								fragment_reward_empty.setVisibility(View.GONE);
							}
						} catch (Exception e){
							fragment_reward_loading.setVisibility(View.GONE);
							fragment_reward_connection_error.setVisibility(View.VISIBLE);
							fragment_reward_connection_error_button.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					}
				};
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		} else {
			// Logged out shows only the sign-in prompt; the phone prompt's visibility is left as
			// it is.
			fragment_reward_signin_title.setVisibility(View.VISIBLE);
			fragment_reward_signin.setVisibility(View.VISIBLE);
			fragment_reward_loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		// Cancelling keeps onPostExecute from running against a detached fragment's views.
		if(task != null) {
			task.cancel(true);
		}
		super.onDetach();
	}
	
	
}
