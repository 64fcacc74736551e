/*
 * Holds one drawing event as plain mutable fields: a point, text, window and status-bar sizes,
 * color, action, orientation, the stroke index and the sender's avatar and nickname. Every value
 * except the stroke index is kept as a String with no parsing or checks, so any conversion to
 * numbers happens where the bean is read.
 */
package com.gartevik.sharecat.bean;

public class BrushMsgBean {

    String statusbar_h;  // 手机顶上 通知栏高度
    String sessionKey;
    /**
     * Coordinates are stored as text exactly as set; no range or format is enforced.
     */
    String p_x;
    String p_y;
    String text;
    String v_hieght; // 窗口高度
    String v_width; // 窗口宽度
    String color_type;
    String action;
    String isHorizontal; //横屏还是竖屏

    /**
     * Returns 0 until setCun is called, since an unset int field defaults to zero.
     */
    public int getCun() {
        return cun;
    }

    public void setCun(int cun) {
        this.cun = cun;
    }

    /**
     * The only numeric field; all other measurements in this bean are strings.
     */
    int cun;  // 操作是第几笔

    public String getIsHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(String isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    /**
     * One field backs two accessor pairs: getAvatarUrl/setAvatarUrl and getHeaderUrl/setHeaderUrl.
     */
    String avatarUrl;
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    String nickName; //用户名称

    /**
     * Reads the same avatarUrl field as getAvatarUrl, so a value set through either setter is seen
     * by both getters.
     */
    public String getHeaderUrl() {
        return avatarUrl;
    }

    /**
     * Overwrites avatarUrl, replacing any value stored through setAvatarUrl.
     */
    public void setHeaderUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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
