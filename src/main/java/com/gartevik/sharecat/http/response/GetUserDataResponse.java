/*
 * Reads only tencentToken from the answer; Gson skips every other key, and the field is null when
 * that key is missing.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetUserDataResponse {

    @Expose
    @SerializedName("tencentToken")
    public String tencentToken;

    public String getTencentToken() {
        return tencentToken;
    }
}
