/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the real SDK only
 * hands requests to the WeChat app, which is absent here. Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

/**
 * A message to share: title, description, a small thumbnail and the shared object.
 */
public class WXMediaMessage {
    /** WeChat refuses thumbnails larger than this. */
    private static final int THUMB_LENGTH_LIMIT = 64 * 1024;

    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public boolean checkArgs() {
        if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }
}
