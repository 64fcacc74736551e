/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the real SDK only
 * hands requests to the WeChat app, which is absent here. Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * A request from the app to WeChat.
 */
public abstract class BaseReq {
    /** Chosen by the app; WeChat copies it into the matching response. */
    public String transaction;

    public abstract int getType();

    /** True when the request has what WeChat needs; sendReq refuses it otherwise. */
    public abstract boolean checkArgs();
}
