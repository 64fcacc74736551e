/*
 * Generic response body holding only a message string under the message key.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerResponse {

    @Expose
    @SerializedName("message")
    public String message;

}
