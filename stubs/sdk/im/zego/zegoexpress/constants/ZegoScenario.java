// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): the engine's usage scenario.
package im.zego.zegoexpress.constants;

public enum ZegoScenario {
    GENERAL,
    COMMUNICATION,
    LIVE
}
