/*
 * Builds and holds one process-wide client that gives out the identity manager and push manager.
 * initializeMobileClientIfNecessary creates a ClientConfiguration carrying the MobileHub user
 * agent, an IdentityManager that uses it, and then the client through the Builder, and stores the
 * result in a static field. The constructor wires a GCM token helper and a PushManager from the
 * identity manager's credentials provider and the SNS settings in AWSConfiguration.
 * defaultMobileClient() returns null until initialization or setDefaultMobileClient has run.
 */
package com.amazonaws.mobile;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobile.push.GCMTokenHelper;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.regions.Regions;

public class AWSMobileClient {

    private static final String LOG_TAG = AWSMobileClient.class.getSimpleName();
    /**
     * Null until set; setDefaultMobileClient replaces any existing value without a check.
     */
    private static AWSMobileClient instance;
    private final Context context;

    private ClientConfiguration clientConfiguration;

    private IdentityManager identityManager;

    private PushManager pushManager;
    private GCMTokenHelper gcmTokenHelper;

    public static void setDefaultMobileClient(final AWSMobileClient awsMobileClient) {
        instance = awsMobileClient;
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public static class Builder {
        private Context applicationContext;

        private IdentityManager identityManager;
        private ClientConfiguration clientConfiguration;

        private String cognitoIdentityPoolID;
        private Regions cognitoRegion;

        /**
         * Keeps the application context rather than the context passed in, so the long-lived
         * client is tied to the process and not to a single screen.
         */
        public Builder(Context context) {
            this.applicationContext = context.getApplicationContext();
        }

        public Builder withCognitoIdentityPoolID(final String cognitoIdentityPoolID) {
            this.cognitoIdentityPoolID = cognitoIdentityPoolID;
            return this;
        }
        public Builder withCognitoRegion(final Regions cognitoRegion) {
            this.cognitoRegion = cognitoRegion;
            return this;
        }
        public Builder withIdentityManager(final IdentityManager identityManager) {
            this.identityManager = identityManager;
            return this;
        }
        public Builder withClientConfiguration(final ClientConfiguration clientConfiguration) {
            this.clientConfiguration = clientConfiguration;
            return this;
        }
        /**
         * The identity manager must have been set, because the constructor calls
         * getCredentialsProvider on it; a builder without one fails with a NullPointerException.
         */
        public AWSMobileClient build() {
            return new AWSMobileClient(applicationContext,
                    cognitoIdentityPoolID, cognitoRegion,
                    identityManager,
                    clientConfiguration);
        }
    }

    private AWSMobileClient(final Context context,
                            final String cognitoIdentityPoolID, final Regions cognitoRegion,
                            IdentityManager identityManagerParam,
                            ClientConfiguration clientConfigurationParam) {
        this.context = context;

        identityManager = identityManagerParam;
        clientConfiguration = clientConfigurationParam;

        // The helper is created first because PushManager takes it as an argument; init() runs
        // only after the PushManager has been built with this helper.
        gcmTokenHelper = new GCMTokenHelper(context,
                AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID);
        // PushManager receives the holder returned by getCredentialsProvider, which delegates to
        // the Cognito provider, along with the shared client configuration.
        pushManager = new PushManager(context,
                gcmTokenHelper,
                identityManager.getCredentialsProvider(),
                AWSConfiguration.AMAZON_SNS_PLATFORM_APPLICATION_ARN,
                clientConfiguration,
                AWSConfiguration.AMAZON_SNS_DEFAULT_TOPIC_ARN,
                AWSConfiguration.AMAZON_SNS_TOPIC_ARNS,
                AWSConfiguration.AMAZON_SNS_REGION);
        gcmTokenHelper.init();
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public static void initializeMobileClientIfNecessary (final Context context) {
        if (AWSMobileClient.defaultMobileClient() == null) {
            Log.d(LOG_TAG, "Initializing AWS Mobile Client...");

            // The same ClientConfiguration instance goes to both IdentityManager and the client,
            // so Cognito and SNS calls send the same user agent.
            final ClientConfiguration clientConfiguration =
                    new ClientConfiguration()
                            .withUserAgent(AWSConfiguration.AWS_MOBILEHUB_USER_AGENT);

            final IdentityManager identityManager =
                    new IdentityManager(context, clientConfiguration);

            final AWSMobileClient awsMobileClient =
                    new AWSMobileClient.Builder(context)
                            .withCognitoRegion(AWSConfiguration.AMAZON_COGNITO_REGION)
                            .withCognitoIdentityPoolID(AWSConfiguration.AMAZON_COGNITO_IDENTITY_POOL_ID)
                            .withIdentityManager(identityManager)
                            .withClientConfiguration(clientConfiguration)
                            .build();
            AWSMobileClient.setDefaultMobileClient(awsMobileClient);
        }
        // Logged on both paths, including when a client already existed and nothing was built.
        Log.d(LOG_TAG, "AWS Mobile Client is OK");
    }
}
