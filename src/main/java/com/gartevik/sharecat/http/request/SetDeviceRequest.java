/*
 * Request body pairing a device id with an integer device type; the boxed Integer can stay null,
 * unlike a primitive.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetDeviceRequest {

    @Expose
    @SerializedName("deviceId")
    public String deviceId;
    @Expose
    @SerializedName("deviceType")
    public Integer deviceType;
}
