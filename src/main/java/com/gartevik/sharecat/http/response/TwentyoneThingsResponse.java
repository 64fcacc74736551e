/*
 * Response holding a friend, a list of thing items, a message, two completion strings and an
 * Integer error code, each behind a getter and setter pair. Friend carries the friend's user id,
 * display name, avatar URL and phone number. Each ThingsData item carries an id, the thing and
 * user descriptions, a creation timestamp, a display URL and whether the user uploaded an image.
 */
package com.gartevik.sharecat.http.response;

import java.util.List;

public class TwentyoneThingsResponse {

    private Friend friend;
    private List<ThingsData> things;
    private String message;

    /**
     * No-argument constructor so an empty instance can be made and filled later.
     */
    public TwentyoneThingsResponse(){}

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCompletedItemString() {
        return completedItemString;
    }

    public void setCompletedItemString(String completedItemString) {
        this.completedItemString = completedItemString;
    }

    /**
     * completedItemString and completedString are separate fields with separate accessors; setting
     * one leaves the other unchanged.
     */
    private String completedItemString;
    /**
     * Boxed Integer, so null stands apart from an error code of 0.
     */
    private Integer  errorCode;


    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }


    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public List<ThingsData> getThings() {
        return things;
    }

    public void setThings(List<ThingsData> things) {
        this.things = things;
    }


    private String completedString;
    /**
     * Non-static inner class; constructing one directly needs an enclosing TwentyoneThingsResponse
     * instance.
     */
    public class Friend{
        private String userId;
        private String displayName;
        private String avatarUrl;
        private String phoneNumber;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }


    }

    public String getCompletedString() {
        return completedString;
    }

    public void setCompletedString(String completedString) {
        this.completedString = completedString;
    }

    /**
     * Also a non-static inner class; its private fields are reached only through the accessors
     * below.
     */
    public class ThingsData{
        private String id;
        private String thingDescription;
        private String userDescription;
        /**
         * Primitive long, so an item with no creation time reads 0.
         */
        private long createdTimestamp;
        private String displayUrl;
        /**
         * Primitive boolean that reads false until set, exposed through isHasUserUploadedImage.
         */
        private boolean hasUserUploadedImage;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThingDescription() {
            return thingDescription;
        }

        public void setThingDescription(String thingDescription) {
            this.thingDescription = thingDescription;
        }

        public String getUserDescription() {
            return userDescription;
        }

        public void setUserDescription(String userDescription) {
            this.userDescription = userDescription;
        }

        public long getCreatedTimestamp() {
            return createdTimestamp;
        }

        public void setCreatedTimestamp(long createdTimestamp) {
            this.createdTimestamp = createdTimestamp;
        }

        public String getDisplayUrl() {
            return displayUrl;
        }

        public void setDisplayUrl(String displayUrl) {
            this.displayUrl = displayUrl;
        }

        public boolean isHasUserUploadedImage() {
            return hasUserUploadedImage;
        }

        public void setHasUserUploadedImage(boolean hasUserUploadedImage) {
            this.hasUserUploadedImage = hasUserUploadedImage;
        }


    }

}
