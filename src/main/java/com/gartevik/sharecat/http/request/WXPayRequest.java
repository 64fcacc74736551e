/*
 * Request body choosing a product by id, with a fromIOS flag that is false by default.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WXPayRequest {

    @Expose
    @SerializedName("fromIOS")
    public boolean fromIOS;

    @Expose
    @SerializedName("productId")
    public String productId;
}
