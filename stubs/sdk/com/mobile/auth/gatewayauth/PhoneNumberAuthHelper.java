// Stand-in for Aliyun phone-number one-key auth (com.mobile.auth.gatewayauth, a sign-in service not
// served here): it takes the auth page's config and listener, and reports one-key login as
// unavailable, as on a phone without a SIM card: getLoginToken answers the token listener's
// onTokenFailed (on the main thread) with a TokenRet JSON of code 600007. The auth page is never
// shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance ignores its Context and always hands back the one shared helper. The SDK uses that
 * context for the real auth service.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenResultListener tokenListener;
    /**
     * uiConfig is stored but never read, as the auth page is never drawn. The SDK applies this
     * config to its auth page.
     */
    private AuthUIConfig uiConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();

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

    /** Would open the auth page (uiConfig, xmlConfigs) and get a login token; without a SIM it fails at once. */
    public void getLoginToken(Context context, int timeout) {
        TokenRet ret = new TokenRet();
        ret.setCode(ResultCode.CODE_ERROR_NO_SIM_FAIL);
        ret.setMsg(ResultCode.MSG_ERROR_NO_SIM_FAIL);
        String json = ret.toJsonString();
        main.post(() -> {
            TokenResultListener listener = tokenListener;
            if (listener != null) {
                listener.onTokenFailed(json);
            }
        });
    }

    public void quitLoginPage() {
        // No auth page is open; the page settings stay for the next call.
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

    public void removeAuthRegisterViewConfig() {
        // Views are only ever added through xml configs here.
    }
}
