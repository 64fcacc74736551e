// Stand-in for Aliyun phone-number one-key auth (com.mobile.auth.gatewayauth, a sign-in service not
// served here): the result of an auth call, passed to TokenResultListener as JSON.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only code, msg and token are kept and written to JSON. The SDK's TokenRet carries more fields,
 * which this stub never sets.
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = o.optString("code", null);
            ret.msg = o.optString("msg", null);
            ret.token = o.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code).put("msg", msg).put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }
}
