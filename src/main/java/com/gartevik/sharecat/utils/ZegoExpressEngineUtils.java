package com.gartevik.sharecat.utils;

import android.app.Application;

import com.gartevik.sharecat.base.MyApplication;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.entity.ZegoEngineProfile;

/**
 * Holds the ZEGO engine for the process. The engine is destroyed when a share ends, so getEngine
 * creates it again when none exists.
 */
public class ZegoExpressEngineUtils {
    private static final long APP_ID = 0L;
    private static final String APP_SIGN = "YOUR_ZEGO_APP_SIGN";

    private static ZegoExpressEngineUtils instance;

    public static synchronized ZegoExpressEngineUtils getInstance() {
        if (instance == null) {
            instance = new ZegoExpressEngineUtils();
        }
        return instance;
    }

    public void init() {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = APP_ID;
        profile.appSign = APP_SIGN;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = (Application) MyApplication.getContext();
        ZegoExpressEngine.createEngine(profile, null);
    }

    public ZegoExpressEngine getEngine() {
        if (ZegoExpressEngine.getEngine() == null) {
            init();
        }
        return ZegoExpressEngine.getEngine();
    }
}
