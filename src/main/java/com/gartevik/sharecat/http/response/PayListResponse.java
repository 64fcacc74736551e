/*
 * Response body wrapping the list of payment options under paymentResponses.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayListResponse {

    @Expose
    @SerializedName("paymentResponses")
    public List<PaymentResponses> paymentResponses;
}
