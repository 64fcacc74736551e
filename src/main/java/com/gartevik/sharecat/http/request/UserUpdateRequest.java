/*
 * Request body with the user's new display name and avatar URL, mapped to same-named JSON keys.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserUpdateRequest {

    @Expose
    @SerializedName("displayName")
    public String displayName;

    @Expose
    @SerializedName("avatarUrl")
    public String avatarUrl;
}
