package th.co.melrofen.mchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import th.co.melrofen.mchannel.tool.Util;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

	static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	static String menuEntry(MainActivity activity, int i) {
		ListView menu = (ListView) activity.findViewById(R.id.fragment_menu_list);
		return ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.item_menu_name)).getText().toString();
	}

	static MainActivity openSignIn() {
		MainActivity activity = startMain();
		activity.jumpFragment(activity.portalFragment, false);
		idle();
		click(activity, R.id.fragment_portal_signin);
		return activity;
	}

	@Test
	public void signInWithPasswordShowsMainScreenAndProfileEntry() throws Exception {
		MainActivity activity = openSignIn();
		type(activity, R.id.fragment_signin_username, "demo@example.com");
		type(activity, R.id.fragment_signin_password, "secret1");
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			byte[] page = "<html>Bad Gateway</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
		click(activity, R.id.fragment_signin_signin);
		waitUntil(() -> activity.findViewById(R.id.fragment_signin_signin).isEnabled());
		gateway.stop(0);
		backendBackUp();
		assertFalse(Util.loginStatus);

		type(activity, R.id.fragment_signin_password, "wrong");
		click(activity, R.id.fragment_signin_signin);
		waitToast(activity.getString(R.string.login_failed));
		waitUntil(() -> activity.findViewById(R.id.fragment_signin_signin).isEnabled());
		assertTrue(activity.findViewById(R.id.fragment_signin_username).isEnabled());

		type(activity, R.id.fragment_signin_password, "secret1");
		click(activity, R.id.fragment_signin_signin);
		waitUntil(() -> activity.currentFragment == activity.mainFragment && activity.findViewById(R.id.fragment_signin_signin) == null);
		assertTrue(Util.loginStatus);
		assertEquals("0812345678", Util.number);
		assertEquals(activity.getString(R.string.title_profile), menuEntry(activity, 1));
	}

	@Test
	public void facebookSignInSendsTheTokenToTheBackend() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		activity.jumpFragment(activity.portalFragment, false);
		idle();
		click(activity, R.id.fragment_portal_signin);
		click(activity, R.id.fragment_signin_facebook);
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginFacebookActivity.class.getName(), start.getComponent().getClassName());

		facebook(start, "fb-token-unknown");
		waitToast(activity.getString(R.string.login_failed));
		assertFalse(Util.loginStatus);

		LoginFacebookActivity cancelled = Robolectric.buildActivity(LoginFacebookActivity.class, start).setup().get();
		Intent ask = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		shadowOf(cancelled).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		main.pause();
		facebook(start, "fb-token-demo");
		assertTrue(Util.loginStatus);
		assertEquals("demo@example.com", Util.username);
		main.resume();
		idle();
		assertFalse(Util.loginIsRedirecting);
		assertSame(activity.mainFragment, activity.currentFragment);
		assertNull(activity.findViewById(R.id.fragment_signin_facebook));
		assertEquals(activity.getString(R.string.title_profile), menuEntry(activity, 1));
		MainScreenTest.assertHighlighted(activity, 0);
	}

	/** Starts the Facebook sign-in and answers its sign-in screen with the token. */
	static LoginFacebookActivity facebook(Intent start, String token) throws Exception {
		LoginFacebookActivity login = Robolectric.buildActivity(LoginFacebookActivity.class, start).setup().get();
		Intent ask = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(login).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, token));
		waitUntil(() -> login.isFinishing());
		return login;
	}

	@Test
	public void registerChecksEachRuleThenCreatesTheUser() throws Exception {
		MainActivity activity = startMain();
		activity.jumpFragment(activity.portalFragment, false);
		idle();
		click(activity, R.id.fragment_portal_register);
		String username = "r" + System.nanoTime() + "@example.com";
		String[][] cases = {
				{"", username, "0811111111", "secret1", "secret1", activity.getString(R.string.register_error_fill)},
				{"Reg", "not-an-email", "0811111111", "secret1", "secret1", activity.getString(R.string.register_error_email)},
				{"Reg", username, "081111111", "secret1", "secret1", activity.getString(R.string.register_error_number)},
				{"Reg", username, "0811111111", "secret1", "secret2", activity.getString(R.string.register_error_password)},
				{"Reg", username, "0811111111", "short", "short", activity.getString(R.string.register_error_weak)},
				{"Reg", "demo@example.com", "0811111111", "secret1", "secret1", activity.getString(R.string.register_failed)},
				{"Reg", username, "0811111111", "secret1", "secret1", activity.getString(R.string.register_success)}};
		for (String[] c : cases) {
			type(activity, R.id.fragment_register_name, c[0]);
			type(activity, R.id.fragment_register_username, c[1]);
			type(activity, R.id.fragment_register_number, c[2]);
			type(activity, R.id.fragment_signin_password, c[3]);
			type(activity, R.id.fragment_signin_password_confirm, c[4]);
			click(activity, R.id.fragment_register_send);
			waitToast(c[5]);
		}
		waitUntil(() -> activity.findViewById(R.id.fragment_register_send) == null);
		assertSame(activity.portalFragment, activity.currentFragment);

		click(activity, R.id.fragment_portal_signin);
		type(activity, R.id.fragment_signin_username, username);
		type(activity, R.id.fragment_signin_password, "secret1");
		click(activity, R.id.fragment_signin_signin);
		waitUntil(() -> Util.loginStatus && "Reg".equals(Util.name));
	}

	@Test
	public void forgotPasswordAnswersForEachKindOfEmail() throws Exception {
		ActivityController<ForgotActivity> controller = Robolectric.buildActivity(ForgotActivity.class).setup();
		ForgotActivity forgot = controller.get();
		String[][] cases = {
				{"not an email", forgot.getString(R.string.forgot_error_email)},
				{"nobody@example.com", forgot.getString(R.string.forgot_error)},
				{"demo@example.com", forgot.getString(R.string.forgot_success)}};
		for (String[] c : cases) {
			assertFalse(forgot.isFinishing());
			type(forgot, R.id.activity_forgot_username, c[0]);
			forgot.findViewById(R.id.activity_forgot_send).performClick();
			controller.pause().stop().start().resume();
			waitToast(c[1]);
		}
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void profileEditSavesAndSignOutReturnsToMainScreen() throws Exception {
		String username = newUser("0822222222");
		signIn(username);
		MainActivity activity = startMain();
		activity.jumpFragment(activity.profileFragment, false);
		idle();
		assertEquals(username, text(activity, R.id.fragment_profile_username));
		click(activity, R.id.fragment_profile_edit);

		String[][] cases = {
				{"", "0833333333", activity.getString(R.string.register_error_fill)},
				{"New Name", "12345", activity.getString(R.string.register_error_number)},
				{"New Name", "0833333333", activity.getString(R.string.profile_saved)}};
		for (String[] c : cases) {
			type(activity, R.id.fragment_profileedit_name, c[0]);
			type(activity, R.id.fragment_profileedit_number, c[1]);
			click(activity, R.id.fragment_profileedit_save);
			waitToast(c[2]);
		}
		waitUntil(() -> activity.findViewById(R.id.fragment_profileedit_save) == null);
		assertEquals("New Name", text(activity, R.id.fragment_profile_name));
		assertEquals("0833333333", text(activity, R.id.fragment_profile_number));

		click(activity, R.id.fragment_profile_signout);
		assertFalse(Util.loginStatus);
		assertSame(activity.mainFragment, activity.currentFragment);
		assertNull(activity.findViewById(R.id.fragment_profile_signout));
		assertEquals(activity.getString(R.string.title_signin), menuEntry(activity, 1));
	}
}
