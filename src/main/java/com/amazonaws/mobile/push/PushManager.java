/*
 * Subscribes this device to SNS topics. The constructor registers the object as an observer of the
 * token helper. Each token then creates a platform endpoint under the platform application and
 * subscribes that endpoint, with the application protocol, first to the default topic and then to
 * each extra topic. Only after all of that is the endpoint ARN published. The callback runs on the
 * helper's background thread, so the blocking SNS calls stay off the main thread, and the volatile
 * field makes the ARN visible to readers on other threads.
 */
package com.amazonaws.mobile.push;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;

/**
 * Registers the device with SNS once the token helper has the device's push token: it creates
 * the platform endpoint for the token and subscribes it to the default topic and the others.
 */
public class PushManager implements GCMTokenHelper.GCMTokenUpdateObserver {

    private static final String LOG_TAG = PushManager.class.getSimpleName();
    private static final String PROTOCOL_APPLICATION = "application";

    private final AmazonSNSClient sns;
    private final String platformApplicationArn;
    private final String defaultTopicArn;
    private final String[] topicArns;
    /**
     * Written only after every subscribe call returns, so a non-null value means all subscriptions
     * went through. If one call fails, the earlier subscriptions stay in place while this field
     * keeps its previous value.
     */
    private volatile String endpointArn;

    public PushManager(final Context context,
                       final GCMTokenHelper gcmTokenHelper,
                       final AWSCredentialsProvider credentialsProvider,
                       final String platformApplicationArn,
                       final ClientConfiguration clientConfiguration,
                       final String defaultTopicArn,
                       final String[] topicArns,
                       final Regions region) {
        this.platformApplicationArn = platformApplicationArn;
        this.defaultTopicArn = defaultTopicArn;
        this.topicArns = topicArns;
        // The region is set before the token can arrive, because the client is used only from
        // onGCMTokenUpdate.
        sns = new AmazonSNSClient(credentialsProvider, clientConfiguration);
        sns.setRegion(Region.getRegion(region));
        gcmTokenHelper.addTokenUpdateObserver(this);
    }

    @Override
    public void onGCMTokenUpdate(final String gcmToken) {
        try {
            final String arn = sns.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(platformApplicationArn)
                    .withToken(gcmToken)).getEndpointArn();
            sns.subscribe(new SubscribeRequest(defaultTopicArn, PROTOCOL_APPLICATION, arn));
            // An empty array leaves only the default subscription. A null array throws here, after
            // the default subscription, and the catch below stops endpointArn from being set.
            for (final String topicArn : topicArns) {
                sns.subscribe(new SubscribeRequest(topicArn, PROTOCOL_APPLICATION, arn));
            }
            endpointArn = arn;
            Log.d(LOG_TAG, "Registered for push notifications: " + arn);
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Unable to register for push notifications.", e);
        }
    }

    /**
     * The device's SNS endpoint, or null until it is registered and subscribed.
     */
    public String getEndpointArn() {
        return endpointArn;
    }
}
