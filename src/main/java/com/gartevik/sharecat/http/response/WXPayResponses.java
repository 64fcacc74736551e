/*
 * Gson model of the order-creation answer: the order number and, when the order exists, the WeChat
 * Pay app request.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WXPayResponses {

    /**
     * The merchant order number, in WeChat Pay terms, of the order created.
     */
    @Expose
    @SerializedName("outTradeNo")
    public String outTradeNo;

    /**
     * Null when the order was not created; the caller checks before use.
     */
    @Expose
    @SerializedName("wxPayAppOrderResult")
    public WxPayAppOrderResult wxPayAppOrderResult;

    /**
     * The fields of the WeChat app pay request, in the order WxUtils.WxPay takes them.
     */
    public static class WxPayAppOrderResult {

        @Expose
        @SerializedName("appId")
        public String appId;

        @Expose
        @SerializedName("partnerId")
        public String partnerId;

        @Expose
        @SerializedName("prepayId")
        public String prepayId;

        @Expose
        @SerializedName("packageValue")
        public String packageValue;

        @Expose
        @SerializedName("nonceStr")
        public String nonceStr;

        @Expose
        @SerializedName("timeStamp")
        public String timeStamp;

        @Expose
        @SerializedName("sign")
        public String sign;
    }
}
