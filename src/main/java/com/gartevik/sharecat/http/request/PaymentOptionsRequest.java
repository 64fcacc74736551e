/*
 * Request body with a single string, enterParam, sent under that same JSON key.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentOptionsRequest {
    @Expose
    @SerializedName("enterParam")
    public String enterParam;
}
