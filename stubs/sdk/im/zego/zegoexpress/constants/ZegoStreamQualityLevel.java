// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): network quality level.
package im.zego.zegoexpress.constants;

public enum ZegoStreamQualityLevel {
    EXCELLENT,
    GOOD,
    MEDIUM,
    BAD,
    DIE,
    UNKNOWN
}
