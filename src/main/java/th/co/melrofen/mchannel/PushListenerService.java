/*
 * Turns each incoming GCM message into a system notification whose text is the message's "message"
 * extra. Every notification uses the same ID, so a new message replaces the one still shown
 * instead of stacking.
 */
package th.co.melrofen.mchannel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Posts each push message as a notification; tapping it opens the app on the notification list
 * through ReceiveNotification.
 */
public class PushListenerService extends GcmListenerService {

	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its extras
		// are updated; this intent carries no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, ReceiveNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// A message without a "message" extra gives a null content text, so only the title shows.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(data.getString("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
