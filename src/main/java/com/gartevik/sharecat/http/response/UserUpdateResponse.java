/*
 * Gson model of the answer to a profile update: a status code, a message and the saved displayName
 * and avatarUrl.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserUpdateResponse {

    /**
     * Primitive: reads as 0 (success) when the key is absent.
     */
    @Expose
    @SerializedName("errorCode")
    public int errorCode;

    @Expose
    @SerializedName("message")
    public String message;

    /**
     * Null when the key is absent, as it may be on an error answer; check it before reading the
     * name or avatar.
     */
    @Expose
    @SerializedName("user")
    public User user;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        @Expose
        @SerializedName("displayName")
        public String displayName;

        @Expose
        @SerializedName("avatarUrl")
        public String avatarUrl;

        public String getDisplayName() {
            return displayName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
