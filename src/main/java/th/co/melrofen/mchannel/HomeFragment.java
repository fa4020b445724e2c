/*
 * Builds the home tab: a clickable live-stream panel sized to the screen width, plus a list filled
 * from the "vhome" request. onCreateView looks up the views, then init starts an AsyncTask that
 * sends a JSON body off the main thread. Back on the main thread, the task parses the reply into
 * VHomeItem rows for VHomeAdapter. If the reply as a whole cannot be parsed, the error text and
 * retry button appear; the button hides them, shows the spinner and runs init again. The running
 * task is kept so onDetach can cancel it.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.melrofen.mchannel.model.VHomeAdapter;
import th.co.melrofen.mchannel.model.VHomeItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

/**
 * Home tab: the live stream entry above the list of home video shows ("vhome"), with a retry
 * button when the list fails to load.
 */
public class HomeFragment extends Fragment {

	private MainActivity mainActivity;
	private ProgressBar fragment_home_loading;
	private ListView fragment_home_list;
	/**
	 * Holds only the latest task; a retry replaces it, so onDetach cancels the newest request.
	 */
	private AsyncTask<Void, Void, String> task;
	private TextView fragment_home_connection_error;
	private Button fragment_home_connection_error_button;
	private Typeface typefaceBold;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, null);
		// Loaded each time the view is created, then shared by the live panel, the error views and
		// every list row through the adapter.
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL_KittithadaBold.ttf");

		syncViewById(rootView);
		init();
		return rootView;
	}

	private void syncViewById(View rootView) {
		TextView fragment_home_live = (TextView) rootView
				.findViewById(R.id.fragment_home_live);
		fragment_home_live.setTypeface(typefaceBold);
		// The live entry has the stream's shape: the screen's width by Util.ratio.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// The height is cast to int, so it is rounded down. For example, a 1080-pixel width with
		// ratio r gives a height of floor(1080 * r).
		fragment_home_live.setLayoutParams(new LinearLayout.LayoutParams(
				displaymetrics.widthPixels,
				(int) (displaymetrics.widthPixels * Util.ratio)));
		fragment_home_live.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity, PlayActivity.class);
				// Util.liveLink is read when the panel is tapped, not when the view is built, so a
				// later change to it is picked up.
				intent.putExtra("video", Util.liveLink);
				startActivity(intent);
			}
		});

		fragment_home_loading = (ProgressBar) rootView
				.findViewById(R.id.fragment_home_loading);
		fragment_home_list = (ListView) rootView
				.findViewById(R.id.fragment_home_list);
		fragment_home_connection_error = (TextView) rootView
				.findViewById(R.id.fragment_home_connection_error);
		fragment_home_connection_error.setTypeface(typefaceBold);
		fragment_home_connection_error_button = (Button) rootView
				.findViewById(R.id.fragment_home_connection_error_button);
		fragment_home_connection_error_button.setTypeface(typefaceBold);
		fragment_home_connection_error_button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The views are reset before init so the spinner shows while the new
						// request runs; onPostExecute hides the spinner again whatever the
						// outcome.
						fragment_home_loading.setVisibility(View.VISIBLE);
						fragment_home_connection_error.setVisibility(View.GONE);
						fragment_home_connection_error_button
								.setVisibility(View.GONE);
						init();
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// If the request throws, result stays null. new JSONArray then throws in
				// onPostExecute, so a network failure and a malformed reply both end in the retry
				// views.
				String result = null;
				try {
					JSONObject body = new JSONObject();
					// The verb travels inside the JSON body under "_method".
					body.put("_method", "GET");
					result = ConnectionHandler.makeRequest("vhome", body.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Hidden before parsing, so the spinner goes away on success and failure alike.
				fragment_home_loading.setVisibility(View.GONE);
				try {
					Util.log(result);
					JSONArray vhomes = new JSONArray(result);
					ArrayList<VHomeItem> vHomeItems = new ArrayList<VHomeItem>();
					// An empty array gives an empty list and no error views.
					for (int i = 0; i < vhomes.length(); i++) {
						try {
							JSONObject item = vhomes.getJSONObject(i);
							VHomeItem vHomeItem = new VHomeItem();
							vHomeItem.setId(item.getString("_id"));
							vHomeItem.setName(item.getString("name"));
							vHomeItem.setThumbnail(item.getString("thumbnail"));
							vHomeItems.add(vHomeItem);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A new adapter is set on each load, so rows never pile up across loads.
					fragment_home_list.setAdapter(new VHomeAdapter(mainActivity,
							typefaceBold, vHomeItems));
				} catch (Exception e) {
					fragment_home_connection_error.setVisibility(View.VISIBLE);
					fragment_home_connection_error_button
							.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
		};
		// From Honeycomb on, plain execute runs all tasks one at a time on a shared serial
		// executor. The thread pool lets this request run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	public void onDetach() {
		// cancel(true) interrupts doInBackground, and onCancelled then runs instead of
		// onPostExecute, so a detached fragment's views are never touched.
		if (task != null) {
			task.cancel(true);
		}
		super.onDetach();
	}
}
