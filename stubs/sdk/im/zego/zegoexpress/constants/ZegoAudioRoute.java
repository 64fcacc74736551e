// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): where the played audio goes.
package im.zego.zegoexpress.constants;

public enum ZegoAudioRoute {
    SPEAKER(0),
    HEADPHONE(1),
    BLUETOOTH(2);

    private final int value;

    ZegoAudioRoute(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
