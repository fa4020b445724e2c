/*
 * Shows one reward passed in the fragment arguments and lets the user enter it with a camera
 * photo. init reads the RewardItem under "arg0" and fills the image, name, date and HTML detail;
 * the camera button starts an image capture with request code 1 only when the item's can flag is
 * set. onActivityResult takes the returned bitmap and runs uploadTask, which calls uploadPhoto to
 * upload the image and get a link, then send to submit that link for the reward. The reply string
 * chooses the toast, and the camera button stays disabled from the tap until the camera returns or
 * the upload ends.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.melrofen.mchannel.model.RewardItem;
import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class RewardPictureFragment extends Fragment{
	
	private MainActivity mainActivity;
	
	private Typeface typefaceBold;
	
	private TextView fragment_rewardpicture_title;
	private ImageView fragment_rewardpicture_image;
	private TextView fragment_rewardpicture_name;
	private TextView fragment_rewardpicture_date;
	private TextView fragment_rewardpicture_detail;
	private ImageView fragment_rewardpicture_takephoto;
	
	private ImageLoader imageLoader;
	
	/**
	 * Set in init from the arguments; the camera click and send both read it, so they depend on
	 * init having succeeded.
	 */
	private RewardItem rewardItem;
	
	/**
	 * The Bitmap type parameter is the captured photo passed to execute.
	 */
	private AsyncTask<Bitmap, Void, String> uploadTask;
	
	@Override
	public void onAttach(Activity activity) {
		Util.log("rewardpicture attached");
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rewardpicture, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL_KittithadaBold.ttf");
		imageLoader = new ImageLoader(mainActivity);
		syncViewById(rootView);
		init();
		return rootView;
	}
	
	private void syncViewById(View rootView){
		Util.log("rewardpicture syncViewById");
		fragment_rewardpicture_title = (TextView) rootView.findViewById(R.id.fragment_rewardpicture_title);
		fragment_rewardpicture_title.setTypeface(typefaceBold);
		
		rootView.findViewById(R.id.fragment_rewardpicture_slidingmenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
		
		// Setting even a null listener marks the bar clickable, so it consumes taps instead of
		// letting them reach views behind it.
		rootView.findViewById(R.id.fragment_rewardpicture_bar).setOnClickListener(null);
		
		fragment_rewardpicture_image = (ImageView) rootView.findViewById(R.id.fragment_rewardpicture_image);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Width matches the screen and height is scaled by a fixed factor: 1080 px wide gives 527
		// px tall (1080 × 0.48828125 = 527.34, truncated by the int cast).
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displaymetrics.widthPixels, (int) (displaymetrics.widthPixels * 0.48828125f));
		fragment_rewardpicture_image.setLayoutParams(params);
		
		fragment_rewardpicture_name = (TextView) rootView.findViewById(R.id.fragment_rewardpicture_name);
		fragment_rewardpicture_name.setTypeface(typefaceBold);
		
		fragment_rewardpicture_date = (TextView) rootView.findViewById(R.id.fragment_rewardpicture_date);
		fragment_rewardpicture_date.setTypeface(typefaceBold);
		
		fragment_rewardpicture_detail = (TextView) rootView.findViewById(R.id.fragment_rewardpicture_detail);
		fragment_rewardpicture_detail.setTypeface(typefaceBold);

		fragment_rewardpicture_takephoto = (ImageView) rootView.findViewById(R.id.fragment_rewardpicture_takephoto);
		fragment_rewardpicture_takephoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When can is false only a toast appears and the camera is never opened.
				if (rewardItem.getCan()){
					// Disabled before launching so a double tap cannot start two captures;
					// onActivityResult re-enables it on cancel or after the upload.
					fragment_rewardpicture_takephoto.setEnabled(false);
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Calling the fragment's own startActivityForResult routes the result back to
					// this fragment's onActivityResult, matched by request code 1.
					startActivityForResult(cameraIntent, 1);
				} else {
					Util.toast(mainActivity, mainActivity.getString(R.string.reward_already));
				}
			}
		});
	}
	
	private void init() {
		try {
			// Any failure here, such as missing arguments, is caught and leaves the views empty
			// and rewardItem possibly null.
			rewardItem = getArguments().getParcelable("arg0");
			imageLoader.DisplayImage(rewardItem.getImage(), fragment_rewardpicture_image);
			fragment_rewardpicture_name.setText(rewardItem.getName());
			fragment_rewardpicture_date.setText(rewardItem.getDateStart());
			// The detail text is HTML and is rendered as styled text.
			fragment_rewardpicture_detail.setText(Html.fromHtml(rewardItem.getDetail()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Without an output file in the intent, the camera returns only a small thumbnail in
			// the "data" extra, and that thumbnail is what gets uploaded.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			fragment_rewardpicture_takephoto.setEnabled(false);
			Util.toast(mainActivity, mainActivity.getString(R.string.rewardpicture_upload));
			
			uploadTask = new AsyncTask<Bitmap, Void, String>() {

				@Override
				protected String doInBackground(Bitmap... params) {
					Util.log("start");
					String result = null;
					try {
						// The upload must finish first because send needs the returned link; an
						// exception in either step leaves result null.
						String link = uploadPhoto(params[0]);
						result = send(link);
					} catch (Exception e) {
						e.printStackTrace();
						Util.log("finish");
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Re-enabled before checking the reply so every outcome allows another try.
					fragment_rewardpicture_takephoto.setEnabled(true);
					try {
						Util.log(result);
						// A null result throws on equals and falls to the catch, which shows the
						// generic error; "Already played" must match exactly.
						if (result.equals("success")) {
							// The toast uses the activity as context, so it still shows after this
							// fragment is popped.
							mainActivity.onBackPressed();
							Util.toast(mainActivity, mainActivity.getString(R.string.reward_success));
						} else if (result.equals("Already played")) {
							Util.toast(mainActivity, mainActivity.getString(R.string.reward_already));
						} else {
							Util.toast(mainActivity, mainActivity.getString(R.string.reward_error));
						}
					} catch (Exception e){
						Util.toast(mainActivity, mainActivity.getString(R.string.reward_error));
						e.printStackTrace();
					}
					
				}
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photo);
			} else {
				uploadTask.execute(photo);
			}
		} else if (requestCode == 1) {
			// camera cancelled: allow taking a photo again
			fragment_rewardpicture_takephoto.setEnabled(true);
		}

	}
	
	private String uploadPhoto(Bitmap bitmap) throws Exception {
		// Every upload reuses one fixed file name in the cache directory; createNewFile does
		// nothing if it exists, and FileOutputStream truncates it before writing.
		File f = new File(mainActivity.getCacheDir(), "temp.png");
	    f.createNewFile();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored; the whole image is encoded in
		// memory and then written to the file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapdata = bos.toByteArray();
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(bitmapdata);
		fos.close();
		String response = ConnectionHandler.postMultipart("http://rest.service.example:1204/user/upload", f);
		// The reply must be a JSON array whose first element is the link; anything else throws
		// here and send is never reached.
		return new JSONArray(response).getString(0);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private String send(String link) throws Exception {
		// Builds {"_method":"POST","reward":{"reward_id":id,"extraValues":[link]}} for the same
		// "rewardaction" endpoint the reward list reads with GET.
		JSONArray extraValues = new JSONArray();
		extraValues.put(link);
		JSONObject reward = new JSONObject();
		reward.put("reward_id", rewardItem.getId());
		reward.put("extraValues", extraValues);
		JSONObject res = new JSONObject();
		res.put("_method", "POST");
		res.put("reward", reward);
		return ConnectionHandler.makeRequest("rewardaction", res.toString());
	}
}
