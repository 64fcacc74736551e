/*
 * A status code and its message. getMessage returns the message field inherited from
 * ServerResponse, so the text lives in the parent class.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plain status answer of the endpoints that read back nothing else.
 */
public class SmsCodeResponse extends ServerResponse {

    /**
     * Boxed: null when the body has no errorCode; unboxing it then throws.
     */
    @Expose
    @SerializedName("errorCode")
    public Integer errorCode;

    /**
     * Returns the boxed value as is; compare with equals or unbox only after a null check.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
