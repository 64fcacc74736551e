/*
 * Gson model of the /all_update answer: the user, the friend list, chat history, an optional
 * promotion, payment settings and the app-update prompt. Boxed types here are null when a key is
 * absent, and primitives take their defaults. The nested types are static so that Gson can create
 * them without an outer instance.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The /all_update answer. The whole body is also cached as JSON (the main data) and parsed again
 * by the other tabs, so it is written and read back with these same keys.
 */
public class AllUpdateResponse extends ServerResponse {

    /**
     * Boxed, and unboxed by the caller without a null check: the body must carry errorCode.
     */
    @Expose
    @SerializedName("errorCode")
    public Integer errorCode;

    /**
     * Null if the body has no user key; callers must check before reading phoneNumber or
     * membershipMessage.
     */
    @Expose
    @SerializedName("user")
    public UserBean user;

    /**
     * Null, not empty, when the key is absent; an empty JSON array gives an empty list.
     */
    @Expose
    @SerializedName("friends")
    public List<FriendsBean> friends;

    /**
     * Same null rule as friends; the list keeps the order of the JSON array.
     */
    @Expose
    @SerializedName("chatHistory")
    public List<ChatHistoryBean> chatHistory;

    /**
     * Null when there is no promotion to show.
     */
    @Expose
    @SerializedName("promoActivity")
    public PromoActivity promoActivity;

    /**
     * Text for the payment prompt, passed through as received.
     */
    @Expose
    @SerializedName("paymentMessage")
    public String paymentMessage;

    /**
     * Boxed: null leaves Config.SocketRetry as it is.
     */
    @Expose
    @SerializedName("socketRetry")
    public Boolean socketRetry;

    /**
     * The four flags below are primitives: each reads as false when its key is absent.
     */
    @Expose
    @SerializedName("hidePaymentOptions")
    public boolean hidePaymentOptions;

    @Expose
    @SerializedName("eligibleForSession")
    public boolean eligibleForSession;

    @Expose
    @SerializedName("shouldUpdate")
    public boolean shouldUpdate;

    @Expose
    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    /**
     * The text, button label and link for the update prompt; any of them may be null when the
     * server leaves the key out.
     */
    @Expose
    @SerializedName("updateMessage")
    public String updateMessage;

    @Expose
    @SerializedName("updateButtonMessage")
    public String updateButtonMessage;

    @Expose
    @SerializedName("updateUrl")
    public String updateUrl;

    /**
     * The getters return the live fields; a list that is changed through them changes this object
     * as well.
     */
    public UserBean getUser() {
        return user;
    }

    public List<FriendsBean> getFriends() {
        return friends;
    }

    public List<ChatHistoryBean> getChatHistory() {
        return chatHistory;
    }

    public PromoActivity getPromoActivity() {
        return promoActivity;
    }

    public String getPaymentMessage() {
        return paymentMessage;
    }

    public Boolean getSocketRetry() {
        return socketRetry;
    }

    public boolean getHidePaymentOptions() {
        return hidePaymentOptions;
    }

    public boolean getEligibleForSession() {
        return eligibleForSession;
    }

    public boolean getShouldUpdate() {
        return shouldUpdate;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdateButtonMessage() {
        return updateButtonMessage;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * The signed-in user, as /all_update returns it.
     */
    public static class UserBean {

        @Expose
        @SerializedName("phoneNumber")
        public String phoneNumber;

        @Expose
        @SerializedName("membershipMessage")
        public String membershipMessage;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getMembershipMessage() {
            return membershipMessage;
        }
    }

    /**
     * One friend entry; each entry carries its own phone number, display name and avatar link.
     */
    public static class FriendsBean {

        @Expose
        @SerializedName("phoneNumber")
        public String phoneNumber;

        @Expose
        @SerializedName("displayName")
        public String displayName;

        @Expose
        @SerializedName("avatarUrl")
        public String avatarUrl;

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

    /**
     * One past session with another user, seen from this user's side.
     */
    public static class ChatHistoryBean {

        /**
         * The other party's name and avatar as they were sent in this answer.
         */
        @Expose
        @SerializedName("otherDisplayName")
        public String otherDisplayName;

        @Expose
        @SerializedName("otherAvatarUrl")
        public String otherAvatarUrl;

        /**
         * Epoch milliseconds.
         */
        @Expose
        @SerializedName("startTime")
        public long startTime;

        /**
         * myNote is this user's note on the session and otherNote is the other party's; either may
         * be null.
         */
        @Expose
        @SerializedName("myNote")
        public String myNote;

        @Expose
        @SerializedName("otherNote")
        public String otherNote;

        public String getOtherDisplayName() {
            return otherDisplayName;
        }

        public String getOtherAvatarUrl() {
            return otherAvatarUrl;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getMyNote() {
            return myNote;
        }

        public String getOtherNote() {
            return otherNote;
        }
    }

    /**
     * Title, link and home-page text of a promotion; a missing key leaves its field null.
     */
    public static class PromoActivity {

        @Expose
        @SerializedName("activityTitle")
        public String activityTitle;

        @Expose
        @SerializedName("activityUrl")
        public String activityUrl;

        @Expose
        @SerializedName("homepageText")
        public String homepageText;

        public String getActivityTitle() {
            return activityTitle;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public String getHomepageText() {
            return homepageText;
        }
    }
}
