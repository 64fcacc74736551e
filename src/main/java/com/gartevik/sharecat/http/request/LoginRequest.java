/*
 * Login request body: a phone number with its area code and a code, plus channel, store,
 * access-token, sender and sharer identifiers, each bound to its JSON key.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @Expose
    @SerializedName("phoneNumber")
    public String phoneNumber;

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("areaCode")
    public String areaCode;

    @Expose
    @SerializedName("channelNo")
    public String channelNo;

    @Expose
    @SerializedName("appStoreNo")
    public String appStoreNo;

    /**
     * All fields are Strings, so any left unset stay null and, under Gson's default settings, are
     * left out of the JSON.
     */
    @Expose
    @SerializedName("accessToken")
    public String accessToken;

    @Expose
    @SerializedName("senderId")
    public String senderId;

    @Expose
    @SerializedName("shareUserId")
    public String shareUserId;
}
