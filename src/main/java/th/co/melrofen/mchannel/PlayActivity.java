/*
 * Plays the video whose URL arrives in the launching intent's "video" extra, in a full-width
 * VideoView with a fixed aspect ratio. A spinner stays up until the player is prepared. The view
 * is sized when the player is prepared and again on every configuration change. A playback error
 * shows a dialog whose button leaves the screen.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import th.co.melrofen.mchannel.tool.Util;

public class PlayActivity extends Activity {

	private VideoView videoView;

	private ProgressBar activity_play_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play);
		syncViewById();

		Bundle bundle = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, so every caller must supply
		// "video".
		String link = bundle.getString("video");

		videoView = (VideoView) findViewById(R.id.activity_play);
		videoView.setVideoURI(Uri.parse(link));
		videoView.setMediaController(new MediaController(this));
		videoView.setBackgroundResource(android.R.color.transparent);
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.pause();
			}
		});
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Preparation ends the loading state and gives the view its final size.
						resizeScreen();
						activity_play_loading.setVisibility(View.GONE);
					}
				});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				new AlertDialog.Builder(PlayActivity.this)
						.setTitle("Error")
						.setMessage("Video can not be played.")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										onBackPressed();
									}
								}).setIcon(R.drawable.ic_launcher).show();
				// Returning true marks the error as handled, so VideoView does not go on to call
				// its completion listener.
				return true;
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		resizeScreen();
	}
	
	private void resizeScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				displaymetrics.widthPixels, (int) (displaymetrics.widthPixels * Util.ratio));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();

		videoView.start();
		// Until the player is prepared isPlaying() returns false, so the spinner shows here and
		// onPrepared hides it later.
		activity_play_loading.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
	}
	
	private void syncViewById() {
		activity_play_loading = (ProgressBar) (findViewById(R.id.activity_play_loading));
	}
	
}
