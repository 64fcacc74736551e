/*
 * Holds one IM message for Gson, both ways: setters fill the fields of an outgoing message, and
 * getters read an incoming one. Every field is a String except messageBody, which nests a brush
 * message under its own keys. @Expose takes effect only when the Gson instance excludes
 * unannotated fields; otherwise all fields are mapped anyway.
 */
package com.gartevik.sharecat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON text of one IM message, C2C or group. msgType names the message; the flags isIOS,
 * isDisconnet, showPaymentPopup and showToast are the Strings "0" or "1".
 */
public class IMMsgBean {

    /**
     * Package-private fields: code in this package may read or set them directly, bypassing the
     * accessors.
     */
    @Expose
    @SerializedName("msgType")
    String msgType;

    /**
     * userID and roomID have setters but no getters here, so outside the package they are only
     * written into outgoing messages.
     */
    @Expose
    @SerializedName("userID")
    String userID;

    @Expose
    @SerializedName("userName")
    String userName;

    @Expose
    @SerializedName("avatar")
    String avatar;

    @Expose
    @SerializedName("roomID")
    String roomID;

    @Expose
    @SerializedName("streamID")
    String streamID;

    /**
     * conversationId, isDisconnet, text, showPaymentPopup and showToast have getters only, so
     * outside the package they come only from parsed JSON.
     */
    @Expose
    @SerializedName("conversationId")
    String conversationId;

    @Expose
    @SerializedName("isIOS")
    String isIOS;

    /**
     * A key missing from the JSON leaves its flag null, not "0", so a comparison written as
     * "1".equals(flag) also covers that case.
     */
    @Expose
    @SerializedName("isDisconnet")
    String isDisconnet;

    @Expose
    @SerializedName("clarityType")
    String clarityType;

    @Expose
    @SerializedName("text")
    String text;

    @Expose
    @SerializedName("showPaymentPopup")
    String showPaymentPopup;

    @Expose
    @SerializedName("showToast")
    String showToast;

    /**
     * Null when the message has no messageBody key.
     */
    @Expose
    @SerializedName("messageBody")
    BrushMsgBean messageBody;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getIsIOS() {
        return isIOS;
    }

    public void setIsIOS(String isIOS) {
        this.isIOS = isIOS;
    }

    public String getIsDisconnet() {
        return isDisconnet;
    }

    public String getClarityType() {
        return clarityType;
    }

    public void setClarityType(String clarityType) {
        this.clarityType = clarityType;
    }

    public String getText() {
        return text;
    }

    public String getShowPaymentPopup() {
        return showPaymentPopup;
    }

    public String getShowToast() {
        return showToast;
    }

    public void setMessageBody(BrushMsgBean messageBody) {
        this.messageBody = messageBody;
    }
}
