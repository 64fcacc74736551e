// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): told when the engine starts
// and stops taking custom-captured video on a channel (when that channel starts or stops
// publishing).
package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.constants.ZegoPublishChannel;

public abstract class IZegoCustomVideoCaptureHandler {
    public void onStart(ZegoPublishChannel channel) {
    }

    public void onStop(ZegoPublishChannel channel) {
    }
}
