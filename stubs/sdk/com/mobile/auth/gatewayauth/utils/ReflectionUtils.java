// Stand-in for Aliyun phone-number one-key auth (com.mobile.auth.gatewayauth, a sign-in service not
// served here): finds the running Application without a Context.
package com.mobile.auth.gatewayauth.utils;

import android.app.Application;

public class ReflectionUtils {
    public static Application getApplication() {
        try {
            // ActivityThread is hidden API; Robolectric sets up its current application too.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
