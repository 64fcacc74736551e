// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): a sent message, as handed
 * to the send callback. The stand-in sends text messages only.
 */
public class V2TIMMessage {
    private final V2TIMTextElem textElem;

    V2TIMMessage(String text) {
        this.textElem = new V2TIMTextElem(text);
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }
}
