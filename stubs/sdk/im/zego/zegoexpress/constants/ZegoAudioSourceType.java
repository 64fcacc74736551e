// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): audio source of a publish channel.
package im.zego.zegoexpress.constants;

public enum ZegoAudioSourceType {
    DEFAULT,
    CUSTOM
}
