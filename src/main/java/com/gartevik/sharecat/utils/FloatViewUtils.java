/*
 * Draws brush strokes that arrive as messages onto a full-screen overlay window that lets touches
 * pass through to the apps below. initView stores the context, registers the singleton with
 * EventBus and reads the screen size and density. After that, onReceiveMsg runs on the main
 * thread: type 1001 messages carry brush points, which go either to createFloatView (to scale the
 * point and add the overlay on first use) or to removeFloatView (to end the stroke), and type 109
 * messages switch between landscape and portrait sizes and resize a live overlay. The screen
 * sizes, orientation flag, colour and overlay views are fields shared by all these paths, and
 * destroyView removes the overlay and drops the singleton, so a later getInstance needs initView
 * again.
 */
package com.gartevik.sharecat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.bean.BrushMsgBean;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.otherview.DrawableImageView;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 画圆圈的工具
 */

public class FloatViewUtils {
    private WindowManager mWindowManager = null;
    private Context mContext;
    private DrawableImageView mDrawableImageView;
    private RelativeLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private boolean isMiui = false;
    private static final String TAG = "FloatViewUtils";

    /**
     * Overlay window size in pixels, with the status bar subtracted from the width in landscape
     * and from the height in portrait.
     */
    private float screenWidth;
    private float screenHeight;
    private float density;
    private int mColor;
    /**
     * Full window width, set only by a type 109 message; until one arrives it keeps the default 0.
     */
    private float mWindoWidth;
    private float mvWidth;
    /**
     * Full screen height including the status bar, used to scale incoming y values and, in
     * portrait, to size the brush.
     */
    private float mWindowHeight;
    private String model;
    private static FloatViewUtils floatViewUtils;
    boolean isLandscape = false;

    private FloatViewUtils() {

    }

    /**
     * Builds the single instance lazily; synchronized so two threads calling first still share one
     * object.
     */
    public static synchronized FloatViewUtils getInstance() {
        if (floatViewUtils == null) {
            floatViewUtils = new FloatViewUtils();
        }
        return floatViewUtils;
    }

    public void initView(Context context) {
        mContext = context;

        // The guard matters because EventBus throws if the same subscriber is registered twice, as
        // happens when initView is called again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Default brush colour, the same one removeFloatView restores after each stroke.
        mColor = ContextCompat.getColor(context, R.color.colorBrush03);
        screenWidth = SharedPreferencesUtils.getScreenWidth();
        mWindowHeight = SharedPreferencesUtils.getScreenHeight();
        density = SharedPreferencesUtils.getScreenDensity();
        model = Build.MODEL;
        // Overlay height in portrait leaves out the status bar, which is why createFloatView later
        // shifts y up by that height.
        screenHeight = mWindowHeight - Utils.getStatusBarHeight(MyApplication.getContext());
        // Width this screen would have if scaled to a height of 1280 at the same aspect ratio,
        // e.g. 1080 × 1280 / 2340 ≈ 590.8; createFloatView compares it with the sender's view
        // width.
        mvWidth = screenWidth * 1280.0f / mWindowHeight;
        isMiui = MIUIUtils.isMIUI();
    }


    /**
     * Last mapped point, kept in fields and overwritten by each call to createFloatView.
     */
    float result_x;
    float result_y;

    /**
     * Maps a point given in the sender's view size (v_w × v_h) to this window's pixels and passes
     * it to the brush. The overlay window is built on the first call that can add it and reused
     * on later ones.
     * Example: location_x 100 in v_w 400 over a window width of 1080 gives 270. A v_w or v_h of 0
     * gives Infinity or NaN, not an exception.
     */
    private void createFloatView(float location_x, float location_y, float v_w, float v_h, String action, String color_type) {

        float windowWidth = mWindoWidth;
        // In landscape, the overlay's width excludes the status bar, so x is scaled to the full
        // window width and then shifted left by the status bar height.
        if (isLandscape) {
            result_x = location_x / v_w * windowWidth;
            result_y = location_y / v_h * mWindowHeight;
            result_x = result_x - Utils.getStatusBarHeight(MyApplication.getContext());
            Log.d("test", "location_x=" + location_x + "location_y=" + location_y + "v_w=" + v_w + "v_h=" + v_h + "result_x=" + result_x
                    + "result_y=" + result_y + "screenWidth=" + screenWidth + "mWindowHeight=" + mWindowHeight);
        } else {
            // When the sender's width differs from mvWidth, x is scaled to the screen width minus
            // a small margin: 1.8 px on MIUI, 5 px otherwise.
            if (mvWidth != v_w) {
                windowWidth = isMiui ? screenWidth - 1.8f : screenWidth - 5;
            }
            result_x = location_x / v_w * windowWidth;
            result_y = location_y / v_h * mWindowHeight;

            result_y = result_y - Utils.getStatusBarHeight(MyApplication.getContext());
            Log.d("test", "isLandscape == false");
        }

        // The colour is re-read from every point, so a colour change takes effect mid-stroke.
        if (mDrawableImageView != null) {
            setColor(color_type);
            mDrawableImageView.setBrushColor(mColor);
            mDrawableImageView.touchEvent(result_x, result_y, action);
        }else {
            if (mDrawableImageView == null) {
                mWindowManager = (WindowManager) ReflectionUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);

                wmParams = new WindowManager.LayoutParams();
                Log.i(TAG, "mWindowManager--->" + mWindowManager);
                // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over
                // other apps; older versions use TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // 设置window type
                else
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，带透明通道

                // 设置Window flag
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角
                // 以屏幕左上角为原点，设置x、y初始值
                wmParams.x = 0;
                wmParams.y = 0;

                // 设置悬浮窗口长宽数据
                //注意，这里的width和height均使用px而非dp
                wmParams.width = (int) screenWidth;
                wmParams.height = (int) screenHeight;
                // A blank, transparent ARGB bitmap the size of the overlay serves as the drawing
                // surface.
                Bitmap bitmap = Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888);


                LayoutInflater inflater = LayoutInflater.from(ReflectionUtils.getApplication());
                // The layout must hold a DrawableImageView with id image_captured; it is inflated
                // with no parent because the WindowManager hosts it.
                mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.activity_wxentry, null);

