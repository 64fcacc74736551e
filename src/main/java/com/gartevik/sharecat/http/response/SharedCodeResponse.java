/*
 * Response holding one sharer user id, stored in the snake_case field share_user_id with plain
 * accessors.
 */
package com.gartevik.sharecat.http.response;

public class SharedCodeResponse {

    private String share_user_id;
    public SharedCodeResponse(){}

    public String getShare_user_id() {
        return share_user_id;
    }

    public void setShare_user_id(String share_user_id) {
        this.share_user_id = share_user_id;
    }
}
