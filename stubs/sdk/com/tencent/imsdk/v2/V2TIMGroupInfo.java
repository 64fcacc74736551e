// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): group profile, used to
 * create a group, to change its name and as read back by getGroupsInfo.
 */
public class V2TIMGroupInfo {
    String groupID;
    String groupName;
    String groupType;
    /** 0 forbids joining; other values admit anyone (the stand-in has no approval step). */
    int groupAddOpt = 2;

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
    }
}
