/*
 * Loads a list of image URLs from the "ads" endpoint on a background task and shows them stacked
 * in a WebView. init hides the error views, shows the spinner and starts the request.
 * onPostExecute parses the "images" array, builds HTML with generateHtml and loads it into the
 * WebView. Any failure along the way shows the error text and a retry button, and the button runs
 * init again.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

public class AdsActivity extends FragmentActivity {

	/**
	 * Kept so onDestroy can cancel it; each retry replaces it with a new task.
	 */
	private AsyncTask<Void, Void, String> task;

	private Typeface typefaceBold;

	private WebView activity_ads_webview;

	// HTTP Connection Error Layout
	private TextView fragment_ads_connection_error;
	private Button fragment_ads_connection_error_button;

	// Loading Layout
	private ProgressBar fragment_ads_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);

		typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/PSL_KittithadaBold.ttf");

		syncViewById();

		init();
	}

	/**
	 * TargetApi only quiets the API-level lint warning; the SDK_INT check below is what guards
	 * setDisplayZoomControls on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void syncViewById() {
		TextView activity_ads_title = (TextView) this.findViewById(R.id.activity_ads_title);
		activity_ads_title.setTypeface(typefaceBold);
		this.findViewById(R.id.activity_ads_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// WebView
		activity_ads_webview = (WebView) this.findViewById(R.id.activity_ads_webview);
		activity_ads_webview.getSettings().setSupportZoom(true);
		activity_ads_webview.getSettings().setBuiltInZoomControls(true);
		activity_ads_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			activity_ads_webview.getSettings().setDisplayZoomControls(false);

		// HTTP Connection Error Layout
		fragment_ads_connection_error = (TextView) this.findViewById(R.id.fragment_ads_connection_error);
		fragment_ads_connection_error.setTypeface(typefaceBold);
		fragment_ads_connection_error_button = (Button) this.findViewById(R.id.fragment_ads_connection_error_button);
		fragment_ads_connection_error_button.setTypeface(typefaceBold);
		fragment_ads_connection_error_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});

		// Loading Layout
		fragment_ads_loading = (ProgressBar) this.findViewById(R.id.fragment_ads_loading);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		fragment_ads_connection_error.setVisibility(View.GONE);
		fragment_ads_connection_error_button.setVisibility(View.GONE);
		fragment_ads_loading.setVisibility(View.VISIBLE);

		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String responseString = null;
				try {
					JSONObject json = new JSONObject();
					json.put("_method", "GET");
					// The request body is {"_method":"GET"}. Any exception is printed and leaves
					// the response null, and onPostExecute then handles it as a failure.
					responseString = ConnectionHandler.makeRequest("ads", json.toString());
				} catch(Exception e) {
					e.printStackTrace();
				}
				return responseString;
			}
			@Override
			protected void onPostExecute(String responseString) {
				fragment_ads_loading.setVisibility(View.GONE);
				try {
					Util.info(responseString);

					// A response that cannot be parsed, or that lacks an "images" array, throws
					// into the catch below and shows the retry views. An empty array yields a page
					// with no images.
					JSONObject response = new JSONObject(responseString);
					JSONArray images = response.getJSONArray("images");

					// For example, {"images":["a.jpg","b.jpg"]} becomes the array
					// {"a.jpg","b.jpg"}, and generateHtml turns it into two img tags.
					String[] imagesArray = new String[images.length()];
					for(int k = 0; k < imagesArray.length; k++)
						imagesArray[k] = images.getString(k);

					// Load View
					String html = generateHtml(imagesArray);
					activity_ads_webview.clearCache(false);
					// LOAD_CACHE_ELSE_NETWORK uses cached images when they exist and fetches them
					// only when they do not.
					activity_ads_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					activity_ads_webview.getSettings().setUseWideViewPort(true);
					// Wide viewport together with overview mode fits the page to the screen width,
					// which matches the 100% image widths in the generated HTML.
					activity_ads_webview.getSettings().setLoadWithOverviewMode(true);
					activity_ads_webview.getSettings().setSupportZoom(true);
					activity_ads_webview.getSettings().setBuiltInZoomControls(true);
					activity_ads_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						activity_ads_webview.getSettings().setDisplayZoomControls(false);
					// The HTML is passed as a string with a UTF-8 encoding, and an empty base URL
					// and history URL.
					activity_ads_webview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

				} catch(Exception e) {
					e.printStackTrace();
					fragment_ads_connection_error.setVisibility(View.VISIBLE);
					fragment_ads_connection_error_button.setVisibility(View.VISIBLE);
				}
			}
		};
		// From Honeycomb on, execute() runs tasks one after another; the thread pool lets this
		// request run alongside other AsyncTasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@Override
	protected void onDestroy() {
		// A cancelled task skips onPostExecute. The task keeps running while the screen is only
		// paused, because init runs only from onCreate and the retry button.
		if(task != null)
			task.cancel(true);
		super.onDestroy();
	}

	/**
	 * Each URL is HTML-escaped into a full-width img. For example, "a.jpg?x=1&y=2" is written as
	 * "a.jpg?x=1&amp;y=2", which the WebView decodes back to the original URL.
	 */
	private String generateHtml(String[] images) {
		// Margins and image borders are set to zero so the images sit edge to edge; each image is
		// followed by a br so it takes its own line.
		String body = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"><style type=\"text/css\">html, body, p, img { margin: 0; } img { border: 0; } p { height: 100%; min-height: 100%; }</style></head><body><p>";
		for(int k = 0; k < images.length; k++)
			body += " <img src=\"" + TextUtils.htmlEncode(images[k]) + "\" alt=\"\" width=\"100%\"><br>";
		return body + "</p></body></html>";
	}
}
