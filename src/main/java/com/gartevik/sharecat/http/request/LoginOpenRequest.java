/*
 * Body carrying the sender id and the appStoreNo string; a field left unset is null and is left
 * out of the JSON under Gson's default settings.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginOpenRequest {

    @Expose
    @SerializedName("senderId")
    public String senderId;

    @Expose
    @SerializedName("appStoreNo")
    public String appStoreNo;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setAppStoreNo(String appStoreNo) {
        this.appStoreNo = appStoreNo;
    }
}
