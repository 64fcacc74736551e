package com.gartevik.sharecat.http.response;

/**
 * Nothing reads the /wechat_pay/settleUndecidedOrder answer.
 */
public class WXPayErrorQueryOrderResponse {

}
