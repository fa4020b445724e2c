/*
 * Sets Util.startByNotification to true, then starts SplashActivity; the flag is set first so that
 * it is already true when the splash screen starts.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import th.co.melrofen.mchannel.tool.Util;

public class ReceiveNotification extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Util.startByNotification = true;
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		// Started from the application context, outside this activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
