/*
 * Shows a four-page swipeable screen with a row of four text tabs, and keeps the tabs and the
 * pages in step: tapping a tab moves the pager, and each page change recolours the tabs through
 * updateMenu. onCreateView loads the bold font first and then builds the whole view in
 * syncViewById, which also creates fresh page fragments each time the view is rebuilt. When
 * Util.startByNotification is set, onAttach clears it and at once redirects the activity to its
 * notification fragment. A header button toggles the activity's sliding menu, and an ads area
 * opens AdsActivity.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import th.co.melrofen.mchannel.tool.Util;

public class MainFragment extends Fragment {

	private MainActivity mainActivity;
	private RelativeLayout fragment_main_slidingmenu;
	private ViewPager viewPager;
	private SectionsPagerAdapter pager;
	/**
	 * The four page fields are public and stay null until syncViewById first runs. Each later view
	 * rebuild replaces them with new instances.
	 */
	public HomeFragment homeFragment;
	public NewsFragment newsFragment;
	public ScheduleFragment scheduleFragment;
	public RewardFragment rewardFragment;
	private Typeface typefaceBold;

	private TextView fragment_main_pagebar_home;
	private TextView fragment_main_pagebar_news;
	private TextView fragment_main_pagebar_schedule;
	private TextView fragment_main_pagebar_reward;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;

		// The flag is cleared before the jump, so only the first attach after it is set redirects.
		// Any later attach shows this screen as normal.
		if (Util.startByNotification) {
			Util.startByNotification = false;
			mainActivity.jumpFragment(mainActivity.notificationFragment, false);
			mainActivity.menuFragment.adapter.forceSelect(2);
		}

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, null);
		// The font must be loaded before syncViewById runs, because that method applies
		// typefaceBold to the title and all four tabs.
		typefaceBold = Typeface.createFromAsset(mainActivity.getAssets(),
				"fonts/PSL_KittithadaBold.ttf");
		syncViewById(rootView);
		return rootView;
	}

	/**
	 * Maps pager positions to the page fields: 0 is home, 1 news, 2 schedule, and any other index
	 * falls through to reward. The count of 4 matches the four tabs and their click indexes.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? homeFragment
					: position == 1 ? newsFragment
							: position == 2 ? scheduleFragment : rewardFragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No page titles are supplied, because the tab row is made of separate TextViews
			// outside the pager.
			return null;
		}
	}

	private void syncViewById(View rootView) {
		TextView fragment_main_title = ((TextView) rootView
				.findViewById(R.id.fragment_main_title));
		fragment_main_title.setTypeface(typefaceBold);
		fragment_main_slidingmenu = (RelativeLayout) rootView
				.findViewById(R.id.fragment_main_slidingmenu);

		rootView.findViewById(R.id.fragment_main_ads).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mainActivity,
								AdsActivity.class));
					}
				});

		fragment_main_pagebar_home = ((TextView) rootView
				.findViewById(R.id.fragment_main_pagebar_home));
		fragment_main_pagebar_news = ((TextView) rootView
				.findViewById(R.id.fragment_main_pagebar_news));
		fragment_main_pagebar_schedule = ((TextView) rootView
				.findViewById(R.id.fragment_main_pagebar_schedule));
		fragment_main_pagebar_reward = ((TextView) rootView
				.findViewById(R.id.fragment_main_pagebar_reward));

		fragment_main_pagebar_home.setTypeface(typefaceBold);
		fragment_main_pagebar_news.setTypeface(typefaceBold);
		fragment_main_pagebar_schedule.setTypeface(typefaceBold);
		fragment_main_pagebar_reward.setTypeface(typefaceBold);

		fragment_main_slidingmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.getSlidingMenu().toggle();
			}
		});
		// Tab indexes must match getItem's order. These listeners read viewPager, which is only
		// assigned further down this method, but a click can arrive only after the method has
		// returned.
		fragment_main_pagebar_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		fragment_main_pagebar_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		fragment_main_pagebar_schedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		fragment_main_pagebar_reward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
			}
		});

		// New page instances are created on every view build and are handed to the adapter through
		// the fields below.
		homeFragment = new HomeFragment();
		newsFragment = new NewsFragment();
		scheduleFragment = new ScheduleFragment();
		rewardFragment = new RewardFragment();

		// The child fragment manager ties the pages to this fragment's own lifecycle rather than
		// to the activity's.
		pager = new SectionsPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) rootView.findViewById(R.id.fragment_main_pager);
		// A limit of 4 with only 4 pages keeps all three non-visible pages alive, so swiping never
		// destroys and recreates one.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(pager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateMenu(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * First resets all four tabs to white, then paints the selected one orange. For example,
	 * position 2 leaves schedule orange and the rest white, and any position past 2 paints reward.
	 * Nothing is recoloured until a page is selected for the first time.
	 */
	private void updateMenu(int position) {
		int white = getResources().getColor(R.color.white);
		int orange = getResources().getColor(R.color.orange);
		fragment_main_pagebar_home.setTextColor(white);
		fragment_main_pagebar_news.setTextColor(white);
		fragment_main_pagebar_schedule.setTextColor(white);
		fragment_main_pagebar_reward.setTextColor(white);
		if (position == 0) {
			fragment_main_pagebar_home.setTextColor(orange);
		} else if (position == 1) {
			fragment_main_pagebar_news.setTextColor(orange);
		} else if (position == 2) {
			fragment_main_pagebar_schedule.setTextColor(orange);
		} else {
			fragment_main_pagebar_reward.setTextColor(orange);
		}
	}
}
