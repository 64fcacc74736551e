/*
 * Receives the WeChat SDK's answer to a pay request, turns its error code into one of three result
 * strings, posts that on the default EventBus as event 106 and closes. onCreate and onNewIntent
 * both hand their intent to the SDK through handleIntent, which calls back onResp. An intent the
 * SDK does not accept closes the screen at once.
 */
package com.gartevik.sharecat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.WxUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's pay callback (the SDK opens <package>.wxapi.WXPayEntryActivity). It passes the outcome
 * on as event 106 ("pay_success", "pay_cancel" or "pay_failure"), which TopupActivity checks with
 * the server, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxUtils.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that getIntent returns the latest callback rather than the one that first opened
        // the screen.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat sends no requests to the pay callback.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type post nothing but still close the screen below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = "pay_success";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = "pay_cancel";
            } else {
                // Any code other than ERR_OK or ERR_USER_CANCEL counts as a failure.
                result = "pay_failure";
            }
            EventBus.getDefault().post(new EventMessage(106, result));
        }
        finish();
    }
}
