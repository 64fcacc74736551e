// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): connection and login
 * state events; override the ones needed.
 */
public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
