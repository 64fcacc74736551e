/*
 * The three STS credential values, mapped from their capitalised JSON keys onto camelCase fields.
 * Each one is null when its key is missing from the body.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The keys are those of the STS body that OSSAuthCredentialsProvider reads from the same URL, so
 * one body serves both.
 */
public class OSSAuth {

    @Expose
    @SerializedName("AccessKeyId")
    public String accessKeyId;

    @Expose
    @SerializedName("AccessKeySecret")
    public String accessKeySecret;

    @Expose
    @SerializedName("SecurityToken")
    public String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
