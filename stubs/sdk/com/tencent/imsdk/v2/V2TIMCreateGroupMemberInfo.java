// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): an initial member given
 * to createGroup. Callers here pass an empty list, so it carries no fields; the creator is the
 * group's only first member.
 */
public class V2TIMCreateGroupMemberInfo {
}
