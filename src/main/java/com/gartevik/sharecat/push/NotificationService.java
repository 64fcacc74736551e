package com.gartevik.sharecat.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.SetDeviceRequest;
import com.gartevik.sharecat.http.response.NotificationResponse;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.JWebSocketClient;

import java.net.URI;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推送
 * Pushes come over a socket from the push server, one NotificationResponse as JSON per text
 * frame. The device id is registered for the signed-in user through /user/device_token; a frame
 * with a roomId is an invitation, shown as a notification that opens SharedActivity. init can be
 * called again: it registers again and reconnects a closed socket.
 */
public class NotificationService {
    private static final String TAG = "NotificationService";
    private static final String pushUrl = "wss://push.example/push";
    private static final String CHANNEL_ID = "push";
    /** SetDeviceRequest.deviceType of this app: 1 is Android (0 is iOS). */
    private static final int DEVICE_TYPE_ANDROID = 1;

    private static NotificationService notificationService;

    private Context mContext;
    private JWebSocketClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int notificationId = 0;
    /** Held here because SharedPreferences keeps its listeners only weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener tokenListener;
    private SharedPreferences mPreferences;

    private NotificationService() {
    }

    public static synchronized NotificationService getInstance() {
        if (notificationService == null) {
            notificationService = new NotificationService();
        }
        return notificationService;
    }

    /**
     * Keeps the device id (a new one after logout cleared it), registers it when a user token is
     * stored, and connects the push socket under it. A later login (a new token) runs this again.
     */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        if (tokenListener == null) {
            tokenListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("token".equals(key) && !TextUtils.isEmpty(SharedPreferencesUtils.getUserToken())) {
                        // Posted, so the rest of the login's session fields are stored first.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                init(mContext);
                            }
                        });
                    }
                }
            };
        }
        // The file SharedPreferencesUtils keeps its values in, listened to once per application.
        SharedPreferences preferences = mContext.getSharedPreferences("YoChat", Context.MODE_PRIVATE);
        if (preferences != mPreferences) {
            mPreferences = preferences;
            mPreferences.registerOnSharedPreferenceChangeListener(tokenListener);
        }
        String deviceId = SharedPreferencesUtils.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtils.setDeviceId(deviceId);
        }
        setDeviceToken(deviceId);
        linkSocket(deviceId);
    }

    private void setDeviceToken(String deviceId) {
        // The server ties the device to the user of the token header, so there is nothing to send
        // before login.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getUserToken())) {
            Log.d(TAG, "no user yet, device not registered");
            return;
        }
        SetDeviceRequest request = new SetDeviceRequest();
        request.deviceId = deviceId;
        request.deviceType = DEVICE_TYPE_ANDROID;
        HttpRequester.getInstance().get().setDeviceToken(request).enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                Log.d(TAG, "device_token: " + response.code());
            }

            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                Log.d(TAG, "device_token failed: " + t);
            }
        });
    }

    private void linkSocket(String deviceId) {
        String url = Config.server(pushUrl);
        if (url.equals(pushUrl)) {
            // Without the setting there is no push server to reach.
            Log.d(TAG, "no push server set, push not connected");
            return;
        }
        final URI uri = URI.create(url + "?deviceId=" + deviceId);
        if (client != null && !client.isClosed()) {
            if (uri.equals(client.getURI())) {
                return;
            }
            // The device id changed (logout clears it): drop the socket of the old one.
            client.close();
        }
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.d(TAG, "push: " + message);
                final NotificationResponse response;
                try {
                    response = new Gson().fromJson(message, NotificationResponse.class);
                } catch (JsonParseException e) {
                    Log.d(TAG, "push frame not understood: " + e);
                    return;
                }
                if (response == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(response);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "push socket error: " + ex);
            }
        };
        client.connect();
    }

    /**
     * An invitation (a roomId) opens SharedActivity with the extras it reads and sets the share
     * code its 115 branch needs.
     */
    private void showNotification(NotificationResponse response) {
        if (TextUtils.isEmpty(response.getRoomId())) {
            return;
        }
        String text = TextUtils.isEmpty(response.getPopupBody()) ? "对方正在邀请你通话" : response.getPopupBody();
        SharedPreferencesUtils.setShareCode("true");
        Intent intent = new Intent(mContext, SharedActivity.class);
        intent.putExtra("from", "notification");
        intent.putExtra("roomId", response.getRoomId());
        intent.putExtra("senderPhoneNumber", response.getSenderPhoneNumber());
        intent.putExtra("senderAvatarUrl", response.getSenderAvatarUrl());
        intent.putExtra("senderNickname", response.getSenderNickname());
        intent.putExtra("startTimestamp", response.getStartTimestamp());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_HIGH));
        }
        notificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(response.getSenderNickname()) ? mContext.getString(R.string.app_name) : response.getSenderNickname())
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(notificationId, notification);
    }
}
