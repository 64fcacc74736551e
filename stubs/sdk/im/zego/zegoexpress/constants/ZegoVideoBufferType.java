// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): buffer type of custom video capture.
package im.zego.zegoexpress.constants;

public enum ZegoVideoBufferType {
    RAW_DATA,
    SURFACE_TEXTURE
}
