// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): publish channel (MAIN, AUX).
package im.zego.zegoexpress.constants;

public enum ZegoPublishChannel {
    MAIN,
    AUX
}
