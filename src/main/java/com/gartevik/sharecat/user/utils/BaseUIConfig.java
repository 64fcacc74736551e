package com.gartevik.sharecat.user.utils;

import android.app.Activity;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-key login page configs: a config sets up the sign-in SDK's auth page.
 */
public abstract class BaseUIConfig {
    public PhoneNumberAuthHelper mAuthHelper;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mAuthHelper = authHelper;
    }

    public abstract void configAuthPage();
}
