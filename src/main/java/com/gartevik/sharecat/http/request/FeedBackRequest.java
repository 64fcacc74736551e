/*
 * Request body carrying feedback text and a list of screenshot URLs, each serialized under the key
 * given in @SerializedName.
 */
package com.gartevik.sharecat.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedBackRequest {
    @Expose
    @SerializedName("feedback")
    public String feedback;
    @Expose
    @SerializedName("screenshotUrls")
    public List<String> screenshotUrls;
}
