// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): format of a custom audio frame.
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioSampleRate;

public class ZegoAudioFrameParam {
    public ZegoAudioSampleRate sampleRate;
    public ZegoAudioChannel channel = ZegoAudioChannel.MONO;
}
