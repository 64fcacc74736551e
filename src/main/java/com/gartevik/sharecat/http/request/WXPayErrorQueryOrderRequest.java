/*
 * Request body listing several out-trade numbers as a JSON array under outTradeNos.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WXPayErrorQueryOrderRequest {

    @Expose
    @SerializedName("outTradeNos")
    public String[] outTradeNos;
}
