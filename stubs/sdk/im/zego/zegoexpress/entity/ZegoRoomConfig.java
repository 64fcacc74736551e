// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): room login options.
package im.zego.zegoexpress.entity;

public class ZegoRoomConfig {
    /** 0 means no limit. */
    public int maxMemberCount = 0;
    /** Only when true are other users' joins and leaves reported (onRoomUserUpdate). */
    public boolean isUserStatusNotify = false;
}
