/*
 * Shows one question-style reward from the fragment arguments and submits the user's chosen answer
 * to the server. onCreateView loads the font and image loader, syncViewById wires the views and
 * send button, and init fills the views and builds one radio button per answer. On send, the
 * selected button's position is stored in checked, which send() reads on a background thread to
 * post the answer. The server's reply decides whether the screen closes or a toast explains the
 * refusal.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.melrofen.mchannel.model.RewardItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class RewardQuestionFragment extends Fragment {

	private MainActivity mainActivity;
	private Typeface typefaceBold;
	private TextView fragment_rewardquestion_title, fragment_rewardquestion_name, fragment_rewardquestion_date,fragment_rewardquestion_question;
	private TextView fragment_rewardquestion_detail;
	private ImageView fragment_rewardquestion_image;
	private ImageLoader imageLoader;
	private RewardItem rewardItem;
	private RadioGroup fragment_rewardquestion_radiogroup;
	private RadioButton[] choices;
	private Button fragment_rewardquestion_send;
	private int checked;
	private AsyncTask<Void, Void, String> task;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rewardquestion, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		imageLoader = new ImageLoader(mainActivity);
		syncViewById(rootView);
		init();
		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_rewardquestion_title = (TextView) rootView.findViewById(R.id.fragment_rewardquestion_title);
		fragment_rewardquestion_title.setTypeface(typefaceBold);
		rootView.findViewById(R.id.fragment_rewardquestion_slidingmenu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
		// A null listener still marks the bar clickable, so taps on it are consumed instead of
		// reaching views beneath it.
		rootView.findViewById(R.id.fragment_rewardquestion_bar).setOnClickListener(null);
		fragment_rewardquestion_image = (ImageView) rootView.findViewById(R.id.fragment_rewardquestion_image);
		android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The image spans the screen width with a fixed height ratio; for example, 1080 px wide
		// gives (int) 527.34375 = 527 px high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displaymetrics.widthPixels, (int) (displaymetrics.widthPixels * 0.48828125f));
		fragment_rewardquestion_image.setLayoutParams(params);
		fragment_rewardquestion_name = (TextView) rootView.findViewById(R.id.fragment_rewardquestion_name);
		fragment_rewardquestion_name.setTypeface(typefaceBold);
		fragment_rewardquestion_date = (TextView) rootView.findViewById(R.id.fragment_rewardquestion_date);
		fragment_rewardquestion_detail = (TextView) rootView.findViewById(R.id.fragment_rewardquestion_detail);
		fragment_rewardquestion_detail.setTypeface(typefaceBold);
		fragment_rewardquestion_question = (TextView) rootView.findViewById(R.id.fragment_rewardquestion_question);
		fragment_rewardquestion_question.setTypeface(typefaceBold);
		fragment_rewardquestion_radiogroup = (RadioGroup) rootView.findViewById(R.id.fragment_rewardquestion_radiogroup);
		fragment_rewardquestion_send = (Button) rootView.findViewById(R.id.fragment_rewardquestion_send);
		fragment_rewardquestion_send.setTypeface(typefaceBold);
		fragment_rewardquestion_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When getCan() is false the request is never sent and the already-played message
				// shows instead. rewardItem is null only if init failed.
				if(rewardItem != null && rewardItem.getCan()) {
					checked = -1;
					// checked is the zero-based position in choices, which is the extra-values
					// index minus 2; if several were checked, the last one found wins. Example:
					// five extra values give three choices, and picking the third sends "2".
					for(int i=0;i<choices.length;i++) {
						if(choices[i].isChecked()) {
							checked = i;
						}
					}
					Util.log("checked "+checked);
					if(checked!=-1) {
						send();
					} else {
						Util.toast(mainActivity, mainActivity.getString(R.string.reward_error_checked));	
					}
				} else {
					Util.toast(mainActivity, mainActivity.getString(R.string.reward_already));
				}
			}
		});
	}
	
	private void init() {
		try {
			// Any failure here, such as missing arguments or fewer than two extra values (a
			// negative array size), lands in the catch and leaves send disabled. With exactly two
			// extra values no choices exist, so send always asks for a selection.
			rewardItem = getArguments().getParcelable("arg0");
			imageLoader.DisplayImage(rewardItem.getImage(), fragment_rewardquestion_image);
			fragment_rewardquestion_name.setText(rewardItem.getName());
			fragment_rewardquestion_date.setText(rewardItem.getDateStart());
			fragment_rewardquestion_detail.setText(Html.fromHtml(rewardItem.getDetail()));
			fragment_rewardquestion_question.setText(rewardItem.getExtraValues()[0]);
			// the answer choices start at index 2 of the extra values
			choices = new RadioButton[rewardItem.getExtraValues().length-2];
			for(int i=2;i<rewardItem.getExtraValues().length;i++) {
				RadioButton choice = new RadioButton(mainActivity);
				choice.setTypeface(typefaceBold);
				choice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
				choice.setText(rewardItem.getExtraValues()[i]);
				choices[i-2] = choice;
				fragment_rewardquestion_radiogroup.addView(choices[i-2]);
			}
		} catch (Exception e) {
			fragment_rewardquestion_send.setEnabled(false);
			e.printStackTrace();
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void send() {
		// Disabled so repeated taps cannot post the answer twice while the request runs;
		// onPostExecute enables it again whatever the outcome.
		fragment_rewardquestion_send.setEnabled(false);
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String response = null;
				try {
					JSONArray extraValues = new JSONArray();
					// The answer goes as the choice index in string form inside a one-element
					// array, e.g. ["2"], next to the reward's id.
					extraValues.put(String.valueOf(checked));
					
					JSONObject reward = new JSONObject();
					reward.put("reward_id", rewardItem.getId());
					reward.put("extraValues", extraValues);
					
					JSONObject body = new JSONObject();
					body.put("_method", "POST");
					body.put("reward", reward);
					// response stays null when building or sending fails. onPostExecute then reports
					// the generic error.
					response = ConnectionHandler.makeRequest("rewardaction", body.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			protected void onPostExecute(String result) {
				fragment_rewardquestion_send.setEnabled(true);
				try {
					Util.log(result);
					// A null result throws here and falls to the catch, which shows the same
					// generic error as an unknown reply.
					if(result.equals("success")) {
						// On success the fragment is popped before the toast; the toast needs only
						// the activity, not this fragment's views.
						mainActivity.onBackPressed();
						Util.toast(mainActivity, mainActivity.getString(R.string.reward_success));
					} else if(result.equals("Already played")) {
						Util.toast(mainActivity, mainActivity.getString(R.string.reward_already));
					} else {
						Util.toast(mainActivity, mainActivity.getString(R.string.reward_error));	
					}
				} catch (Exception e) {
					Util.toast(mainActivity, mainActivity.getString(R.string.reward_error));
					e.printStackTrace();
				}
			}
		};
		// From API 11 the task runs on the shared thread pool rather than the default serial
		// executor, so it does not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	
	@Override
	public void onDetach() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the button and
		// toasts are not touched after the fragment leaves its activity.
		if(task!=null) task.cancel(true);
		super.onDetach();
	}
	
	
}
