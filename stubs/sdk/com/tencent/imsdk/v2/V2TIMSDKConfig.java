// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): SDK settings. The log
 * level uses the SDK's values (0 none, 3 debug, 4 info, 5 warn, 6 error) and filters the
 * stand-in's log lines.
 */
public class V2TIMSDKConfig {
    int logLevel = 3;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
