/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the IWXAPI that
 * WXAPIFactory makes. See WXAPIFactory for what the stand-in does in place of the WeChat app.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {
    private static final String TAG = "WXAPI";
    private static final String KEY_CALLBACK_TOKEN = "_wxapi_standin_token";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (TextUtils.isEmpty(appId) || req == null || !req.checkArgs()) {
            Log.w(TAG, "sendReq refused: " + req);
            return false;
        }
        WXAPIFactory.record(req);
        if (req instanceof PayReq) {
            // Other request types get no answer here, while the real WeChat app also returns
            // results for shares and other requests.
            answerPay((PayReq) req);
        }
        return true;
    }

    /**
     * What WeChat does after its pay page: it opens the app's pay callback activity with the
     * outcome. Unpaid (cancelled) unless a test said otherwise.
     */
    private void answerPay(PayReq req) {
        PayResp resp = new PayResp();
        resp.errCode = WXAPIFactory.takePayResult();
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            resp.errStr = "cancelled";
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            resp.errStr = "payment failed";
        }
        resp.transaction = req.transaction;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(KEY_CALLBACK_TOKEN, WXAPIFactory.CALLBACK_TOKEN);
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !WXAPIFactory.CALLBACK_TOKEN.equals(extras.getString(KEY_CALLBACK_TOKEN))) {
            return false;
        }
        // Only pay responses reach the handler here and onReq is never called; the real
        // handleIntent also passes share results, other responses and requests from WeChat to the
        // handler.
        if (extras.getInt("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp resp = new PayResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
