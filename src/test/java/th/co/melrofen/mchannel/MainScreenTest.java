package th.co.melrofen.mchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.co.melrofen.mchannel.tool.Util;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

	@Test
	public void splashOpensMainScreenAndCloses() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsSwitchByTapAndSwipe() {
		MainActivity activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_main_pager);
		int orange = activity.getResources().getColor(R.color.orange);

		click(activity, R.id.fragment_main_pagebar_schedule);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(orange, ((TextView) activity.findViewById(R.id.fragment_main_pagebar_schedule)).getCurrentTextColor());
		assertFalse(orange == ((TextView) activity.findViewById(R.id.fragment_main_pagebar_home)).getCurrentTextColor());

		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(orange, ((TextView) activity.findViewById(R.id.fragment_main_pagebar_reward)).getCurrentTextColor());
		assertFalse(orange == ((TextView) activity.findViewById(R.id.fragment_main_pagebar_schedule)).getCurrentTextColor());
	}

	private static void swipeLeft(ViewPager pager) {
		// Lets the tab's smooth scroll end; a drawn frame would do this on a device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void sideMenuOpensEachScreenAndHighlightsIt() {
		MainActivity activity = startMain();
		click(activity, R.id.fragment_main_slidingmenu);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		click(activity, R.id.fragment_main_slidingmenu);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		click(activity, R.id.fragment_main_slidingmenu);

		ListView menu = (ListView) activity.findViewById(R.id.fragment_menu_list);
		assertEquals(4, menu.getChildCount());
		int[] titles = {R.string.title_home, R.string.title_signin, R.string.title_notification, R.string.title_about};
		for (int i = 0; i < 4; i++)
			assertEquals(activity.getString(titles[i]), ((TextView) menu.getChildAt(i).findViewById(R.id.item_menu_name)).getText().toString());

		menu.getChildAt(3).performClick();
		idle();
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertSame(activity.aboutFragment, activity.currentFragment);
		assertTrue(text(activity, R.id.fragment_about_text).length() > 0);
		assertHighlighted(activity, 3);

		click(activity, R.id.fragment_about_slidingmenu);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		menu.getChildAt(1).performClick();
		idle();
		assertSame(activity.portalFragment, activity.currentFragment);
		assertHighlighted(activity, 1);

		menu.getChildAt(2).performClick();
		idle();
		assertSame(activity.notificationFragment, activity.currentFragment);
		menu.getChildAt(0).performClick();
		idle();
		assertSame(activity.mainFragment, activity.currentFragment);
		assertNotNull(activity.findViewById(R.id.fragment_main_pager));
		assertHighlighted(activity, 0);
	}

	static void assertHighlighted(MainActivity activity, int entry) {
		idle();
		ListView menu = (ListView) activity.findViewById(R.id.fragment_menu_list);
		menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		menu.layout(0, 0, 480, 800);
		int orange = activity.getResources().getColor(R.color.orange);
		for (int i = 0; i < 4; i++) {
			android.graphics.drawable.Drawable line = menu.getChildAt(i).findViewById(R.id.item_menu_line).getBackground();
			int color = ((android.graphics.drawable.ColorDrawable) line).getColor();
			assertEquals("entry " + i, i == entry, color == orange);
		}
	}

	@Test
	public void homeListsShowsOpensEpisodesAndPlays() throws Exception {
		MainActivity activity = startMain();
		ListView list = loadedList(activity, R.id.fragment_home_list);
		assertEquals(3, list.getAdapter().getCount());
		String show = ((TextView) list.getChildAt(0).findViewById(R.id.item_vhome_name)).getText().toString();

		list.getChildAt(0).performClick();
		idle();
		assertEquals(show, text(activity, R.id.fragment_vhomedetail_title));
		ListView episodes = loadedList(activity, R.id.fragment_vhomedetail_list);
		assertEquals(2, episodes.getAdapter().getCount());
		episodes.getChildAt(0).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("video").endsWith(".mp4"));

		activity.onBackPressed();
		idle();
		click(activity, R.id.fragment_home_live);
		assertEquals(Util.liveLink, shadowOf(activity).getNextStartedActivity().getStringExtra("video"));
	}

	@Test
	public void homeShowsRetryWhileBackendIsDown() throws Exception {
		backendDown();
		MainActivity activity = startMain();
		waitShown(activity.findViewById(R.id.fragment_home_connection_error_button));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_home_connection_error).getVisibility());

		backendBackUp();
		click(activity, R.id.fragment_home_connection_error_button);
		ListView list = loadedList(activity, R.id.fragment_home_list);
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_home_connection_error_button).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
	}
}
