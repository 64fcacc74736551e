// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): video settings of a publish
// channel; the encode resolution is what players of the stream are told as its video size.
package im.zego.zegoexpress.entity;

public class ZegoVideoConfig {
    /** The defaults are the SDK's 360p preset. */
    public int encodeWidth = 360;
    public int encodeHeight = 640;
    public int fps = 15;
    public int bitrate = 600;

    public void setEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
