/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the real SDK only
 * hands requests to the WeChat app, which is absent here. Only the members the app calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** False when the request is refused (bad arguments, app not registered). */
    boolean sendReq(BaseReq req);

    /** Delivers a response carried by a callback activity's intent; false if it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
