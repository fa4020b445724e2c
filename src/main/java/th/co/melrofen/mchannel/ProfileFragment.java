/*
 * Shows the signed-in user's name, username and number from Util's static fields, with buttons to
 * edit the profile and to sign out. update() copies those fields into the views and is public so
 * that ProfileEditFragment can refresh this screen after a save. It must run only after
 * syncViewById has bound the views. Sign-out clears Util.loginStatus, forces the menu adapter to
 * position 0 and jumps back to mainFragment.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import th.co.melrofen.mchannel.tool.Util;

public class ProfileFragment extends Fragment {
	
	private MainActivity mainActivity;
	private Typeface typefaceBold;
	
	private TextView fragment_profile_username;
	private TextView fragment_profile_name;
	private TextView fragment_profile_number;
	private Button fragment_profile_edit;
	private Button fragment_profile_signout;
	
	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		return rootView;
	}
	
	private void syncViewById(View rootView) {
		((TextView) rootView.findViewById(R.id.fragment_profile_title)).setTypeface(typefaceBold);
		
		((TextView) rootView.findViewById(R.id.fragment_profile_name_title)).setTypeface(typefaceBold);
		((TextView) rootView.findViewById(R.id.fragment_profile_username_title)).setTypeface(typefaceBold);
		((TextView) rootView.findViewById(R.id.fragment_profile_number_title)).setTypeface(typefaceBold);
		
		fragment_profile_name = (TextView) (rootView.findViewById(R.id.fragment_profile_name));
		fragment_profile_name.setTypeface(typefaceBold);
		fragment_profile_username = (TextView) (rootView.findViewById(R.id.fragment_profile_username));
		fragment_profile_username.setTypeface(typefaceBold);
		fragment_profile_number = (TextView) (rootView.findViewById(R.id.fragment_profile_number));
		fragment_profile_number.setTypeface(typefaceBold);
		
		// Runs as soon as the three value views are bound, so each new view starts with the
		// current Util values.
		update();
		
		rootView.findViewById(R.id.fragment_profile_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.toggle();
			}
		});
		
		fragment_profile_edit = (Button) (rootView.findViewById(R.id.fragment_profile_edit));
		fragment_profile_edit.setTypeface(typefaceBold);
		fragment_profile_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the one profileEditFragment shared through MainActivity rather than a new
				// instance.
				mainActivity.openFragment(mainActivity.profileEditFragment);
			}
		});
		
		fragment_profile_signout = (Button) (rootView.findViewById(R.id.fragment_profile_signout));
		fragment_profile_signout.setTypeface(typefaceBold);
		fragment_profile_signout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag changes; the name, username and number in Util keep their values.
				Util.loginStatus = false;
				mainActivity.menuFragment.adapter.forceSelect(0);
				mainActivity.jumpFragment(mainActivity.mainFragment, false);
			}
		});
	}
	
	public void update() {
		// A null value in Util shows as empty text.
		fragment_profile_name.setText(Util.name);
		fragment_profile_username.setText(Util.username);
		fragment_profile_number.setText(Util.number);
	}
}
