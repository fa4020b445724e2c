/*
 * Sets up the shared AWS mobile client once when the process starts, before any activity is
 * created.
 */
package th.co.melrofen.mchannel;

import android.support.multidex.MultiDexApplication;

import com.amazonaws.mobile.AWSMobileClient;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
    }
}
