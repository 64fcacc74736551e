/*
 * Request body renaming a friend: the friend's phone number and the new display name, each under
 * its own JSON key.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateFriendsNameRequest {

    @Expose
    @SerializedName("friendPhoneNumber")
    public String friendPhoneNumber;

    @Expose
    @SerializedName("friendDisplayName")
    public String friendDisplayName;



}
