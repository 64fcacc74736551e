/*
 * Process-wide application object. onCreate stores a static context for getContext, sets the
 * isFirst flag to true and then initializes the Zego engine, push, IM, Mob and Bugly SDKs in that
 * order. onTerminate undoes a session only when SharedPreferencesUtils reports one as started. In
 * that case it records the conversation end, destroys the Zego engine, clears the start flag and
 * sends DISCONNECT over the WebSocket.
 */
package com.gartevik.sharecat.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.push.NotificationService;
import com.gartevik.sharecat.utils.StatisticalUtils;
import com.gartevik.sharecat.utils.TencentIMUtils;
import com.gartevik.sharecat.utils.WebSocketUtils;
import com.gartevik.sharecat.utils.ZegoExpressEngineUtils;
import com.mob.MobSDK;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.tencent.bugly.crashreport.CrashReport;

import im.zego.zegoexpress.ZegoExpressEngine;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getContext returns null if it is called before the application has
     * been created.
     */
    private static Context myContext;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        myContext = this;

        // Written as true on every process start, not just the first one.
        SharedPreferencesUtils.setIsFirst(true);
        initSDK();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("test","onTerminate");
        // Teardown runs only for a session marked as started. Otherwise nothing happens beyond the
        // log line.
        if(SharedPreferencesUtils.getIsStart()){
            StatisticalUtils.getInstance().addEndConversation(SharedPreferencesUtils.getSendId(),SharedPreferencesUtils.getTime());

            ZegoExpressEngine engine = ZegoExpressEngineUtils.getInstance().getEngine();

            // The handler is detached before destroyEngine so that no further events reach it
            // during teardown.
            if (engine != null) {
                // 设置事件回调为空
                engine.setEventHandler(null);
            }
            ZegoExpressEngine.destroyEngine(null);
            // The start flag is cleared before the disconnect message is sent, so a later
            // onTerminate skips the teardown.
            SharedPreferencesUtils.setIsStart(false);
            WebSocketUtils.getInstance().sendSocketMsg(null,"DISCONNECT",SharedPreferencesUtils.getSendId());
            WebSocketUtils.getInstance().setClose(true);
            Log.d("test","inonTerminate");
        }
    }

    public void initSDK() {
        //初始化即构
        ZegoExpressEngine.destroyEngine(null);
        // The destroyEngine call just above ensures that no earlier engine in this process
        // survives when the helper initializes.
        ZegoExpressEngineUtils.getInstance().init();
        //推送
        NotificationService.getInstance().init(this);
        //初始化IM
        TencentIMUtils.getInstance().init(this);
        //初始化mob
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        // Reports the privacy-policy grant as true. The null argument means no callback is given
        // for the result.
        MobSDK.submitPolicyGrantResult(true, null);
        MobLink.setRestoreSceneListener(new RestoreSceneListener() {
            @Override
            public Class<? extends Activity> willRestoreScene(Scene scene) {
                // Returning null means no activity is chosen for a restored link scene. The other
                // two callbacks do nothing.
                return null;
            }

            @Override
            public void notFoundScene(Scene scene) {
            }

            @Override
            public void completeRestore(Scene scene) {
            }
        });
        //bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static Context getContext() {
        return myContext;
    }
}
