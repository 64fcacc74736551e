/*
 * Body of the end-session request: the two party ids and the length of the session. The fields are
 * public and have setters, so either way of filling them ends up in the same JSON.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A null id is left out of the JSON under Gson's default settings, while durationInSeconds is
 * always written.
 */
public class EndSessionRequest {

    @Expose
    @SerializedName("senderId")
    public String senderId;

    @Expose
    @SerializedName("recipientId")
    public String recipientId;

    /**
     * Always sent, 0 if unset.
     */
    @Expose
    @SerializedName("durationInSeconds")
    public long durationInSeconds;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setDurationInSeconds(long durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
}
