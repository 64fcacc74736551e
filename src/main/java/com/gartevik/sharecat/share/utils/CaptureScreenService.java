package com.gartevik.sharecat.share.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 屏幕录制服务
 * From Android Q on, a MediaProjection must be held by a foreground service of type
 * mediaProjection. SharedActivity passes the capture permission's result as "code" and "data";
 * this service makes the projection, sets SharedActivity.mMediaProjection and posts event 108, on
 * which SharedActivity joins the room. Stopping the service stops the projection.
 */
public class CaptureScreenService extends Service {
    private static final String TAG = "CaptureScreenService";
    private static final String CHANNEL_ID = "capture_screen";
    private static final int NOTIFICATION_ID = 108;

    private MediaProjection mediaProjection;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "屏幕共享", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在共享屏幕")
                .build();
        // The foreground type must be in place before the projection is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        if (intent != null) {
            int code = intent.getIntExtra("code", 0);
            Intent data = intent.getParcelableExtra("data");
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = manager.getMediaProjection(code, data);
            Log.d(TAG, "mediaProjection=" + mediaProjection);
            SharedActivity.mMediaProjection = mediaProjection;
            EventBus.getDefault().post(new EventMessage(108, ""));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        stopForeground(true);
    }
}
