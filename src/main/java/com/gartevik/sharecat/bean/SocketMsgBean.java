/*
 * Carries the same point, text, window-size, color, action and status-bar fields as BrushMsgBean,
 * plus an isIOS flag. It has no orientation, stroke index or profile fields. All fields are
 * Strings with plain getters and setters and no validation.
 */
package com.gartevik.sharecat.bean;

public class SocketMsgBean {
    String sessionKey;
    String p_x;
    String p_y;
    String text;
    /**
     * Window height, paired with v_width below.
     */
    String v_hieght;
    String v_width;
    String color_type;
    String action;
    String statusbar_h;  // 手机顶上 通知栏高度
    /**
     * Kept as a String rather than a boolean, so readers must compare its text.
     */
    String isIOS;

    public String getIsIOS() {
        return isIOS;
    }

    public void setIsIOS(String isIOS) {
        this.isIOS = isIOS;
    }

    public String getStatusbar_h() {
        return statusbar_h;
    }

    public void setStatusbar_h(String statusbar_h) {
        this.statusbar_h = statusbar_h;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getP_x() {
        return p_x;
    }

    public void setP_x(String p_x) {
        this.p_x = p_x;
    }

    public String getP_y() {
        return p_y;
    }

    public void setP_y(String p_y) {
        this.p_y = p_y;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getV_hieght() {
        return v_hieght;
    }

    public void setV_hieght(String v_hieght) {
        this.v_hieght = v_hieght;
    }

    public String getV_width() {
        return v_width;
    }

    public void setV_width(String v_width) {
        this.v_width = v_width;
    }

    public String getColor_type() {
        return color_type;
    }

    public void setColor_type(String color_type) {
        this.color_type = color_type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
