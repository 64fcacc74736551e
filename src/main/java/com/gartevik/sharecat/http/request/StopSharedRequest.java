/*
 * Request body to end a share, found by conversation id and start timestamp, with the other
 * party's phone number, two Boolean flags and a note.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopSharedRequest {
    @Expose
    @SerializedName("conversationId")
    public String conversationId;

    @Expose
    @SerializedName("startTimestamp")
    public long startTimestamp;

    @Expose
    @SerializedName("otherPhoneNumber")
    public String otherPhoneNumber;

    /**
     * Boxed Boolean, so null stays distinct from false.
     */
    @Expose
    @SerializedName("isNoMoney")
    public Boolean isNoMoney;

    @Expose
    @SerializedName("isSender")
    public Boolean isSender;

    @Expose
    @SerializedName("note")
    public String note;



}
