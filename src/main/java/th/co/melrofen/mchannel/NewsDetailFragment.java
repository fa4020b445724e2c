/*
 * Shows one news item passed in under the "arg0" argument: its name, date, and HTML detail with
 * tappable links, above an image carousel with one NewsDetailImageFragment page per image URL. A
 * Timer started in onAttach advances the carousel every 4 seconds on the UI thread and wraps from
 * the last page back to the first. Touching the carousel pauses the timer, and lifting or
 * cancelling the touch starts a new one. onDetach removes the image pages from the activity's
 * fragment manager and then cancels the timer.
 */
package th.co.melrofen.mchannel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import th.co.melrofen.mchannel.model.NewsItem;
import th.co.melrofen.mchannel.tool.Util;

public class NewsDetailFragment extends Fragment {

	private MainActivity mainActivity;
	private TextView fragment_newsdetail_title, fragment_newsdetail_date,
			fragment_newsdetail_name, fragment_newsdetail_detail;
	private ViewPager fragment_newsdetail_pagebar;
	private Typeface typefaceBold;
	private NewsItem newsItem;
	/**
	 * Holds one page per image URL and is filled in init. It stays null if init throws before the
	 * array is built.
	 */
	private NewsDetailImageFragment[] fragments;
	private SectionsPagerAdapter pager;
	/**
	 * Each call to startTimer replaces this field, and both touch-down and onDetach cancel the
	 * current one.
	 */
	private Timer timer;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
		// The timer starts before the view exists. Its first tick comes 4 seconds later, and until
		// then the null checks in the tick skip the work if the pager or adapter is not set yet.
		startTimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_newsdetail, null);
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL_KittithadaBold.ttf");

		syncViewById(rootView);
		init();

		return rootView;
	}

	private void syncViewById(View rootView) {
		fragment_newsdetail_title = (TextView) rootView
				.findViewById(R.id.fragment_newsdetail_title);
		fragment_newsdetail_title.setTypeface(typefaceBold);

		rootView.findViewById(R.id.fragment_newsdetail_slidingmenu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.onBackPressed();
					}
				});
		// Setting even a null listener marks the bar clickable, so taps on it are consumed instead
		// of reaching views behind it.
		rootView.findViewById(R.id.fragment_newsdetail_bar).setOnClickListener(
				null);

		fragment_newsdetail_pagebar = (ViewPager) rootView
				.findViewById(R.id.fragment_newsdetail_pagebar);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// The height is the screen width times 0.48828125, cast down to an int; for example, a
		// width of 1080 px gives 527.34 and so a height of 527 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				displaymetrics.widthPixels,
				(int) (displaymetrics.widthPixels * 0.48828125f));
		fragment_newsdetail_pagebar.setLayoutParams(params);

		fragment_newsdetail_name = (TextView) rootView
				.findViewById(R.id.fragment_newsdetail_name);
		fragment_newsdetail_name.setTypeface(typefaceBold);
		fragment_newsdetail_date = (TextView) rootView
				.findViewById(R.id.fragment_newsdetail_date);
		fragment_newsdetail_date.setTypeface(typefaceBold);
		fragment_newsdetail_detail = (TextView) rootView
				.findViewById(R.id.fragment_newsdetail_detail);
		fragment_newsdetail_detail.setTypeface(typefaceBold);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		try {
			// Missing arguments, a missing item, or null fields throw here. The catch below
			// swallows the error, leaving the remaining views unfilled and no adapter set.
			newsItem = getArguments().getParcelable("arg0");
			fragment_newsdetail_name.setText(newsItem.getName());
			fragment_newsdetail_date.setText(newsItem.getDate());
			fragment_newsdetail_detail.setText(Html.fromHtml(newsItem
					.getDetail()));
			// Without LinkMovementMethod, links produced by Html.fromHtml would show but not
			// respond to taps.
			fragment_newsdetail_detail.setMovementMethod(LinkMovementMethod
					.getInstance());

			// A null images array throws at this point, so fragments stays null and the pager gets
			// no adapter.
			fragments = new NewsDetailImageFragment[newsItem.getImages().length];
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = new NewsDetailImageFragment();

				Bundle bundle = new Bundle();
				bundle.putString("image", newsItem.getImages()[i]);
				fragments[i].setArguments(bundle);
			}
			// The pages are added to the activity's support fragment manager rather than a child
			// manager, so onDetach removes each of them from that manager itself.
			this.pager = new SectionsPagerAdapter(
					mainActivity.getSupportFragmentManager());
			fragment_newsdetail_pagebar.setAdapter(pager);
			fragment_newsdetail_pagebar
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
						}
					});
			// Touch down pauses auto-advance and touch up or cancel restarts it. Returning false leaves
			// the swipe to the pager.
			fragment_newsdetail_pagebar
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// A cancelled Timer cannot be scheduled again, so startTimer
								// always creates a new one.
								timer.cancel();
								Util.log("timer canceled");
							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								startTimer();
								Util.log("timer started");
							}
							return false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules a task with a 4000 ms delay and a 4000 ms period. The TimerTask runs on the
	 * Timer's own thread, so the page change is posted to the UI thread.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (fragment_newsdetail_pagebar != null
								&& pager != null) {
							// Adds one and wraps with modulo: with three images, page 2 becomes
							// (2+1)%3 = 0.
							fragment_newsdetail_pagebar
									.setCurrentItem((fragment_newsdetail_pagebar
											.getCurrentItem() + 1)
											% pager.getCount());
						}
					}
				});
			}
		}, 4000, 4000);
	}

	@Override
	public void onDetach() {
		try {
			// If init failed and fragments is null, this loop throws. The catch lets the timer
			// still be cancelled below.
			for (int i = 0; i < fragments.length; i++) {
				mainActivity.getSupportFragmentManager().beginTransaction()
						.remove(fragments[i]).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer.cancel();
		super.onDetach();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}
}
