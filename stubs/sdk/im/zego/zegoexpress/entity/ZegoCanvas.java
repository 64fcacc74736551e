// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): the view a played stream
// would render into (this stand-in moves no media, so nothing is drawn).
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoViewMode;

public class ZegoCanvas {
    public Object view;
    public ZegoViewMode viewMode = ZegoViewMode.ASPECT_FIT;

    public ZegoCanvas(Object view) {
        this.view = view;
    }
}
