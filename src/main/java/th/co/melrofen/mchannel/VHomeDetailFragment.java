/*
 * Shows the list of detail items for one entry, identified by the "id" and "name" fragment
 * arguments. `init` sets the title from "name", then a background task posts
 * `{"_method":"GET","vhomedetail":{"vhome_id":id}}` to the "vhomedetail" endpoint. `onPostExecute`
 * parses the JSON array reply into `VHomeDetailItem` objects and shows them through a
 * `VHomeDetailAdapter`. A failed request or an unparsable reply shows an error text and a retry
 * button, which calls `init` again. `onDetach` cancels any running task.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.melrofen.mchannel.model.VHomeDetailAdapter;
import th.co.melrofen.mchannel.model.VHomeDetailItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class VHomeDetailFragment extends Fragment {

	private MainActivity mainActivity;
	private TextView fragment_vhomedetail_title;
	private ProgressBar fragment_vhomedetail_loading;
	private ListView fragment_vhomedetail_list;
	private TextView fragment_vhomedetail_connection_error;
	private Button fragment_vhomedetail_connection_error_button;

	private AsyncTask<Void, Void, String> task;

	private String id;

	private Typeface typefaceBold;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vhomedetail, null);

		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");

		syncViewById(rootView);
		// `init` runs after `syncViewById` because it writes the title and its callbacks use the
		// view fields found there.
		init();

		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_vhomedetail_title = (TextView)rootView.findViewById(R.id.fragment_vhomedetail_title);
		fragment_vhomedetail_title.setTypeface(typefaceBold);

		rootView.findViewById(R.id.fragment_vhomedetail_slidingmenu).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});

		// Setting even a null listener marks the bar clickable, so taps on the bar are consumed by
		// it.
		rootView.findViewById(R.id.fragment_vhomedetail_bar).setOnClickListener(null);

		fragment_vhomedetail_loading = (ProgressBar)rootView.findViewById(R.id.fragment_vhomedetail_loading);
		fragment_vhomedetail_list = (ListView)rootView.findViewById(R.id.fragment_vhomedetail_list);

		fragment_vhomedetail_connection_error = (TextView)rootView.findViewById(R.id.fragment_vhomedetail_connection_error);
		fragment_vhomedetail_connection_error.setTypeface(typefaceBold);
		fragment_vhomedetail_connection_error_button = (Button)rootView.findViewById(R.id.fragment_vhomedetail_connection_error_button);
		fragment_vhomedetail_connection_error_button.setTypeface(typefaceBold);
		fragment_vhomedetail_connection_error_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Retry hides the error views and shows the spinner; `init` then builds a new task
				// and replaces the `task` field.
				fragment_vhomedetail_connection_error.setVisibility(View.GONE);
				fragment_vhomedetail_connection_error_button.setVisibility(View.GONE);

				fragment_vhomedetail_loading.setVisibility(View.VISIBLE);

				init();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		try {
			// If the fragment has no arguments, this throws; the outer catch then goes back and
			// shows a connection-error toast.
			id = getArguments().getString("id");
			String name = getArguments().getString("name");
			fragment_vhomedetail_title.setText(name);

			task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String response = null;

					try {
						JSONObject vhomedetail = new JSONObject();
						vhomedetail.put("vhome_id", id);

						JSONObject data = new JSONObject();
						data.put("_method", "GET");
						data.put("vhomedetail", vhomedetail);

						response = ConnectionHandler.makeRequest("vhomedetail", data.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					return response;
				}

				@Override
				protected void onPostExecute(String response) {
					fragment_vhomedetail_loading.setVisibility(View.GONE);

					// A null response means the request threw in `doInBackground`.
					if (response == null) {
						fragment_vhomedetail_connection_error.setVisibility(View.VISIBLE);
						fragment_vhomedetail_connection_error_button.setVisibility(View.VISIBLE);
					} else {
						try {
							Util.log(response);
							JSONArray vhomedetails = new JSONArray(response);

							ArrayList<VHomeDetailItem> vHomeDetailItems = new ArrayList<VHomeDetailItem>();
							for (int i = 0; i < vhomedetails.length(); i++) {
								// Each element is parsed in its own try, so an element with a
								// missing key is skipped and the rest still show. For example,
								// five elements where one lacks "video" give four rows.
								try {
									JSONObject item = vhomedetails.getJSONObject(i);

									VHomeDetailItem vHomeDetailItem = new VHomeDetailItem();
									vHomeDetailItem.setId(item.getString("_id"));
									vHomeDetailItem.setVhome_id(item.getString("vhome_id"));
									vHomeDetailItem.setName(item.getString("name"));
									vHomeDetailItem.setDetail(item.getString("detail"));
									vHomeDetailItem.setVideo(item.getString("video"));
									vHomeDetailItem.setThumbnail(item.getString("thumbnail"));
									// The "date" value is read as a long and passed to
									// `Util.prettyDate`, which produces the text stored on the
									// item.
									vHomeDetailItem.setDate(Util.prettyDate(item.getLong("date")));

									vHomeDetailItems.add(vHomeDetailItem);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// An empty array still gets an adapter, so the list is shown empty
							// rather than as an error.
							VHomeDetailAdapter adapter = new VHomeDetailAdapter(mainActivity, typefaceBold, vHomeDetailItems);
							fragment_vhomedetail_list.setAdapter(adapter);
						} catch (Exception e) {
							fragment_vhomedetail_connection_error.setVisibility(View.VISIBLE);
							fragment_vhomedetail_connection_error_button.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					}
				}
			};

			// As in the sign-in screen, the thread pool executor keeps this request from waiting
			// behind other tasks on Honeycomb and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}

		} catch (Exception e) {
			// This catch covers failures before the task starts, such as missing arguments, and
			// leaves the screen.
			mainActivity.onBackPressed();
			Util.toast(mainActivity, mainActivity.getString(R.string.connection_error));
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		if (task != null) {
			// Cancelling stops `onPostExecute` from touching this fragment's views after it is
			// detached.
			task.cancel(true);
		}
		
		super.onDetach();
	}

}
