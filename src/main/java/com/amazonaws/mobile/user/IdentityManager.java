/*
 * Wraps a Cognito caching credentials provider in a holder that implements AWSCredentialsProvider,
 * so callers keep one provider object that delegates to the Cognito provider. The constructor
 * creates the holder, builds the Cognito provider from the pool ID and region in AWSConfiguration
 * with the caller's client configuration, stores it in the holder, and then starts a background
 * identity fetch with no handler. areCredentialsExpired checks the session expiry against the
 * local clock, corrected by the SDK's time offset. getUserID fetches credentials on a new thread
 * and passes either the identity ID or the error to an optional handler.
 */
package com.amazonaws.mobile.user;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSConfiguration;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IdentityManager {

    static final String LOG_TAG = IdentityManager.class.getSimpleName();

    /**
     * The object returned by getCredentialsProvider; AWSMobileClient passes it to PushManager.
     */
    final AWSCredentialsProviderHolder credentialsProviderHolder;
    private final Context appContext;
    private final ClientConfiguration clientConfiguration;
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    @SuppressWarnings("unused")
    public interface IdentityHandler {
        void handleIdentityID(final String identityId);
        void handleError(final Exception exception);
    }

    /**
     * Every call is forwarded to underlyingProvider. The constructor sets that provider before it
     * returns, so the delegating methods have a target once construction has finished.
     */
    class AWSCredentialsProviderHolder implements AWSCredentialsProvider {
        private CognitoCachingCredentialsProvider underlyingProvider;

        private AWSCredentialsProviderHolder() {
        }

        /**
         * Returns the credentials of the underlying provider.
         * @return AWSCredentials contains the underlying credentials
         */
        @Override
        public AWSCredentials getCredentials() {
            return underlyingProvider.getCredentials();
        }

        @Override
        public void refresh() {
            underlyingProvider.refresh();
        }

        public CognitoCachingCredentialsProvider getUnderlyingProvider() {
            return underlyingProvider;
        }

        public void setUnderlyingProvider(CognitoCachingCredentialsProvider underlyingProvider) {
            this.underlyingProvider = underlyingProvider;
        }
    }

    private void setCredentialsProvider(final Context appContext, final CognitoCachingCredentialsProvider credentialsProvider) {
        credentialsProviderHolder.setUnderlyingProvider(credentialsProvider);
    }

    private void initializeCognito(final Context appContext,
                                   ClientConfiguration clientConf) {
        final CognitoCachingCredentialsProvider credentialsProvider;

        credentialsProvider = new CognitoCachingCredentialsProvider(
            appContext,
            AWSConfiguration.AMAZON_COGNITO_IDENTITY_POOL_ID,
            AWSConfiguration.AMAZON_COGNITO_REGION,
            clientConf
        );

        setCredentialsProvider(appContext, credentialsProvider);
    }

    public IdentityManager(final Context context, final ClientConfiguration clientConf) {
        Log.d(LOG_TAG, "IdentityManager init");
        appContext = context;
        clientConfiguration = clientConf;
        // The holder has to exist before initializeCognito, which stores the new provider in it.
        credentialsProviderHolder = new AWSCredentialsProviderHolder();
        initializeCognito(appContext, clientConfiguration);
        // Starts a fetch that only logs its outcome, because there is no handler to receive it.
        getUserID(null);
    }

    /**
     * Returns true when no session expiry is known. Otherwise the method subtracts the SDK offset,
     * converted from seconds to milliseconds, from the local time. For example, with an expiry of
     * 1,000,000 ms, a local time of 1,003,000 ms and an offset of 5 s, the corrected time is
     * 998,000 ms; 2,000 ms remain, so the result is false. Exactly 0 ms remaining still counts as
     * not expired.
     */
    public boolean areCredentialsExpired() {
        final Date expirationDate = credentialsProviderHolder.getUnderlyingProvider().getSessionCredentitalsExpiration();
        boolean expired = true;
        if (expirationDate == null) {
            Log.d(LOG_TAG, "Credentials are EXPIRED.");
        } else {
            // Take the SDK's clock offset into account when checking expiration.
            long offset = SDKGlobalConfiguration.getGlobalTimeOffset() * 1000;
            long currentTime = System.currentTimeMillis() - offset;

            long timeRemaining = expirationDate.getTime() - currentTime;
            expired = (timeRemaining >= 0) ? false : true;
            Log.d(LOG_TAG, "Credentials are " + (expired ? "EXPIRED." : "OK"));
        }
        return expired;
    }

    public com.amazonaws.auth.AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProviderHolder;
    }
    public CognitoCachingCredentialsProvider getUnderlyingProvider() {
        return credentialsProviderHolder.getUnderlyingProvider();
    }

    /**
     * Reads the ID that the caching provider has stored, without starting a request.
     */
    public String getCachedUserID() {
        return credentialsProviderHolder.getUnderlyingProvider().getCachedIdentityId();
    }

    /**
     * Each call starts a new thread. The handler runs on that background thread, not the UI
     * thread, so UI work inside it has to be posted to the main thread. If no exception occurs and
     * the ID is null, neither callback runs.
     */
    public void getUserID(final IdentityHandler handler) {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    String identityId = null;
                    Exception error = null;
                    try {
                        // Fetching credentials first makes the provider resolve the identity, so
                        // the getIdentityId call that follows reads the ID it has established.
                        credentialsProviderHolder.getCredentials();
                        identityId = credentialsProviderHolder.getUnderlyingProvider().getIdentityId();
                        Log.d(LOG_TAG, "Obtained Identity ID: " + identityId);
                    } catch (final Exception e) {
                        error = e;
                        Log.e(LOG_TAG, "Unable to get provider and identity ID.", e);
                    } finally {
                        if (null != handler) {
                            if (identityId != null) {
                                handler.handleIdentityID(identityId);
                            } else if (error != null) {
                                handler.handleError(error);
                            }
                        }
                    }
                }
            })).start();
    }

}
