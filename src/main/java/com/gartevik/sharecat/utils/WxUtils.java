package com.gartevik.sharecat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.gartevik.sharecat.base.MyApplication;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;

/**
 * WeChat through the open SDK: web page shares to a chat, app payment, customer service; and the
 * QQ share, which goes through an Android share intent.
 */
public class WxUtils {

    /** The app's id on the WeChat open platform. */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** The enterprise id and the service URL of the customer service chat. */
    private static final String CUSTOMER_SERVICE_CORP_ID = "YOUR_WECHAT_CORP_ID";
    private static final String CUSTOMER_SERVICE_URL = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Thumbnails are scaled to this size (px) so they stay within WeChat's size limit. */
    private static final int THUMB_SIZE = 120;

    private static IWXAPI getApi(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    /**
     * Shares a link to a WeChat chat: title and description under the link, thumb as its picture.
     */
    public static void shareWeb(Context context, String url, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        getApi(context, APP_ID).sendReq(req);
    }

    /**
     * Shares text and a link to QQ with a send intent: to QQ itself when it is installed, else
     * through the system's chooser.
     */
    public static void shareQQ(Context context, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        intent.setPackage(QQ_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, "分享到");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens WeChat's pay page for an order created by the server (/wechat_pay/create_order). The
     * outcome comes back through wxapi.WXPayEntryActivity as event 106. A request WeChat refuses
     * is reported as event 106 "pay_failure" on the main looper, after this returns.
     */
    public static void WxPay(String appId, String partnerId, String prepayId, String packageValue,
                             String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        if (!getApi(MyApplication.getContext(), appId).sendReq(req)) {
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new EventMessage(106, "pay_failure")));
        }
    }

    /**
     * Opens the customer service chat in WeChat.
     */
    public static void openCustomerService() {
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = CUSTOMER_SERVICE_CORP_ID;
        req.url = CUSTOMER_SERVICE_URL;
        getApi(MyApplication.getContext(), APP_ID).sendReq(req);
    }
}
