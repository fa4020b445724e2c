/*
 * Shows a muted, looping background video behind a sign-in button and a register button.
 * onCreateView binds everything through syncViewById. The video starts in onResume and stops in
 * onPause, so it plays only while the fragment is in the foreground. Sign-in always opens a new
 * SignInFragment, while register reuses the single instance held by MainActivity.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

public class PortalFragment extends Fragment {
	
	private MainActivity mainActivity;
	private Typeface typefaceBold;
	
	private VideoView fragment_portal_video;
	private Button fragment_portal_signin;
	private Button fragment_portal_register;
	
	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_portal, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		return rootView;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void syncViewById(View rootView) {
		((TextView) rootView.findViewById(R.id.fragment_portal_title)).setTypeface(typefaceBold);
		rootView.findViewById(R.id.fragment_portal_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.toggle();
			}
		});
		
		fragment_portal_video = (VideoView) (rootView.findViewById(R.id.fragment_portal_video));
		fragment_portal_video.setVideoURI(Uri.parse("android.resource://" + mainActivity.getPackageName() + "/" + R.raw.portal));
		
		fragment_portal_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Volume and looping are set on the MediaPlayer, which VideoView hands out only
				// once it is prepared.
				mp.setVolume(0, 0);
				mp.setLooping(true);
			}
		});
		
		fragment_portal_signin = (Button) (rootView.findViewById(R.id.fragment_portal_signin));
		fragment_portal_signin.setTypeface(typefaceBold);
		fragment_portal_signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new instance on every click, unlike the register button below.
				mainActivity.openFragment(new SignInFragment());
			}
		});
		
		fragment_portal_register = (Button) (rootView.findViewById(R.id.fragment_portal_register));
		fragment_portal_register.setTypeface(typefaceBold);
		fragment_portal_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.openFragment(mainActivity.registerFragment);
			}
		});
	}
	
	@Override
	public void onResume() {
		// onCreateView has already bound this view by the time onResume runs.
		fragment_portal_video.start();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// stopPlayback releases the player when the fragment leaves the foreground.
		fragment_portal_video.stopPlayback();
		super.onPause();
	}
}
