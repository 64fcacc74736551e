// Stand-in for MobSDK / MobLink (com.mob, not served here): a plain stand-in that contacts no
// service.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
        // Nothing to set up: no scene is ever restored.
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            // Succeeds at once here; the real SDK first reports the grant to its server.
            callback.onComplete(null);
        }
    }
}
