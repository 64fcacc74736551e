package com.gartevik.sharecat.http.response;

/**
 * The caller reads nothing from the /initiate_conversation answer.
 */
public class StartSharedResponse {

}
