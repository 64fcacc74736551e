/*
 * Response body wrapping the list of MomentResponse items under the momentResponses key.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedResponse {

    @Expose
    @SerializedName("momentResponses")
    public List<MomentResponse> momentResponses;
}
