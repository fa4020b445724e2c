/*
 * Fetches the device's instance ID token for the stored sender ID on a new background thread, then
 * hands it to every registered observer on that same thread. Observers must be added before init
 * runs, or they miss the single delivery. Because the list is copy-on-write, adding an observer
 * while the loop runs throws no ConcurrentModificationException. A failed fetch is only logged, so
 * observers then hear nothing.
 */
package com.amazonaws.mobile.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Obtains this device's push token for the GCM sender and tells the observers, such as
 * PushManager, when it has it.
 */
public class GCMTokenHelper {

    private static final String LOG_TAG = GCMTokenHelper.class.getSimpleName();
    private static final String INSTANCE_ID_SCOPE = "GCM";

    public interface GCMTokenUpdateObserver {
        void onGCMTokenUpdate(String gcmToken);
    }

    private final Context context;
    private final String gcmSenderID;
    /**
     * The loop in init walks a snapshot, so an observer added during delivery is not called for
     * that token.
     */
    private final List<GCMTokenUpdateObserver> observers = new CopyOnWriteArrayList<GCMTokenUpdateObserver>();

    public GCMTokenHelper(final Context context, final String gcmSenderID) {
        this.context = context;
        this.gcmSenderID = gcmSenderID;
    }

    public void addTokenUpdateObserver(final GCMTokenUpdateObserver observer) {
        observers.add(observer);
    }

    /**
     * Asks for the token on a background thread, because the token service may block.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String gcmToken = InstanceID.getInstance(context).getToken(gcmSenderID, INSTANCE_ID_SCOPE);
                    Log.d(LOG_TAG, "GCM token: " + gcmToken);
                    for (final GCMTokenUpdateObserver observer : observers) {
                        observer.onGCMTokenUpdate(gcmToken);
                    }
                } catch (final Exception e) {
                    // Any exception ends delivery, including one thrown by an observer, so
                    // observers later in the list are not called for this token.
                    Log.e(LOG_TAG, "Unable to get the GCM token.", e);
                }
            }
        }).start();
    }
}
