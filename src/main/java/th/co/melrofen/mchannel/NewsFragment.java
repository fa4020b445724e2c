/*
 * Loads the news list in an AsyncTask, which requests "news" off the UI thread and parses the JSON
 * array reply into NewsItems on the UI thread for a NewsAdapter-backed ListView. Items that fail
 * to parse are skipped one by one. A failed request or an unparseable reply hides the spinner and
 * shows an error text with a retry button. Retry hides the error, shows the spinner again and
 * calls init, which builds a new task. Detaching cancels the latest task.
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

import th.co.melrofen.mchannel.model.NewsAdapter;
import th.co.melrofen.mchannel.model.NewsItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class NewsFragment extends Fragment {

	private MainActivity mainActivity;
	private ProgressBar fragment_news_loading;
	private ListView fragment_news_list;
	/**
	 * Holds only the most recent task, because each retry overwrites it, and onDetach cancels only
	 * that one.
	 */
	private AsyncTask<Void, Void, String> task;
	private TextView fragment_news_connection_error;
	private Button fragment_news_connection_error_button;
	private Typeface typefaceBold;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL_KittithadaBold.ttf");

		syncViewById(rootView);
		init();
		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_news_loading = (ProgressBar) rootView
				.findViewById(R.id.fragment_news_loading);
		fragment_news_list = (ListView) rootView
				.findViewById(R.id.fragment_news_list);
		fragment_news_connection_error = (TextView) rootView
				.findViewById(R.id.fragment_news_connection_error);
		// typefaceBold is already loaded here because onCreateView sets it before calling
		// syncViewById.
		fragment_news_connection_error.setTypeface(typefaceBold);
		fragment_news_connection_error_button = (Button) rootView
				.findViewById(R.id.fragment_news_connection_error_button);
		fragment_news_connection_error_button.setTypeface(typefaceBold);
		fragment_news_connection_error_button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment_news_loading.setVisibility(View.VISIBLE);
						fragment_news_connection_error.setVisibility(View.GONE);
						fragment_news_connection_error_button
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
				// The result stays null if the request throws. A null or non-array reply then
				// fails to parse in onPostExecute and falls into the error branch.
				String result = null;
				try {
					JSONObject body = new JSONObject();
					body.put("_method", "GET");
					result = ConnectionHandler
							.makeRequest("news", body.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					Util.log(result);
					JSONArray news = new JSONArray(result);
					ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
					for (int i = 0; i < news.length(); i++) {
						// A per-item try means that an item missing name, detail, thumbnail or
						// images is dropped while the others still show. For example, five items
						// with one lacking "images" gives four rows.
						try {
							JSONObject item = news.getJSONObject(i);
							NewsItem newsItem = new NewsItem();
							newsItem.setName(item.getString("name"));
							newsItem.setDetail(item.getString("detail"));
							newsItem.setThumbnail(item.getString("thumbnail"));
							// The date is optional: if it is missing or not a long, the item is
							// still added without a date.
							try {
								newsItem.setDate(Util.prettyDate(item
										.getLong("date")));
							} catch (Exception e) {
							}

							JSONArray images = item.getJSONArray("images");
							// An empty images array leaves the item's images unset rather than
							// setting a zero-length array.
							if (images.length() > 0) {
								String[] temp = new String[images.length()];
								for (int j = 0; j < temp.length; j++) {
									temp[j] = images.get(j).toString();
								}
								newsItem.setImages(temp);
							}

							newsItems.add(newsItem);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The spinner is hidden only after the whole array has parsed. An empty array
					// gives an empty list, not the error view.
					fragment_news_loading.setVisibility(View.GONE);
					NewsAdapter adapter = new NewsAdapter(mainActivity,
							typefaceBold, newsItems);
					fragment_news_list.setAdapter(adapter);
				} catch (Exception e) {
					fragment_news_loading.setVisibility(View.GONE);
					fragment_news_connection_error.setVisibility(View.VISIBLE);
					fragment_news_connection_error_button
							.setVisibility(View.VISIBLE);

					e.printStackTrace();
				}
			}
		};
		// On Honeycomb and later, tasks run on the thread pool so this one does not queue behind
		// other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	public void onDetach() {
		if (task != null) {
			// A cancelled AsyncTask does not call onPostExecute, so no views are touched after
			// detach.
			task.cancel(true);
		}
		super.onDetach();
	}
}
