package th.co.melrofen.mchannel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import th.co.melrofen.mchannel.tool.ConnectionHandler;
import th.co.melrofen.mchannel.tool.Util;

/**
 * Shared steps: the app's state is reset before each test, and the backend stand-in (started by
 * Maven, reached through the http.proxyPort setting) is switched off by pointing at a closed port.
 */
public abstract class AppHarness {

	private static final String PROXY_PORT = System.getProperty("http.proxyPort");

	@Before
	public void resetApp() {
		Util.loginStatus = false;
		Util.loginIsRedirecting = false;
		Util.startByNotification = false;
		Util.name = Util.username = Util.number = null;
	}

	@After
	public void backendBackUp() {
		System.setProperty("http.proxyPort", PROXY_PORT);
	}

	static void backendDown() {
		System.setProperty("http.proxyPort", "1");
	}

	static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, while background calls finish. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitShown(final View view) throws Exception {
		waitUntil(() -> view.getVisibility() == View.VISIBLE);
	}

	static void waitToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ListView loadedList(MainActivity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	static String text(MainActivity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Registers a new user with the backend and returns its username; the password is secret1. */
	static String newUser(String number) throws Exception {
		String username = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		JSONObject user = new JSONObject().put("name", "Test User").put("username", username)
				.put("password", "secret1").put("number", number);
		ConnectionHandler.makeRequest("user/signup", new JSONObject().put("_method", "POST").put("user", user).toString());
		return username;
	}

	/** Signs in as SignInFragment does: the session cookie and the user kept in Util. */
	static void signIn(String username) throws Exception {
		JSONObject user = new JSONObject(ConnectionHandler.makeRequest("user/mobilelogin",
				new JSONObject().put("_method", "POST").put("username", username).put("password", "secret1").toString()));
		Util.loginStatus = true;
		Util.name = user.getString("name");
		Util.username = user.getString("username");
		Util.number = user.getString("number");
	}
}
