// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): audio channel layout of custom audio frames.
package im.zego.zegoexpress.constants;

public enum ZegoAudioChannel {
    MONO,
    STEREO
}
