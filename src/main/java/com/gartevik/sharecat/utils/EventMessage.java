package com.gartevik.sharecat.utils;

/**
 * The one EventBus event of the app: an int type code and a text payload (plain text or JSON,
 * depending on the type). Subscribers switch on getType().
 */
public class EventMessage {

    /**
     * The session has ended (HTTP 403, a LOGOUT socket message, IM kicked offline): posted by
     * Utils.sendLogoutEvent with the reason as the message. MainActivity answers with Utils.logout.
     */
    public static final int LOGOUT = 120;

    private final int type;
    private final String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "EventMessage{type=" + type + ", message=" + message + "}";
    }
}
