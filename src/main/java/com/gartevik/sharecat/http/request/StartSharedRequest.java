/*
 * Request body to begin a share: a start timestamp, room id, recipient phone number and an Integer
 * shareToWechat flag.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StartSharedRequest {

    /**
     * Primitive long, so an unset value is sent as 0 rather than left out.
     */
    @Expose
    @SerializedName("startTimestamp")
    public long startTimestamp;

    @Expose
    @SerializedName("roomId")
    public String roomId;

    @Expose
    @SerializedName("recipientPhoneNumber")
    public String recipientPhoneNumber;

    @Expose
    @SerializedName("shareToWechat")
    public Integer shareToWechat;
}
