/*
 * Gson model of the login answer: a status code with its message, a new-user flag and the user
 * record. Callers read errorCode first, and read user only on success.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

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
     * Primitive: reads as false when the key is absent, so a missing flag counts as an existing
     * user.
     */
    @Expose
    @SerializedName("newUser")
    public boolean newUser;

    /**
     * Null when the body has no user key, for example on an error answer, so check it before use.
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

    public boolean isNewUser() {
        return newUser;
    }

    public User getUser() {
        return user;
    }

    /**
     * The signed-in account: its ids and token plus profile fields, each null when its key is
     * missing.
     */
    public static class User {

        @Expose
        @SerializedName("userId")
        public String userId;

        @Expose
        @SerializedName("token")
        public String token;

        @Expose
        @SerializedName("sessionKey")
        public String sessionKey;

        @Expose
        @SerializedName("phoneNumber")
        public String phoneNumber;

        @Expose
        @SerializedName("displayName")
        public String displayName;

        @Expose
        @SerializedName("avatarUrl")
        public String avatarUrl;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
