/*
 * Phone number and area code; unannotated, so field names serve as JSON keys.
 */
package com.gartevik.sharecat.http.request;

public class SmsCodeRequest {
    public String phoneNumber;
    public String areaCode;
}
