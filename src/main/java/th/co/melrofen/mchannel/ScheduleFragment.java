/*
 * Fetches the URL of a schedule image from the server and shows the picture in a WebView, with a
 * retry path when loading fails. init shows the spinner and starts a background request;
 * onPostExecute either reveals the WebView and hands the URL to setBitmap, or shows the error text
 * and retry button. Retry hides the error views and calls init again, replacing the task field,
 * and onDetach cancels whichever task is stored there.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class ScheduleFragment extends Fragment {

	private WebView fragment_schedule_webview;
	private ProgressBar fragment_schedule_loading;
	private TextView fragment_schedule_connection_error;
	private Button fragment_schedule_connection_error_button;
	private Typeface typefaceBold;
	private AsyncTask<Void, Void, String> task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_schedule, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		init();
		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_schedule_webview = (WebView) rootView.findViewById(R.id.fragment_schedule_webview);
		fragment_schedule_loading = (ProgressBar) rootView.findViewById(R.id.fragment_schedule_loading);
		fragment_schedule_connection_error = (TextView) rootView.findViewById(R.id.fragment_schedule_connection_error);
		fragment_schedule_connection_error.setTypeface(typefaceBold);
		fragment_schedule_connection_error_button = (Button) rootView.findViewById(R.id.fragment_schedule_connection_error_button);
		fragment_schedule_connection_error_button.setTypeface(typefaceBold);
		fragment_schedule_connection_error_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragment_schedule_connection_error.setVisibility(View.GONE);
				fragment_schedule_connection_error_button.setVisibility(View.GONE);
				fragment_schedule_loading.setVisibility(View.VISIBLE);
				init();
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		fragment_schedule_loading.setVisibility(View.VISIBLE);
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... p) {
				String image = null;
				try {
					JSONObject body = new JSONObject();
					body.put("_method", "GET");
					// The body carries only a "_method" of GET for the "schedule" action; the
					// reply must be JSON with a string "image" field.
					String json = ConnectionHandler.makeRequest("schedule", body.toString());
					Util.log(json);
					JSONObject jsonObject = new JSONObject(json);
					// getString throws when "image" is absent, so a failed request, bad JSON or a
					// missing key all leave image null and lead to the error views.
					image = jsonObject.getString("image");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return image;
			}
			@Override
			protected void onPostExecute(String image) {
				if(image != null) {
					fragment_schedule_webview.setVisibility(View.VISIBLE);
					setBitmap(image);
				} else {
					fragment_schedule_connection_error.setVisibility(View.VISIBLE);
					fragment_schedule_connection_error_button.setVisibility(View.VISIBLE);
				}
				fragment_schedule_loading.setVisibility(View.GONE);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setBitmap(String url) {
		// htmlEncode escapes quotes and angle brackets so the URL cannot end the src attribute
		// early; width 100% scales the image to the view.
		String html = "<html><img src=\""+TextUtils.htmlEncode(url)+"\" width=\"100%\"></html>";
		Util.log( html);
		// false clears only the in-memory cache and keeps disk files, which
		// LOAD_CACHE_ELSE_NETWORK then prefers, using a cached copy even if stale before going to
		// the network.
		fragment_schedule_webview.clearCache(false);
		fragment_schedule_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Wide viewport with overview mode lays the page out zoomed out to fit the screen width.
		fragment_schedule_webview.getSettings().setUseWideViewPort(true);
		fragment_schedule_webview.getSettings().setLoadWithOverviewMode(true);
		fragment_schedule_webview.getSettings().setSupportZoom(true);
		fragment_schedule_webview.getSettings().setBuiltInZoomControls(true);
		fragment_schedule_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// From API 11 the on-screen zoom buttons are hidden while built-in pinch zoom stays on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			fragment_schedule_webview.getSettings().setDisplayZoomControls(false);
		fragment_schedule_webview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
	}
	
	@Override
	public void onDetach() {
		// Cancelling stops onPostExecute from running, so views are not updated once the fragment
		// is detached.
		if(task!=null) task.cancel(true);
		super.onDetach();
	}
}
