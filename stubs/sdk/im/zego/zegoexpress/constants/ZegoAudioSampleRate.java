// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): sample rate of custom audio frames.
package im.zego.zegoexpress.constants;

public enum ZegoAudioSampleRate {
    ZEGO_AUDIO_SAMPLE_RATE_48K
}
