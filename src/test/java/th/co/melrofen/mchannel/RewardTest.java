/*
 * Robolectric tests of the reward tab, built on AppHarness. Each test signs a user in, opens
 * MainActivity on the reward tab and picks a reward from its list by type: 0 is the shake draw, 1
 * the photo and 2 the quiz. It then drives that reward and checks the views or the toast it shows.
 * rewardTab and open are shared by all tests, and open only finds a reward once the list has
 * loaded, which needs a signed-in user with a number. The photo and quiz tests also check that a
 * reward counts once: after a success, trying it again ends in the reward_already toast.
 */
package th.co.melrofen.mchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RewardTest extends AppHarness {

	/** The reward tab, with the list loaded when the user has a number. */
	static MainActivity rewardTab() throws Exception {
		MainActivity activity = startMain();
		click(activity, R.id.fragment_main_pagebar_reward);
		return activity;
	}

	/** Opens the reward of the given type from the list. */
	static void open(MainActivity activity, int type) throws Exception {
		ListView list = loadedList(activity, R.id.fragment_reward_list);
		// Walks the adapter positions in order and opens the first item whose type matches.
		// getView with a null convert view builds a fresh row, whose click does the opening, and
		// idle() runs before the caller looks up the reward's views.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((th.co.melrofen.mchannel.model.RewardItem) list.getAdapter().getItem(i)).getType() == type) {
				list.getAdapter().getView(i, null, list).performClick();
				idle();
				return;
			}
		}
		// Reaching the end means no listed reward has the type, so the test fails at the open call
		// itself rather than later on a missing view.
		throw new AssertionError("no reward of type " + type);
	}

	@Test
	public void rewardTabAsksToSignInThenForANumberThenLists() throws Exception {
		// Signed out, the tab shows the sign-in title, and its button opens PortalFragment. Back
		// must return to the main fragment, not leave the activity.
		MainActivity activity = rewardTab();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_reward_signin_title).getVisibility());
		click(activity, R.id.fragment_reward_signin);
		assertTrue(activity.currentFragment instanceof PortalFragment);
		MainScreenTest.assertHighlighted(activity, 1);
		activity.onBackPressed();
		idle();
		assertSame(activity.mainFragment, activity.currentFragment);

		// Signed in without a number, the tab asks for one instead, hides the sign-in button and
		// sends the user to the profile editor.
		signIn("nophone@example.com");
		activity = rewardTab();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_reward_phone_title).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_reward_signin).getVisibility());
		click(activity, R.id.fragment_reward_phone);
		assertSame(activity.profileEditFragment, activity.currentFragment);

		// Only a user with a number gets the list, here three rewards, with the empty view gone.
		signIn(newUser("0812345678"));
		activity = rewardTab();
		assertEquals(3, loadedList(activity, R.id.fragment_reward_list).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_reward_empty).getVisibility());
	}

	@Test
	public void shakeDrawsANumberUnlessFrozen() throws Exception {
		signIn(newUser("0812345678"));
		// Built with its own controller rather than through rewardTab, so the test can later
		// pause, stop, start and resume this same activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		click(activity, R.id.fragment_main_pagebar_reward);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// shake looks up the default accelerometer, so one is added to the shadow SensorManager
		// before the shake reward opens.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		open(activity, 0);
		TextView number = (TextView) activity.findViewById(R.id.fragment_rewardshake_random);
		// Clearing the text lets the test tell whether a sample wrote to it.
		number.setText("");
		// A sample summing to 9.8 (0 + 0 + 9.8) leaves the text empty. The next, at 100 + 0 + 9.8
		// = 109.8, draws a three-digit number and vibrates for 300 ms.
		shake(activity, 0);
		assertEquals("", number.getText().toString());
		shake(activity, 100);
		assertTrue(number.getText().toString().matches("\\d{3}"));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		((CheckBox) activity.findViewById(R.id.fragment_rewardshake_frezze)).setChecked(true);
		number.setText("frozen");
		shake(activity, 0);
		assertEquals("frozen", number.getText().toString());

		((CheckBox) activity.findViewById(R.id.fragment_rewardshake_frezze)).setChecked(false);
		// While stopped, a still sample followed by a jump leaves the text unchanged. After start
		// and resume, the same pair draws again, so sampling follows the activity's lifecycle.
		controller.pause().stop();
		shake(activity, 0);
		shake(activity, 100);
		assertEquals("frozen", number.getText().toString());
		controller.start().resume();
		shake(activity, 0);
		shake(activity, 100);
		assertTrue(number.getText().toString().matches("\\d{3}"));
	}

	/** One accelerometer sample 150 ms after the last, the axes summing to 9.8 plus the jump. */
	static void shake(Activity activity, float jump) throws InterruptedException {
		// Both the looper's clock and real time move on by 150 ms, so the gap before the sample
		// holds on either clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		Thread.sleep(150);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The values are x, y and z, with the jump on x and gravity on z, so shake(100) gives a
		// sum of 109.8.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {jump, 0, 9.8f}).build());
	}

	@Test
	public void photoIsUploadedOnceAndCameraCancelLetsTryAgain() throws Exception {
		signIn(newUser("0812345678"));
		MainActivity activity = rewardTab();
		open(activity, 1);
		View takePhoto = activity.findViewById(R.id.fragment_rewardpicture_takephoto);
		takePhoto.performClick();
		// The click must have started ACTION_IMAGE_CAPTURE for a result. The button stays disabled
		// while that request is open, and a cancelled answer enables it again so the user can
		// retry.
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertTrue(!takePhoto.isEnabled());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertTrue(takePhoto.isEnabled());

		// The second try answers with a picture. The upload succeeds and the photo screen is left,
		// so its button is no longer in the activity.
		takePhoto.performClick();
		photo(activity);
		waitToast(activity.getString(R.string.reward_success));
		waitUntil(() -> activity.findViewById(R.id.fragment_rewardpicture_takephoto) == null);

		// Reopening the same reward and sending another picture gives reward_already instead of
		// reward_success.
		open(activity, 1);
		activity.findViewById(R.id.fragment_rewardpicture_takephoto).performClick();
		photo(activity);
		waitToast(activity.getString(R.string.reward_already));
	}

	static void photo(MainActivity activity) {
		// Answers the latest camera request with RESULT_OK and an 8x8 ARGB bitmap under "data",
		// the extra in which ACTION_IMAGE_CAPTURE returns its thumbnail. It needs a prior
		// startActivityForResult, since with none there is no intent to read.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	@Test
	public void quizNeedsAChoiceAndIsPlayedOnce() throws Exception {
		signIn(newUser("0812345678"));
		MainActivity activity = rewardTab();
		open(activity, 2);
		RadioGroup choices = (RadioGroup) activity.findViewById(R.id.fragment_rewardquestion_radiogroup);
		// The quiz served has three choices, and the first reads "Sunday".
		assertEquals(3, choices.getChildCount());
		assertEquals("Sunday", ((RadioButton) choices.getChildAt(0)).getText().toString());
		assertNotNull(text(activity, R.id.fragment_rewardquestion_question));

		// Sending with nothing checked gives reward_error_checked, and the test then checks a
		// choice in the same group and sends again.
		click(activity, R.id.fragment_rewardquestion_send);
		waitToast(activity.getString(R.string.reward_error_checked));
		((RadioButton) choices.getChildAt(1)).setChecked(true);
		click(activity, R.id.fragment_rewardquestion_send);
		waitToast(activity.getString(R.string.reward_success));
		waitUntil(() -> activity.findViewById(R.id.fragment_rewardquestion_send) == null);

		open(activity, 2);
		// The group is looked up again after reopening, not reused from the first round.
		choices = (RadioGroup) activity.findViewById(R.id.fragment_rewardquestion_radiogroup);
		((RadioButton) choices.getChildAt(0)).setChecked(true);
		click(activity, R.id.fragment_rewardquestion_send);
		// Even with a different choice, a second play gives reward_already.
		waitToast(activity.getString(R.string.reward_already));
	}
}
