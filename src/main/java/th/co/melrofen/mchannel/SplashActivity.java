/*
 * Shows the splash layout, then after DELAY runs openMain through a Handler. openMain starts
 * MainActivity and finishes this activity, so Back does not return to the splash.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher screen: it shows for a moment, then opens MainActivity and closes.
 */
public class SplashActivity extends Activity {

	/**
	 * In milliseconds, as postDelayed takes it: 1500 is one and a half seconds.
	 */
	private static final long DELAY = 1500;

	/**
	 * Created while the activity is constructed on the main thread, so openMain runs there.
	 */
	private final Handler handler = new Handler();
	private final Runnable openMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		handler.postDelayed(openMain, DELAY);
	}

	@Override
	protected void onDestroy() {
		// Leaving during the moment does not open the app behind the user's back.
		handler.removeCallbacks(openMain);
		super.onDestroy();
	}
}
