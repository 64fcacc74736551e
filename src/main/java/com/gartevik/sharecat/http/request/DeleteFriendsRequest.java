/*
 * Request body naming a friend by phone number and an integer type; @SerializedName fixes each
 * JSON key.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteFriendsRequest {

    @Expose
    @SerializedName("friendPhoneNumber")
    public String friendPhoneNumber;
    @Expose
    @SerializedName("type")
    public Integer type;
}