                mWindowManager.addView(mFloatLayout, wmParams);
                // The colour is set before the brush is configured, so the very first point
                // already has the sender's colour.
                setColor(color_type);
                mDrawableImageView = mFloatLayout.findViewById(R.id.image_captured);
                mDrawableImageView.setImageBitmap(bitmap);


                // Brush width comes from the window width in landscape and from the full height in
                // portrait.
                if (isLandscape) {
                    mDrawableImageView.setBrushWidth(Utils.brushWidthCalculatio(mWindoWidth));
                } else {
                    mDrawableImageView.setBrushWidth(Utils.brushWidthCalculatio(mWindowHeight));
                }

                mDrawableImageView.setBrushColor(mColor);
                mDrawableImageView.touchEvent(result_x, result_y, action);
                mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on null or non-numeric input; a number outside
     * 1 to 7 leaves mColor unchanged, so the previous colour stays.
     */
    private void setColor(String color_type) {
        switch (Integer.valueOf(color_type)) {
            case 1:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush01);
                break;
            case 2:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush02);
                break;
            case 3:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush03);
                break;
            case 4:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush04);
                break;
            case 5:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush05);
                break;
            case 6:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush06);
                break;
            case 7:
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush07);
                break;
        }
    }


    /**
     * Returns the bitmap's memory in bytes, picking the most precise call for the running API
     * level.
     */
    @SuppressLint("NewApi")
    public int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //API 19 bitmap.getByteCount()不太准确 （API 19之前所占内存统计方式不一样)

            return bitmap.getAllocationByteCount();

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {  //API 12

            return bitmap.getByteCount();
        }

        // Before API 12 the size is rows × bytes per row, e.g. 50 rows of 400 bytes gives 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();  //earlier version
    }


    /**
     * Lifts the pen at once, which finishes the stroke. On the next turn of the caller's Looper,
     * which is the main thread when called from onReceiveMsg, it resets the brush to the default
     * colour and takes the finished strokes off; a stroke begun since stays, and so does the window.
     */
    private void removeFloatView() {
        if (mDrawableImageView != null)
            mDrawableImageView.touchEventUp();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mColor = ContextCompat.getColor(mContext, R.color.colorBrush03);
                if (mDrawableImageView != null)
                    mDrawableImageView.removePenIfNecessary();
            }
        }, 1);
    }

    /**
     * The window is removed only if the overlay was actually added, and the singleton is cleared
     * so the next getInstance returns a fresh object with no screen data.
     */
    public void destroyView() {
        if (mDrawableImageView != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
            mWindowManager = null;
            mDrawableImageView = null;
        }
        floatViewUtils = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 使用注解主要是使用post方法时能够接收到
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage event) {
        Log.e(TAG, "onReceiveMsg: " + event.toString());
        // Type 1001 carries a JSON brush point; Float.parseFloat throws if any coordinate or size
        // is null or not a number.
        if (1001 == event.getType()) {//坐标代表消息
            BrushMsgBean brushMsgBean = new Gson().fromJson(event.getMessage(), BrushMsgBean.class);
            // An END action finishes the stroke instead of drawing a point.
            if (Config.END.equals(brushMsgBean.getAction())) {
                removeFloatView();
            } else {
                String location_x = brushMsgBean.getP_x();
                String location_y = brushMsgBean.getP_y();
                String v_w = brushMsgBean.getV_width();
                String v_h = brushMsgBean.getV_hieght();
                createFloatView(Float.parseFloat(location_x), Float.parseFloat(location_y), Float.parseFloat(v_w), Float.parseFloat(v_h), brushMsgBean.getAction(), brushMsgBean.getColor_type());
            }

        } else if (109 == event.getType()) {//横竖状态代表消息
            // Skips the message when the stored width already equals the current one, so repeated
            // orientation messages do no work; the first message differs unless the width is 0.
            if ((int) SharedPreferencesUtils.getScreenWidth() == mWindoWidth) {
                return;
            } else {
                mWindoWidth = SharedPreferencesUtils.getScreenWidth();
                mWindowHeight = SharedPreferencesUtils.getScreenHeight();
                // "h" means landscape, and any other message is treated as portrait.
                if ("h".equals(event.getMessage())) {
                    isLandscape = true;
                    screenWidth = mWindoWidth - Utils.getStatusBarHeight(MyApplication.getContext());
                    screenHeight = mWindowHeight;
                } else {
                    isLandscape = false;
                    screenWidth = mWindoWidth;
                    screenHeight = mWindowHeight - Utils.getStatusBarHeight(MyApplication.getContext());
                }
                // An overlay that already exists is resized in place and given a new blank bitmap,
                // so what it showed is dropped; if there is none yet, createFloatView builds it
                // with the new sizes.
                if (mDrawableImageView != null) {
                    wmParams.width = (int) screenWidth;
                    wmParams.height = (int) screenHeight;
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);//刷新显示
                    Bitmap bitmap = Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888);
                    mDrawableImageView.setImageBitmap(bitmap);
                    if (isLandscape) {
                        mDrawableImageView.setBrushWidth(Utils.brushWidthCalculatio(mWindoWidth));
                    } else {
                        mDrawableImageView.setBrushWidth(Utils.brushWidthCalculatio(mWindowHeight));
                    }
                }
            }

        }
    }


}
