/*
 * Shows a reward from the fragment arguments and turns device shakes into a random three-digit
 * number. init fills the image and text views once, and the accelerometer listener is active only
 * between onResume and onPause. onSensorChanged throttles samples, estimates shake speed from the
 * change in summed axis values, and when it passes Util.shakeThreshold with freeze off, vibrates
 * and draws a new number. The checkbox listener writes freeze, which the sensor callback reads.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import th.co.melrofen.mchannel.model.RewardItem;
import th.co.melrofen.mchannel.tool.Util;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class RewardShakeFragment extends Fragment implements SensorEventListener {

	private MainActivity mainActivity;
	private Typeface typefaceBold;
	private TextView fragment_rewardshake_title, fragment_rewardshake_name, fragment_rewardshake_date;
	private TextView fragment_rewardshake_detail, fragment_rewardshake_random;
	private ImageView fragment_rewardshake_image;
	private ImageLoader imageLoader;
	private CheckBox fragment_rewardshake_frezze;
	private SensorManager sensorManager;
	/**
	 * Milliseconds of the last accepted sample. It starts at 0, so the first event gives a huge
	 * diffTime and a near-zero speed, which only seeds lastX, lastY and lastZ.
	 */
	private long lastUpdate;
	private float lastX,lastY,lastZ;
	private float x,y,z;
	private boolean freeze = false;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rewardshake, null);
		sensorManager = (SensorManager)mainActivity.getSystemService(Context.SENSOR_SERVICE);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		imageLoader = new ImageLoader(mainActivity);
		syncViewById(rootView);
		init();
		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_rewardshake_title = (TextView) rootView.findViewById(R.id.fragment_rewardshake_title);
		fragment_rewardshake_title.setTypeface(typefaceBold);
		rootView.findViewById(R.id.fragment_rewardshake_slidingmenu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
		rootView.findViewById(R.id.fragment_rewardshake_bar).setOnClickListener(null);
		fragment_rewardshake_image = (ImageView) rootView.findViewById(R.id.fragment_rewardshake_image);
		android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Full screen width with a fixed height ratio: 720 px wide gives (int) 351.5625 = 351 px
		// high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displaymetrics.widthPixels, (int) (displaymetrics.widthPixels * 0.48828125f));
		fragment_rewardshake_image.setLayoutParams(params);
		fragment_rewardshake_name = (TextView) rootView.findViewById(R.id.fragment_rewardshake_name);
		fragment_rewardshake_name.setTypeface(typefaceBold);
		fragment_rewardshake_date = (TextView) rootView.findViewById(R.id.fragment_rewardshake_date);
		fragment_rewardshake_date.setTypeface(typefaceBold);
		fragment_rewardshake_detail = (TextView) rootView.findViewById(R.id.fragment_rewardshake_detail);
		fragment_rewardshake_detail.setTypeface(typefaceBold);
		fragment_rewardshake_random = (TextView) rootView.findViewById(R.id.fragment_rewardshake_random);
		fragment_rewardshake_random.setTypeface(typefaceBold);
		// A null listener still makes the number view clickable, so it consumes taps without doing
		// anything.
		fragment_rewardshake_random.setOnClickListener(null);
		fragment_rewardshake_frezze = (CheckBox) rootView.findViewById(R.id.fragment_rewardshake_frezze);
		fragment_rewardshake_frezze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				freeze = isChecked;
			}
		});
	}
	
	private void init() {
		try {
			// On failure the stack trace is logged and the views keep their layout defaults;
			// shaking still works because it does not use the item.
			RewardItem rewardItem = getArguments().getParcelable("arg0");
			imageLoader.DisplayImage(rewardItem.getImage(), fragment_rewardshake_image);
			fragment_rewardshake_name.setText(rewardItem.getName());
			fragment_rewardshake_date.setText(rewardItem.getDateStart());
			fragment_rewardshake_detail.setText(Html.fromHtml(rewardItem.getDetail()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered while the screen is shown and removed in onPause.
		// unregisterListener(this) drops this listener from every sensor at once.
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
			// sample at most every 100 ms
			if ((curTime - lastUpdate) > 100) {
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;
				x = event.values[0];
				y = event.values[1];
				z = event.values[2];
				// Only the change in the sum of the three axes counts, divided by elapsed
				// milliseconds and scaled. Example: sums of 9.8 then 29.8 over 100 ms give 20 /
				// 100 * 10000 = 2000. Opposite changes on two axes cancel out in the sum.
				float speed = Math.abs(x+y+z - lastX-lastY-lastZ) / diffTime * 10000;
				Util.log("speed "+speed);
				// While frozen, samples are still taken and the last values updated, so unfreezing
				// does not compare against an old reading.
				if (!freeze && speed > Util.shakeThreshold) {
					Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(300);
					// %03d pads to three digits, so nextInt(1000) values 0 to 999 show as 000 to
					// 999, e.g. 7 as 007.
					fragment_rewardshake_random.setText(String.format("%03d", new Random().nextInt(1000)));
				}
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}
	}

}
