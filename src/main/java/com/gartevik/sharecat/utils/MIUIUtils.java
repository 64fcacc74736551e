package com.gartevik.sharecat.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Detects Xiaomi's MIUI, whose overlay windows are laid out slightly differently.
 */
public class MIUIUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * True when the system declares a MIUI version.
     */
    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    /**
     * A system property through android.os.SystemProperties (not public API), or null if it
     * cannot be read.
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
