// Stand-in for Aliyun phone-number one-key auth (com.mobile.auth.gatewayauth, a sign-in service not
// served here): the look of the auth page. The settings are kept as the builder was given them; this stand-in
// never shows the page (one-key login is unavailable).
package com.mobile.auth.gatewayauth;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> settings;

    private AuthUIConfig(Map<String, Object> settings) {
        this.settings = Collections.unmodifiableMap(new LinkedHashMap<>(settings));
    }

    @Override
    public String toString() {
        return "AuthUIConfig" + settings;
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();

        /**
         * Only records each value by name and styles nothing, unlike the real builder, which
         * configures the auth page; one value is kept bare, several as a list.
         */
        private Builder set(String name, Object... values) {
            settings.put(name, values.length == 1 ? values[0] : Arrays.asList(values));
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) { return set("appPrivacyOne", name, url); }

        public Builder setAppPrivacyTwo(String name, String url) { return set("appPrivacyTwo", name, url); }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return set("appPrivacyColor", baseColor, protocolColor); }

        public Builder setSwitchAccTextColor(int color) { return set("switchAccTextColor", color); }

        public Builder setSwitchAccText(String text) { return set("switchAccText", text); }

        public Builder setSwitchOffsetY(int offsetY) { return set("switchOffsetY", offsetY); }

        public Builder setSwitchAccHidden(boolean hidden) { return set("switchAccHidden", hidden); }

        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }

        public Builder setCheckboxHidden(boolean hidden) { return set("checkboxHidden", hidden); }

        public Builder setSloganHidden(boolean hidden) { return set("sloganHidden", hidden); }

        public Builder setNavHidden(boolean hidden) { return set("navHidden", hidden); }

        public Builder setStatusBarColor(int color) { return set("statusBarColor", color); }

        public Builder setStatusBarUIFlag(int flag) { return set("statusBarUIFlag", flag); }

        public Builder setLightColor(boolean light) { return set("lightColor", light); }

        public Builder setNumberColor(int color) { return set("numberColor", color); }

        public Builder setUncheckedImgPath(String path) { return set("uncheckedImgPath", path); }

        public Builder setCheckedImgPath(String path) { return set("checkedImgPath", path); }

        public Builder setNumberSizeDp(int size) { return set("numberSizeDp", size); }

        public Builder setNumFieldOffsetY(int offsetY) { return set("numFieldOffsetY", offsetY); }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) { return set("authPageActIn", enterAnim, exitAnim); }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) { return set("authPageActOut", enterAnim, exitAnim); }

        public Builder setVendorPrivacyPrefix(String prefix) { return set("vendorPrivacyPrefix", prefix); }

        public Builder setVendorPrivacySuffix(String suffix) { return set("vendorPrivacySuffix", suffix); }

        public Builder setLogoHidden(boolean hidden) { return set("logoHidden", hidden); }

        public Builder setLogBtnOffsetY(int offsetY) { return set("logBtnOffsetY", offsetY); }

        public Builder setLogBtnText(String text) { return set("logBtnText", text); }

        public Builder setLogBtnTextSizeDp(int size) { return set("logBtnTextSizeDp", size); }

        public Builder setLogBtnBackgroundPath(String path) { return set("logBtnBackgroundPath", path); }

        public Builder setScreenOrientation(int orientation) { return set("screenOrientation", orientation); }

        public AuthUIConfig create() {
            return new AuthUIConfig(settings);
        }
    }
}
