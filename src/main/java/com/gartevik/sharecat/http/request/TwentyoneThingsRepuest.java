/*
 * Gson body for the 21-things endpoints. Gson by default leaves out null fields, so a delete that
 * sets only friendPhoneNumber and thingId sends just those two keys. Setting imageUrl or
 * userDescription on a delete request would add them to the body.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Used both to save a thing (POST /21things) and to delete one (POST /delete_21things); a delete
 * sends only friendPhoneNumber and thingId.
 */
public class TwentyoneThingsRepuest {

    /**
     * friendPhoneNumber is the only field with a getter, so callers can read back which friend a
     * request is for.
     */
    @Expose
    @SerializedName("friendPhoneNumber")
    public String friendPhoneNumber;

    @Expose
    @SerializedName("thingId")
    public String thingId;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    @Expose
    @SerializedName("userDescription")
    public String userDescription;

    public String getFriendPhoneNumber() {
        return friendPhoneNumber;
    }

    public void setFriendPhoneNumber(String friendPhoneNumber) {
        this.friendPhoneNumber = friendPhoneNumber;
    }

    public void setThingId(String thingId) {
        this.thingId = thingId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }
}
