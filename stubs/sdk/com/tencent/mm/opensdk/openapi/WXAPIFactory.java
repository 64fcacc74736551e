/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the real SDK only
 * hands requests to the WeChat app, which is absent here, and WeChat is the billing service. This
 * stand-in keeps every request it is sent (readable with getSentRequests) and answers a pay request
 * the way WeChat would when the user does not pay: it starts <package>.wxapi.WXPayEntryActivity with
 * a cancelled PayResp (errCode -2). Only a test's own call to setNextPayResult can make a payment
 * answer otherwise.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {

    /**
     * Put into every callback intent this process's stand-in starts; handleIntent accepts only
     * intents that carry it, as the real SDK accepts only callbacks that come from WeChat.
     */
    static final String CALLBACK_TOKEN = UUID.randomUUID().toString();

    private static final List<BaseReq> sentRequests = new ArrayList<>();
    private static int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here; the real SDK uses it to check the WeChat app's signature
        // before talking to it.
        return new StandInWXAPI(context, appId);
    }

    /**
     * Test-only: the next pay request (one only) answers with this errCode, e.g. 0 (ERR_OK, paid)
     * or -1 (ERR_COMM). Afterwards payments answer -2 (ERR_USER_CANCEL) again. Nothing in the app
     * calls this.
     */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    /** Test-only: the requests accepted by sendReq so far (shares, payments, customer service), oldest first. */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<>(sentRequests);
    }

    /** Test-only: forgets the recorded requests. */
    public static synchronized void clearSentRequests() {
        sentRequests.clear();
    }

    static synchronized void record(BaseReq req) {
        sentRequests.add(req);
    }

    /** The answer for the pay request being sent now; a test's setting applies to one payment. */
    static synchronized int takePayResult() {
        int result = nextPayResult;
        nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
        return result;
    }
}
