/*
 * Request body querying one order by out-trade number, with a primitive cancel flag that is false
 * unless set.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WXPayQueryOrderRequest {
    @Expose
    @SerializedName("cancel")
    public boolean cancel;

    @Expose
    @SerializedName("outTradeNo")
    public String outTradeNo;

}
