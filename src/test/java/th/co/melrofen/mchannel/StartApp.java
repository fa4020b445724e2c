/*
 * Sets up SplashActivity, lets two seconds of main-looper time pass, builds MainActivity from the
 * intent the splash started, waits for the home tab to load or show its connection error, then
 * walks the view tree from android.R.id.content and appends each shown non-empty text.
 */
package th.co.melrofen.mchannel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its users do, here in Robolectric: the launcher's SplashActivity, then the
 * MainActivity it opens, whose home tab loads from the backend stand-in. Prints what the screen
 * shows, on a phone-sized screen. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash's next started activity is read only after these two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		final ListView home = (ListView) main.findViewById(R.id.fragment_home_list);
		// Either an adapter on the home list or a shown connection error ends the wait, so the
		// print covers both outcomes.
		AppHarness.waitUntil(() -> home.getAdapter() != null || main.findViewById(R.id.fragment_home_connection_error).isShown());

		StringBuilder screen = new StringBuilder("\n=== " + main.getClass().getSimpleName() + " ===\n");
		// The pager's first child is taken as the home page.
		View page = ((ViewPager) main.findViewById(R.id.fragment_main_pager)).getChildAt(0);
		print(main.findViewById(android.R.id.content), screen, page);
		System.out.println(screen);
	}

	/** Every shown text outside the pager's other pages, one line each. */
	private static void print(View view, StringBuilder screen, View homePage) {
		// Hidden views are skipped, and so is every pager child but the home page, because
		// ViewPager keeps neighbouring pages as children and their texts would otherwise be
		// printed too.
		if (!view.isShown() || (view.getParent() instanceof ViewPager && view != homePage))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			screen.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), screen, homePage);
	}
}
