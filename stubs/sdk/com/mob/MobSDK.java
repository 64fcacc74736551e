// Stand-in for MobSDK / MobLink (com.mob, not served here): keeps the app key and the
// user's privacy-policy answer; it contacts no service.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;
    private static volatile boolean policyGranted;

    public static synchronized void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MobSDK.appKey = appKey;
        MobSDK.appSecret = appSecret;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
