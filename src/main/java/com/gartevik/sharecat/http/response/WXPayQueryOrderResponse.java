/*
 * Holds the single flag that says whether the queried order has been paid.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WXPayQueryOrderResponse {

    /**
     * Primitive: reads as false (unpaid) when the key is absent.
     */
    @Expose
    @SerializedName("paymentSuccess")
    public boolean paymentSuccess;

    public boolean isPaymentSuccess() {
        return paymentSuccess;
    }
}
