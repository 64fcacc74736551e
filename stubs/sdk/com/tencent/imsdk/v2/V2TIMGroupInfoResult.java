// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): one group's entry in a
 * getGroupsInfo answer; result code 10010 means the group does not exist or was dismissed.
 */
public class V2TIMGroupInfoResult {
    private final int resultCode;
    private final V2TIMGroupInfo groupInfo;

    V2TIMGroupInfoResult(int resultCode, V2TIMGroupInfo groupInfo) {
        this.resultCode = resultCode;
        this.groupInfo = groupInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
