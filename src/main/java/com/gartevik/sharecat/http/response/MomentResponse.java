/*
 * Response item describing one moment: sender and recipient ids, a media key, a MomentType, mute
 * and video flags, and timestamps for sending, viewing, replay and screenshot.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MomentResponse {

    @Expose
    @SerializedName("momentId")
    public String momentId;
    @Expose
    @SerializedName("senderId")
    public String senderId;
    @Expose
    @SerializedName("recipientId")
    public String recipientId;
    /**
     * The JSON key is video while the field is isVideo; muted and isMuted follow the same pattern.
     */
    @Expose
    @SerializedName("video")
    public boolean isVideo;
    @Expose
    @SerializedName("sentTimestamp")
    public long sentTimestamp;
    @Expose
    @SerializedName("mediaKey")
    public String mediaKey;
    /**
     * Primitive long timestamps read as 0 when the key is absent.
     */
    @Expose
    @SerializedName("viewedTimestamp")
    public long viewedTimestamp;
    @Expose
    @SerializedName("muted")
    public boolean isMuted;
    @Expose
    @SerializedName("replayedTimestamp")
    public long replayedTimestamp;
    @Expose
    @SerializedName("momentType")
    public MomentType momentType;
    @Expose
    @SerializedName("screenshotTimestamp")
    public long screenshotTimestamp;

}
