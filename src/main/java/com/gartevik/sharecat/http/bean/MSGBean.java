/*
 * A plain holder with no Gson annotations, filled through its setters; all three fields stay null
 * until set.
 */
package com.gartevik.sharecat.http.bean;

/**
 * One group IM message waiting to be sent again: its type, its JSON text and the group it goes to.
 */
public class MSGBean {

    String msg;
    String type;
    String groupId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
