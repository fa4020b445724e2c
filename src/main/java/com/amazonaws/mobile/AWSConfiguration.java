package com.amazonaws.mobile;

import com.amazonaws.regions.Regions;

/**
 * Values read by AWSMobileClient and IdentityManager when they build their clients. The same
 * region prefix appears in each Regions value, the identity pool ID and the SNS ARNs, so change
 * all of them together. Regions.fromName rejects unknown names when this class loads.
 */
public class AWSConfiguration {

    // AWS MobileHub user agent string
    public static final String AWS_MOBILEHUB_USER_AGENT =
        "MobileHub YOUR_MOBILEHUB_PROJECT_ID aws-my-sample-app-android-v0.13";

    // AWS Cognito region
    public static final Regions AMAZON_COGNITO_REGION =
            Regions.fromName("ap-northeast-1");

    // AWS Cognito Identity Pool ID
    public static final String AMAZON_COGNITO_IDENTITY_POOL_ID =
            "ap-northeast-1:YOUR_COGNITO_IDENTITY_POOL_ID";

    // AWS SNS (Push) region
    public static final Regions AMAZON_SNS_REGION =
            Regions.fromName("ap-northeast-1");

    // AWS SNS (Push) platform application
    public static final String AMAZON_SNS_PLATFORM_APPLICATION_ARN =
            "arn:aws:sns:ap-northeast-1:YOUR_ACCOUNT_ID:app/GCM/YOUR_PLATFORM_APPLICATION";

    // Sender ID for Google Cloud Messaging
    public static final String GOOGLE_CLOUD_MESSAGING_SENDER_ID =
            "YOUR_GCM_SENDER_ID";

    // AWS SNS Default Topic ARN
    public static final String AMAZON_SNS_DEFAULT_TOPIC_ARN =
            "arn:aws:sns:ap-northeast-1:YOUR_ACCOUNT_ID:YOUR_DEFAULT_TOPIC";

    // Additional AWS SNS topic ARNs (none configured).
    public static final String[] AMAZON_SNS_TOPIC_ARNS = {
    };
}
