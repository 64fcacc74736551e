package com.gartevik.sharecat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.LogoutRequest;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.user.view.StartPageActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers shared by the screens: app facts (channel, version), session end, screen and keyboard,
 * time formatting, toasts and small random ids.
 */
public class Utils {

    /** Clicks closer together than this (ms) are refused by isFastClick. */
    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * Set while a logout is under way (main thread only), so that the logout events its own
     * /logout call can cause (a 403 posts one) do not start another.
     */
    private static boolean loggingOut;

    private static final Random random = new Random();

    /**
     * The store channel the app was built for: the manifest's meta-data "CHANNEL", read on every
     * call. 0 when it is missing.
     */
    public static int getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getInt("CHANNEL", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The app's versionName, "" if unknown.
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Tells the app that the session is over; MainActivity answers with logout. message is the
     * reason (e.g. "你的账号在其他设备登录").
     */
    public static void sendLogoutEvent(String message) {
        EventBus.getDefault().post(new EventMessage(EventMessage.LOGOUT, message));
    }

    /**
     * Ends the session: leaves IM (its groups too), closes the chat socket, tells the server
     * (POST /logout, sent while the token is still stored, since the server knows the user by
     * it), then, when the server has answered or the call failed, clears everything stored
     * (SharedPreferencesUtils.logout) and starts the app again from StartPageActivity on a fresh
     * task, which leads to the login screens. Runs on the main thread; callable from any thread.
     */
    public static void logout(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logout(context);
                }
            });
            return;
        }
        if (loggingOut) {
            return;
        }
        loggingOut = true;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // Reads the group id and phone number, so it runs before the store is cleared.
        TencentIMUtils.getInstance().loginout();
        WebSocketUtils.getInstance().setClose(true);
        WebSocketUtils.getInstance().closeSocket();

        if (SharedPreferencesUtils.getUserToken().isEmpty()) {
            finishLogout(appContext);
            return;
        }
        HttpRequester.getInstance().get().logout(new LogoutRequest()).enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                finishLogout(appContext);
            }

            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                finishLogout(appContext);
            }
        });
    }

    private static void finishLogout(Context context) {
        SharedPreferencesUtils.logout();
        loggingOut = false;
        Intent intent = new Intent(context, StartPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares the invitation link (with this user's id) to a WeChat chat.
     */
    public static void inviteFriends(Context context) {
        String shareText = "好友邀请你使用大福手机同屏啦";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        String shareUrl = "http://share.example/wechat_invite.html?share_user_id=" + SharedPreferencesUtils.getUserId();
        WxUtils.shareWeb(context, shareUrl, "轻松解决父母手机问题", shareText, bitmap);
    }

    public static void ToastUtils(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastForNetwork(Context context) {
        ToastUtils(context, "网络连接不可用，请检查网络设置");
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the click may go ahead: at least a second since the last accepted one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * length random decimal digits, e.g. createRNum(10) gives "0384719265".
     */
    public static String createRNum(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * Six random decimal digits.
     */
    public static String createRNum() {
        return createRNum(6);
    }

    public static void hideKeyboard(Context context, View view) {
        ViewUtils.hideKeyboard(context, view);
    }

    public static void popupKeyboard(Context context) {
        ViewUtils.showKeyboard(context);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the device shows an on-screen navigation bar (the system's own setting, which the
     * qemu.hw.mainkeys property overrides).
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBar = id > 0 && resources.getBoolean(id);
        String mainKeys = MIUIUtils.getSystemProperty("qemu.hw.mainkeys");
        if ("1".equals(mainKeys)) {
            hasBar = false;
        } else if ("0".equals(mainKeys)) {
            hasBar = true;
        }
        return hasBar;
    }

    /**
     * Hides the navigation bar; a swipe from the edge shows it for a while.
     */
    public static void hideVirtualKey(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Brush stroke width (px) for a drawing surface whose long side is height px: 1/160 of it,
     * e.g. 8 px on 1280.
     */
    public static float brushWidthCalculatio(float height) {
        return height / 160f;
    }

    /**
     * 0 without headphones, 1 with wired (or USB) headphones, 2 with Bluetooth headphones.
     */
    public static int getheadsetStatsu(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }
        int status = 0;
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    return 1;
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    status = 2;
                    break;
                default:
                    break;
            }
        }
        return status;
    }

    /**
     * Saves bitmap as a JPEG named name.jpg in the cache directory and gives its file Uri; null
     * if it cannot be written.
     */
    public static Uri saveBitmap(Bitmap bitmap, String name) {
        File file = new File(MyApplication.getContext().getCacheDir(), name + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** e.g. "03月07日" */
    public static String MonthDay(long time) {
        return format("MM月dd日", time);
    }

    /** e.g. "09:05" */
    public static String Hourmin(long time) {
        return format("HH:mm", time);
    }

    /** e.g. "2024年03月07日" */
    public static String YearsMonthDay(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /** e.g. "2024-03-07 09:05:31" */
    public static String getDate(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * Formats a server time (milliseconds) in the phone's time zone.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
