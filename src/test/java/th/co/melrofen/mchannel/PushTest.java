package th.co.melrofen.mchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.Subscription;
import com.google.android.gms.iid.InstanceID;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {

	static ClientConfiguration http() {
		return new ClientConfiguration().withProtocol(Protocol.HTTP);
	}

	@Test
	public void applicationMakesTheAwsClientOnceAndRunsWithoutAws() {
		AWSMobileClient client = AWSMobileClient.defaultMobileClient();
		assertNotNull(client);
		AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.getApplication());
		assertSame(client, AWSMobileClient.defaultMobileClient());
		assertNotNull(startMain().findViewById(R.id.fragment_main_pager));
	}

	@Test
	public void identityComesFromCognitoAndErrorsReachTheHandler() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		IdentityManager identity = new IdentityManager(context, http());
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		IdentityManager.IdentityHandler handler = new IdentityManager.IdentityHandler() {
			public void handleIdentityID(String identityId) {
				answer.set(identityId);
			}

			public void handleError(Exception exception) {
				answer.set(exception);
			}
		};
		identity.getUserID(handler);
		waitUntil(() -> answer.get() != null);
		assertTrue(answer.get() instanceof String);
		assertEquals(answer.get(), identity.getCachedUserID());
		assertFalse(identity.areCredentialsExpired());

		// Without the cached identity the service is asked again, and it is out of reach.
		identity.getUnderlyingProvider().clear();
		backendDown();
		answer.set(null);
		new IdentityManager(context, http()).getUserID(handler);
		waitUntil(() -> answer.get() != null);
		assertTrue(answer.get() instanceof Exception);
	}

	@Test
	public void deviceTokenRegistersAnEndpointSubscribedToTheDefaultTopic() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		IdentityManager identity = new IdentityManager(context, http());
		final PushManager push = new AWSMobileClient.Builder(context).withIdentityManager(identity)
				.withClientConfiguration(http()).build().getPushManager();
		waitUntil(() -> push.getEndpointArn() != null);

		AmazonSNSClient sns = new AmazonSNSClient(identity.getCredentialsProvider(), http());
		sns.setRegion(Region.getRegion(AWSConfiguration.AMAZON_SNS_REGION));
		String token = InstanceID.getInstance(context).getToken(AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID, "GCM");
		assertEquals(push.getEndpointArn(), sns.createPlatformEndpoint(new CreatePlatformEndpointRequest()
				.withPlatformApplicationArn(AWSConfiguration.AMAZON_SNS_PLATFORM_APPLICATION_ARN).withToken(token)).getEndpointArn());
		boolean subscribed = false;
		for (Subscription subscription : sns.listSubscriptionsByTopic(AWSConfiguration.AMAZON_SNS_DEFAULT_TOPIC_ARN).getSubscriptions())
			subscribed |= subscription.getEndpoint().equals(push.getEndpointArn());
		assertTrue(subscribed);
	}

	@Test
	public void pushMessageNotifiesAndOpensTheNotificationList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildService(PushListenerService.class,
				new Intent().putExtra("from", "sender").putExtra("message", "New episode tonight")).startCommand(0, 1);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New episode tonight", shadowOf(notification).getContentText());

		notification.contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReceiveNotification.class.getName(), tap.getComponent().getClassName());
		ReceiveNotification receive = Robolectric.buildActivity(ReceiveNotification.class, tap).setup().get();
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splashActivity).getNextStartedActivity()).setup().get();
		idle();
		assertSame(activity.notificationFragment, activity.currentFragment);
		assertNotNull(loadedList(activity, R.id.fragment_notification_list));
		MainScreenTest.assertHighlighted(activity, 2);
		assertNotNull(receive);
	}
}
