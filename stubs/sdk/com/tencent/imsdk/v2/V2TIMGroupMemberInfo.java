// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): a group member, as named
 * in group messages and group events.
 */
public class V2TIMGroupMemberInfo {
    /**
     * Only the user ID is kept. The SDK's member info also has names and a face URL.
     */
    private final String userID;

    V2TIMGroupMemberInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
