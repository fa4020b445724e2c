/*
 * Shows one notification item passed in under the "arg0" argument: an image loaded by ImageLoader
 * into a full-width banner, followed by the item's name, date and HTML detail. The header button
 * acts as back through the activity's onBackPressed. On detach, if the activity's current fragment
 * is a NotificationFragment, the menu adapter's forceSelect is called with index 2.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.co.melrofen.mchannel.model.NotificationItem;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class NotificationDetailFragment extends Fragment {

	private MainActivity mainActivity;
	private TextView fragment_notificationdetail_title,
			fragment_notificationdetail_date, fragment_notificationdetail_name,
			fragment_notificationdetail_detail;
	private ImageView fragment_notificationdetail_image;
	private Typeface typefaceBold;
	private ImageLoader imageLoader;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notificationdetail,
				null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL_KittithadaBold.ttf");
		// The loader must exist before init runs, because init uses it right away.
		imageLoader = new ImageLoader(mainActivity);

		syncViewById(rootView);
		init();

		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_notificationdetail_title = (TextView) rootView
				.findViewById(R.id.fragment_notificationdetail_title);
		fragment_notificationdetail_title.setTypeface(typefaceBold);

		rootView.findViewById(R.id.fragment_notificationdetail_slidingmenu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.onBackPressed();
					}
				});
		fragment_notificationdetail_image = (ImageView) rootView
				.findViewById(R.id.fragment_notificationdetail_image);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// The banner height is the width times 0.48828125; for example, a width of 720 px gives
		// 351.56 and so a height of 351 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				displaymetrics.widthPixels,
				(int) (displaymetrics.widthPixels * 0.48828125f));
		fragment_notificationdetail_image.setLayoutParams(params);
		fragment_notificationdetail_name = (TextView) rootView
				.findViewById(R.id.fragment_notificationdetail_name);
		fragment_notificationdetail_name.setTypeface(typefaceBold);
		fragment_notificationdetail_date = (TextView) rootView
				.findViewById(R.id.fragment_notificationdetail_date);
		fragment_notificationdetail_date.setTypeface(typefaceBold);
		fragment_notificationdetail_detail = (TextView) rootView
				.findViewById(R.id.fragment_notificationdetail_detail);
		fragment_notificationdetail_detail.setTypeface(typefaceBold);
	}

	private void init() {
		try {
			// The image call comes first, so if arguments are missing or the item is null, the
			// exception is caught before any text is set.
			NotificationItem notificationItem = getArguments().getParcelable("arg0");

			imageLoader.DisplayImage(notificationItem.getImage(),
					fragment_notificationdetail_image);
			fragment_notificationdetail_name
					.setText(notificationItem.getName());
			fragment_notificationdetail_date
					.setText(notificationItem.getDate());
			// No movement method is set here, so links in the HTML render but do not respond to
			// taps.
			fragment_notificationdetail_detail.setText(Html
					.fromHtml(notificationItem.getDetail()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		// The activity's current fragment is checked before super.onDetach, while this fragment is
		// still attached.
		if (mainActivity.currentFragment instanceof NotificationFragment) {
			mainActivity.menuFragment.adapter.forceSelect(2);
		}
		super.onDetach();
	}
}
