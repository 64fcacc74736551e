// Stand-in for Aliyun phone-number one-key auth (com.mobile.auth.gatewayauth, a sign-in service not
// served here): it takes the auth page's config and listeners, and reports one-key login as
// unavailable, as on a phone without a SIM card: checkEnvAvailable and getLoginToken answer the
// token listener's onTokenFailed (on the main thread) with a TokenRet JSON of code 600007. The auth
// page is never shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_AUTH = 1;
    public static final int SERVICE_TYPE_LOGIN = 2;
    private static final String TAG = "PnsStandIn";

    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.setAuthListener(listener);
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    public void setAuthSDKInfo(String info) {
        this.sdkInfo = info;
        log("auth info set (" + (info == null ? 0 : info.length()) + " chars)");
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** Answers whether one-key login (or number check) can run here: it cannot, there is no SIM. */
    public void checkEnvAvailable(int type) {
        log("checkEnvAvailable(" + type + ")");
        failNoSim();
    }

    /** Would open the auth page and get a login token; without a SIM it fails at once. */
    public void getLoginToken(Context context, int timeout) {
        log("getLoginToken, timeout " + timeout + " ms, page " + uiConfig + ", " + xmlConfigs.size()
                + " layouts, " + viewConfigs.size() + " views");
        failNoSim();
    }

    public void quitLoginPage() {
        // No auth page is open; the page settings stay for the next call.
        log("quitLoginPage");
    }

    public void hideLoginLoading() {
        log("hideLoginLoading");
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
        viewConfigs.put(viewId, config);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    private void failNoSim() {
        TokenRet ret = new TokenRet();
        ret.setCode(ResultCode.CODE_ERROR_NO_SIM_FAIL);
        ret.setMsg(ResultCode.MSG_ERROR_NO_SIM_FAIL);
        ret.setRequestId(UUID.randomUUID().toString());
        String json = ret.toJsonString();
        log("onTokenFailed " + json);
        main.post(() -> {
            TokenResultListener listener = tokenListener;
            if (listener != null) {
                listener.onTokenFailed(json);
            }
        });
    }

    private void log(String text) {
        if (reporter.isLoggerEnable()) {
            Log.d(TAG, text);
        }
    }
}
