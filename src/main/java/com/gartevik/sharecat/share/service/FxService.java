/*
 * Draws strokes received over EventBus onto a full-screen overlay window that sits above other
 * apps. onCreate measures the display and registers for events. Each type-1001 message is parsed
 * from JSON and either schedules a clear of the drawing (the END action) or maps the sender's
 * point onto this screen and feeds it to a DrawableImageView. The overlay is added lazily on the
 * first stroke and removed in onDestroy, which also unregisters from EventBus. Event handling and
 * the delayed clear run on the main thread, like the service lifecycle, so the shared fields are
 * not locked.
 */
package com.gartevik.sharecat.share.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.bean.BrushMsgBean;
import com.gartevik.sharecat.otherview.DrawableImageView;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.MIUIUtils;
import com.gartevik.sharecat.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FxService extends Service {
    private static final String TAG = "FxService";
    /**
     * The last stroke point after mapping to this screen, in overlay pixels; every stroke
     * overwrites it.
     */
    float result_x, result_y;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager = null;
    private DrawableImageView mDrawableImageView;
    private RelativeLayout mFloatLayout;
    /**
     * Brush color written by setColcor and by the delayed clear; it stays 0 until one of them
     * runs.
     */
    private int mColor;
    private float screenWidth;
    private float screenHeight;
    /**
     * Full display height in pixels. screenHeight is this minus the status bar and is also the
     * overlay's height.
     */
    private float mWindowHeight;
    /**
     * Computed as screenWidth * 1280 / mWindowHeight, e.g. 1080 * 1280 / 1920 = 720 on a 1080x1920
     * display. createFloatView compares it with the sender's width to choose the mapping width.
     */
    private float mvWidth;
    private String model;
    /**
     * Read once in onCreate; it picks the smaller x shrink in createFloatView.
     */
    private boolean isMiui = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "oncreat");
        // onReceiveMsg gets events only after this call; onDestroy makes the matching unregister.
        EventBus.getDefault().register(this);
        // The real screen size in pixels, as SharedActivity.getWH reads it; the rest as
        // FloatViewUtils.initView takes them.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels;
        screenHeight = mWindowHeight - Utils.getStatusBarHeight(MyApplication.getContext());
        mvWidth = screenWidth * 1280.0f / mWindowHeight;
        isMiui = MIUIUtils.isMIUI();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "40";
            String channelName = "App Service";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, channelId).build();

            // A service started with startForegroundService on Android O and later must call
            // startForeground soon after. Here it does so on a minimum-importance channel and then
            // drops the foreground state at once, which also removes the notification.
            startForeground(1, notification);
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service runs only as a started service.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage event) {
        // 1001 carries a BrushMsgBean as JSON, as FloatViewUtils reads it.
        if (1001 == event.getType()) {
            // Gson fills the bean from the message text. The point and sizes arrive as strings and
            // are parsed below, so a non-numeric value throws NumberFormatException on the main
            // thread.
            BrushMsgBean bean = new Gson().fromJson(event.getMessage(), BrushMsgBean.class);
            // END schedules a clear. Any other action string is passed on unchanged as the touch
            // action for this point.
            if (Config.END.equals(bean.getAction())) {
                removeFloatView();
            } else {
                createFloatView(Float.parseFloat(bean.getP_x()), Float.parseFloat(bean.getP_y()), Float.parseFloat(bean.getV_width()),
                        Float.parseFloat(bean.getV_hieght()), bean.getAction(), bean.getColor_type());
            }
        }
    }

    private void createFloatView(final float eventX, final float eventY, float sourceWidth,
                                 float sourceHeight, final String touchAction, String color) {
        Log.d("test", "createFloatView:画圈收到");
        // The event position is turned into a fraction of the sender's size. For example, eventX
        // 540 with sourceWidth 1080 gives 0.5, which maps to 540 on a 1080-wide screen when
        // mvWidth equals sourceWidth. A zero width gives Infinity or NaN, not an exception.
        float computeResult_x = eventX / sourceWidth;
        float computeResult_y = eventY / sourceHeight;
        // Width used for mapping the x coordinate; shrunk slightly when the source width differs
        float width;
        // When the sender's width differs from mvWidth, x is mapped onto a slightly narrower span:
        // 1.8 pixels less on MIUI, 5 less elsewhere. For example, fraction 0.5 on a 1080-wide
        // screen gives 539.1 or 537.5 instead of 540.
        if (mvWidth != sourceWidth) {
            if (isMiui) {
                width = screenWidth - 1.8f;
            } else {
                width = screenWidth - 5f;
            }
        } else {
            width = screenWidth;
        }
        result_x = width * computeResult_x;
        // y is scaled by the full display height, then the status bar height is taken off so the
        // point fits the overlay, whose height excludes the bar too. For example, 0.5 on a 1920
        // display with a 60-pixel bar gives 960 - 60 = 900.
        result_y = mWindowHeight * computeResult_y;
        result_y = result_y - Utils.getStatusBarHeight(MyApplication.getContext());
        // The overlay window and the drawing view are created once, on the first stroke (or the
        // next one, if adding the window failed). Later strokes take the else branch and only
        // recolor and draw. onDestroy nulls both fields again.
        if (mDrawableImageView == null) {
            mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            Log.i(TAG, "mWindowManager--->" + mWindowManager);
            // Android O and later require TYPE_APPLICATION_OVERLAY for windows over other apps;
            // older versions use TYPE_PHONE. Both need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            wmParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touchable: the overlay only shows strokes, and keys and
            // touches go to the app below it.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = (int) screenWidth;
            wmParams.height = (int) screenHeight;
            LayoutInflater inflater = LayoutInflater.from(getApplication());
            // 获取浮动窗口视图所在布局
            mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.activity_wxentry, null);
            mWindowManager.addView(mFloatLayout, wmParams);
            // The color is resolved before the view is found, so the brush color applied below is
            // already current.
            setColcor(color);

            mDrawableImageView = mFloatLayout.findViewById(R.id.image_captured);
            // The bitmap is the window's size in pixels, screenWidth by screenHeight, for example
            // 1080 wide.
            final Bitmap bmp = Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888);

            mDrawableImageView.setImageBitmap(bmp);
            //笔刷宽度
            mDrawableImageView.setBrushWidth(Utils.brushWidthCalculatio(mWindowHeight));
            //笔刷颜色
            mDrawableImageView.setBrushColor(mColor);
            //笔刷移动
            mDrawableImageView.touchEvent(result_x, result_y, touchAction);

            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

        } else {
            setColcor(color);
            mDrawableImageView.setBrushColor(mColor);
            //笔刷移动
            mDrawableImageView.touchEvent(result_x, result_y, touchAction);
        }
    }

    private void setColcor(String color) {
        // Integer.valueOf throws NumberFormatException for a non-numeric code. Codes outside 1 to
        // 7 fall to default and keep the previous mColor.
        switch (Integer.valueOf(color)) {
            case 1:
                mColor = getResources().getColor(R.color.colorBrush01);
                break;
            case 2:
                mColor = getResources().getColor(R.color.colorBrush02);
                break;
            case 3:
                mColor = getResources().getColor(R.color.colorBrush03);
                break;
            case 4:
                mColor = getResources().getColor(R.color.colorBrush04);
                break;
            case 5:
                mColor = getResources().getColor(R.color.colorBrush05);
                break;
            case 6:
                mColor = getResources().getColor(R.color.colorBrush06);
                break;
            case 7:
                mColor = getResources().getColor(R.color.colorBrush07);
                break;
            default:
                break;
        }
    }

    /**
     * 笔画消失
     */
    private void removeFloatView() {
        // The Handler binds to the calling thread's looper, which is the main thread because
        // onReceiveMsg runs on MAIN. After 1200 ms the drawing is reset and the color returns to
        // colorBrush03, while the overlay window stays attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mColor = getResources().getColor(R.color.colorBrush03);
                if (mDrawableImageView != null) {
                    mDrawableImageView.reset();
                }
            }
        }, 1200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed only if it was created. Nulling the view means a still-pending
        // clear from removeFloatView finds null and skips reset.
        if (mDrawableImageView != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
            mWindowManager = null;
            mDrawableImageView = null;
        }
        // This pairs with the register in onCreate, so no events reach the service after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
