/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the real SDK only
 * hands requests to the WeChat app, which is absent here. Only the members the app calls.
 */
package com.tencent.mm.opensdk.constants;

/**
 * Command types, as returned by BaseReq.getType() and BaseResp.getType().
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_OPEN_CUSTOMER_SERVICE_CHAT = 37;

    private ConstantsAPI() {
    }
}
