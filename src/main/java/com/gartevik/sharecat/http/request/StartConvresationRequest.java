/*
 * Request body naming a sender, a recipient and a conversation, all as string ids mapped to
 * same-named JSON keys.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StartConvresationRequest {

    @Expose
    @SerializedName("senderId")
    public String senderId;

    @Expose
    @SerializedName("recipientId")
    public String recipientId;

    @Expose
    @SerializedName("conversationId")
    public String conversationId;



}
