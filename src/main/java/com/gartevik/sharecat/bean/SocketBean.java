/*
 * The Gson form of one chat socket message. Outgoing messages are built through the setters, and
 * the receiving code reads only type and messageBody back. Keys absent from the JSON leave their
 * fields null.
 */
package com.gartevik.sharecat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chat socket message. type is "CONNECT", "DISCONNECT", "CHAT" or "LOGOUT"; messageBody is the
 * brush message of a CHAT and null otherwise.
 */
public class SocketBean {

    /**
     * id, senderId, senderUserId and recipientId have setters only, so outside the package they
     * are written into outgoing messages and never read.
     */
    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("senderId")
    String senderId;

    @Expose
    @SerializedName("senderUserId")
    String senderUserId;

    @Expose
    @SerializedName("recipientId")
    String recipientId;

    @Expose
    @SerializedName("messageBody")
    BrushMsgBean messageBody;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public BrushMsgBean getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(BrushMsgBean messageBody) {
        this.messageBody = messageBody;
    }
}
