/*
 * Request body holding a device token and a primitive int device type, which is 0 if never set.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateDeviceTokenRequest {

    @Expose
    @SerializedName("deviceToken")
    public String deviceToken;

    @Expose
    @SerializedName("deviceType")
    public int deviceType;
}
