package com.gartevik.sharecat.http.request;

/**
 * An empty body, "{}": the server knows the user from the token header.
 */
public class LogoutRequest {

}
