/*
 * Zego custom video capture handler whose start, stop and view-setter methods are all empty, so
 * nothing here supplies frames.
 */
package com.gartevik.sharecat.share.utils;

import android.view.View;

import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;

public class ZegoVideoCaptureCallback extends IZegoCustomVideoCaptureHandler {
    @Override
    public void onStart(ZegoPublishChannel channel) {

    }

    @Override
    public void onStop(ZegoPublishChannel channel) {

    }

    public void setView(View view) {
    }
}
