/*
 * Shows the about screen with a bold font on the title and text, lets the links in the text be
 * tapped, and toggles the host MainActivity's sliding menu when the menu button is pressed.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {

	private MainActivity mainActivity;
	private Typeface typefaceBold;
	private TextView fragment_about_text;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws if the fragment is hosted by any other activity; the menu button's
		// listener depends on this reference.
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		View view = inf.inflate(R.layout.fragment_about, null);

		// The font is loaded from assets again each time the view is created.
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL_KittithadaBold.ttf");

		syncViewById(view);

		return view;
	}

	private void syncViewById(View view) {
		TextView fragment_about_title = (TextView) view.findViewById(R.id.fragment_about_title);
		fragment_about_title.setTypeface(typefaceBold);

		fragment_about_text = (TextView) view.findViewById(R.id.fragment_about_text);
		fragment_about_text.setTypeface(typefaceBold);

		// Without a LinkMovementMethod, links in the text are shown but cannot be tapped.
		fragment_about_text.setMovementMethod(LinkMovementMethod.getInstance());

		view.findViewById(R.id.fragment_about_slidingmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.getSlidingMenu().toggle();
			}
		});
	}
}
