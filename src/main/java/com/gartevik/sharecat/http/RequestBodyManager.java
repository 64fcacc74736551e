/*
 * Builds a string map with the phone number under phoneNumber and the code under code.
 */
package com.gartevik.sharecat.http;

import java.util.HashMap;
import java.util.Map;

public class RequestBodyManager {

    /**
     * 短信接口body
     */
    public static Map<String, String> buildLoginPostParam(String phone, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("phoneNumber", phone);
        map.put("code", code);
        return map;
    }


}
