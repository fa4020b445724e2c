/*
 * Holds app-wide static state (user details, login flags, backend addresses) and small helpers for
 * logging, date formatting and toasts, shared by all callers through static fields. Log output
 * uses the WTF level, tagged with the calling class and line.
 */
package th.co.melrofen.mchannel.tool;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

public class Util {
	public static String name;
	public static String number;
	public static String id;
	public static String username;
	public static final String url = "http://rest.app-backend.example:1204/";
	public static final String liveLink = "http://www.app-backend.example:1935/live/my_stream.sdp/playlist.m3u8";
	public static final float ratio = 0.75f;
	private static Toast toast;
	public static float shakeThreshold = 3000;

	public static boolean loginStatus = false;
    public static boolean loginIsRedirecting = false;
	
	public static boolean startByNotification = false;
	
	public static void log(String message) {
		Log.wtf(tag(), message);
	}

	public static void log(Object message) {
		// The message must be non-null, since toString is called on it directly.
		Log.wtf(tag(), message.toString());
	}

	public static void info(String message)	{
	}
	
	public static String prettyDate(long time) {
		Date date = new Date(time);
		// DateFormat.format returns a CharSequence, hence the cast to String.
		return (String) DateFormat.format("dd/MM/yyyyy", date);
	}
	public static void toast(Context c, String message){
		// Cancelling the previous toast makes rapid calls replace the message rather than queue
		// behind it.
		if(toast!=null){	toast.cancel();	}
		toast = Toast.makeText(c, message, Toast.LENGTH_SHORT);		toast.show();
	}
	
	// Builds a log tag from the first caller outside this class and java.lang.Thread
	private static String tag() {
		StackTraceElement[] e = Thread.currentThread().getStackTrace();
		for (int i = 1; i < e.length; i++) {
			StackTraceElement s = e[i];
			if (!s.getClassName().equals(Util.class.getName()) && !(s.getClassName().indexOf("java.lang.Thread") == 0)) {
				return s.getClassName() + ":line" + s.getLineNumber();
			}
		}
		return "TAG";
	}
}
