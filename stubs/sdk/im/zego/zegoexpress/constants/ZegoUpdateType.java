// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): user or stream added to or deleted from the room.
package im.zego.zegoexpress.constants;

public enum ZegoUpdateType {
    ADD,
    DELETE
}
