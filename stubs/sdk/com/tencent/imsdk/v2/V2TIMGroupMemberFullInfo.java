// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): a group member as listed
 * by getGroupMemberList.
 */
public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    /**
     * Only the user ID is carried. The SDK's full member info also carries details such as the
     * member's role and join time.
     */
    V2TIMGroupMemberFullInfo(String userID) {
        super(userID);
    }
}
