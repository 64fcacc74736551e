/*
 * Notification payload with an id, badge values, popup text, the sender's phone number, nickname
 * and avatar, a message type, a room id and a start timestamp, each read and written through a
 * getter and setter. Every field is a String, including badgeCount and startTimestamp, so any
 * numeric use needs parsing first.
 */
package com.gartevik.sharecat.http.response;

public class NotificationResponse {
    /**
     * Unannotated, so a reflection mapper such as Gson matches the payload key to this field name
     * exactly as spelled; renaming the field would break that match, and the accessors carry the
     * same spelling.
     */
    private String _ALIYUN_NOTIFICATION_ID_;

    private String badge;

    private String popupBody;

    private String senderPhoneNumber;

    /**
     * Free-form string; NotificationType lists kinds of notification, but nothing in this class
     * ties this value to that enum.
     */
    private String messageType;

    private String badgeCount;

    private String roomId;

    private String startTimestamp;

    private String senderNickname;

    private String senderAvatarUrl;

    /**
     * No-argument constructor lets a mapper create an empty instance before filling the fields.
     */
    public NotificationResponse(){}

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getSenderAvatarUrl() {
        return senderAvatarUrl;
    }

    public void setSenderAvatarUrl(String senderAvatarUrl) {
        this.senderAvatarUrl = senderAvatarUrl;
    }

    public String get_ALIYUN_NOTIFICATION_ID_() {
        return _ALIYUN_NOTIFICATION_ID_;
    }

    public void set_ALIYUN_NOTIFICATION_ID_(String _ALIYUN_NOTIFICATION_ID_) {
        this._ALIYUN_NOTIFICATION_ID_ = _ALIYUN_NOTIFICATION_ID_;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getPopupBody() {
        return popupBody;
    }

    public void setPopupBody(String popupBody) {
        this.popupBody = popupBody;
    }

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
}
