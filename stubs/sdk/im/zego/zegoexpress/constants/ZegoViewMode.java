// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): how a played video fits its view.
package im.zego.zegoexpress.constants;

public enum ZegoViewMode {
    ASPECT_FIT,
    ASPECT_FILL,
    SCALE_TO_FILL
}
