// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): connection state of the room.
package im.zego.zegoexpress.constants;

public enum ZegoRoomState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
