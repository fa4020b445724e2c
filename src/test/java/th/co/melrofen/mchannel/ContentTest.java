package th.co.melrofen.mchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppHarness {

	static void waitImage(final ImageView image) throws Exception {
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
	}

	@Test
	public void newsListOpensDetailWithMovingCarousel() throws Exception {
		MainActivity activity = startMain();
		click(activity, R.id.fragment_main_pagebar_news);
		ListView list = loadedList(activity, R.id.fragment_news_list);
		View row = list.getChildAt(0);
		String title = ((TextView) row.findViewById(R.id.item_default_title)).getText().toString();
		assertTrue(((TextView) row.findViewById(R.id.item_default_date)).getText().length() > 0);
		assertTrue(((TextView) row.findViewById(R.id.item_default_detail)).getText().length() > 0);
		waitImage((ImageView) row.findViewById(R.id.item_default_image));

		row.performClick();
		idle();
		assertEquals(title, text(activity, R.id.fragment_newsdetail_name));
		assertTrue(text(activity, R.id.fragment_newsdetail_date).length() > 0);
		assertTrue(text(activity, R.id.fragment_newsdetail_detail).length() > 0);
		ViewPager carousel = (ViewPager) activity.findViewById(R.id.fragment_newsdetail_pagebar);
		assertTrue(carousel.getAdapter().getCount() >= 2);
		assertEquals(0, carousel.getCurrentItem());
		waitImage((ImageView) carousel.getChildAt(0).findViewById(R.id.item_newsdetail_image));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(4200);
		idle();
		assertEquals(1, carousel.getCurrentItem());

		activity.onBackPressed();
		idle();
		assertEquals(null, activity.findViewById(R.id.fragment_newsdetail_pagebar));
	}

	@Test
	public void scheduleShowsItsImage() throws Exception {
		MainActivity activity = startMain();
		click(activity, R.id.fragment_main_pagebar_schedule);
		final WebView web = (WebView) activity.findViewById(R.id.fragment_schedule_webview);
		waitShown(web);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src=\"http://rest.app-backend.example:1204/media/"));
	}

	@Test
	public void notificationListOpensDetailWithImage() throws Exception {
		MainActivity activity = startMain();
		activity.jumpFragment(activity.notificationFragment, false);
		idle();
		ListView list = loadedList(activity, R.id.fragment_notification_list);
		String title = ((TextView) list.getChildAt(1).findViewById(R.id.item_default_title)).getText().toString();
		list.getChildAt(1).performClick();
		idle();
		assertEquals(title, text(activity, R.id.fragment_notificationdetail_name));
		waitImage((ImageView) activity.findViewById(R.id.fragment_notificationdetail_image));
	}

	@Test
	public void adsPageShowsEveryAdImageAfterLeavingWhileLoading() throws Exception {
		MainActivity activity = startMain();
		click(activity, R.id.fragment_main_ads);
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		AdsActivity ads = controller.pause().stop().start().resume().get();
		requests.runAll();
		final WebView web = (WebView) ads.findViewById(R.id.activity_ads_webview);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertEquals(2, html.split("<img ").length - 1);
	}

	@Test
	public void listsShowRetryWhileBackendIsDownAndLoadAfter() throws Exception {
		backendDown();
		MainActivity activity = startMain();
		activity.jumpFragment(activity.notificationFragment, false);
		idle();
		waitShown(activity.findViewById(R.id.fragment_notification_connection_error_button));
		backendBackUp();
		click(activity, R.id.fragment_notification_connection_error_button);
		assertNotNull(loadedList(activity, R.id.fragment_notification_list));

		backendDown();
		activity.jumpFragment(activity.mainFragment, false);
		idle();
		waitShown(activity.findViewById(R.id.fragment_news_connection_error_button));
		waitShown(activity.findViewById(R.id.fragment_schedule_connection_error_button));
		AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
		waitShown(ads.findViewById(R.id.fragment_ads_connection_error_button));

		backendBackUp();
		click(activity, R.id.fragment_news_connection_error_button);
		assertNotNull(loadedList(activity, R.id.fragment_news_list));
		click(activity, R.id.fragment_schedule_connection_error_button);
		waitShown(activity.findViewById(R.id.fragment_schedule_webview));
		ads.findViewById(R.id.fragment_ads_connection_error_button).performClick();
		final WebView web = (WebView) ads.findViewById(R.id.activity_ads_webview);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
	}
}
