// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): a stream published in a room.
package im.zego.zegoexpress.entity;

public class ZegoStream {
    public ZegoUser user;
    public String streamID;
}
