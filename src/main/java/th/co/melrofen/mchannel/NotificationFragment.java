/*
 * Loads the notification list from the server and shows it, or shows an error with a retry button.
 * onAttach keeps the host MainActivity. onCreateView loads the bold font, binds the views and then
 * calls init(). init() runs a background request, and its result callback fills the ListView on
 * the UI thread. The task field always holds the latest task so that onDetach can cancel it.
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

import th.co.melrofen.mchannel.model.NotificationAdapter;
import th.co.melrofen.mchannel.model.NotificationItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class NotificationFragment extends Fragment {
	
	/**
	 * Replaced on every retry, so onDetach cancels only the current load.
	 */
	private AsyncTask<Void, Void, String> task;

	private MainActivity mainActivity;
	private Typeface typefaceBold;
	private ProgressBar fragment_notification_loading;
	private ListView fragment_notification_list;
	private TextView fragment_notification_connection_error;
	private Button fragment_notification_connection_error_button;
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host is not a MainActivity; the slide-menu button and
		// the adapter both use this reference.
		mainActivity = (MainActivity) activity;
		
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notification, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		// init() must follow syncViewById because its callbacks write to the loading, list and
		// error fields.
		init();
		return rootView;
	}
	
	private void syncViewById(View rootView) {
		((TextView) rootView.findViewById(R.id.fragment_notification_title)).setTypeface(typefaceBold);
		rootView.findViewById(R.id.fragment_notification_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.getSlidingMenu().toggle();
			}
		});

		fragment_notification_loading = (ProgressBar) (rootView.findViewById(R.id.fragment_notification_loading));
		fragment_notification_list = (ListView) (rootView.findViewById(R.id.fragment_notification_list));

		fragment_notification_connection_error = (TextView) (rootView.findViewById(R.id.fragment_notification_connection_error));
		fragment_notification_connection_error.setTypeface(typefaceBold);
		fragment_notification_connection_error_button = (Button) (rootView.findViewById(R.id.fragment_notification_connection_error_button));
		fragment_notification_connection_error_button.setTypeface(typefaceBold);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Stays null when building or sending the request throws, and onPostExecute then
				// treats it as a failure.
				String result = null;
				try {
					JSONObject obj = new JSONObject();
					// The request method travels inside the JSON body as "_method"; makeRequest
					// receives only the path and this body.
					obj.put("_method", "GET");
					
					result = ConnectionHandler.makeRequest("notification", obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				fragment_notification_loading.setVisibility(View.GONE);
				try {
					Util.log(result);
					
					// A null or non-array response throws here and lands in the catch, which shows
					// the error views instead of a list.
					JSONArray arr = new JSONArray(result);
					ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
					
					// Every element needs name, detail, thumbnail and image strings and a numeric
					// date; one missing key aborts the whole list. An empty array gives an empty
					// adapter, not an error.
					for(int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						
						NotificationItem notification = new NotificationItem();
						notification.setName(obj.getString("name"));
						notification.setDetail(obj.getString("detail"));
						notification.setThumbnail(obj.getString("thumbnail"));
						notification.setDate(Util.prettyDate(obj.getLong("date")));
						notification.setImage(obj.getString("image"));
						
						notifications.add(notification);
					}
					
					NotificationAdapter adapter = new NotificationAdapter(mainActivity, typefaceBold,
							notifications);
					fragment_notification_list.setAdapter(adapter);
				} catch (Exception e) {
					fragment_notification_connection_error.setVisibility(View.VISIBLE);
					fragment_notification_connection_error_button.setVisibility(View.VISIBLE);
					// Re-set on each failure; the click restores the loading state and reruns
					// init(), which builds a fresh task.
					fragment_notification_connection_error_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fragment_notification_loading.setVisibility(View.VISIBLE);
							fragment_notification_connection_error.setVisibility(View.GONE);
							fragment_notification_connection_error_button.setVisibility(View.GONE);
							
							init();
						}
					});
					
					e.printStackTrace();
				}
			}
		};
		
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
		// so the thread pool lets this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	@Override
	public void onDetach() {
		// Guards against detaching before init() ever ran; cancel(true) also keeps onPostExecute
		// from running afterwards.
		if(task != null)
			task.cancel(true);
		super.onDetach();
	}
}
