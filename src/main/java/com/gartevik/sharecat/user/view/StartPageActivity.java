/*
 * Decides where the app goes at launch, after a half-second pause on the start screen. A launcher
 * start that lands on an existing task is dropped at once. Otherwise onCreate reads the
 * first-download flag, and onResume schedules initData, which onPause cancels. initData stops
 * devices below API 26 with a dialog and sends users with a stored token to MainActivity. Anyone
 * else triggers an open request and is sent to StartDialogActivity or OneKeyLoginActivity, after
 * which the start page finishes.
 */
package com.gartevik.sharecat.user.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.LoginOpenRequest;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartPageActivity extends BaseActivity {
    boolean isFirstDownLoad = true;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        // When the app is already running and its launcher icon is tapped again, this activity can
        // start on top of the existing task. Finishing here returns the user to that task instead
        // of restarting the flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        SharedPreferencesUtils.setIsStart(false);
        // Read once here, so a change to the stored flag after onCreate does not affect how this
        // instance routes.
        isFirstDownLoad = SharedPreferencesUtils.getIsFirstDownLoad();
        hideVirtualKey();
    }

    private void hideVirtualKey() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //虚拟按键的隐藏方法
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        Log.d("test", "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delays routing so the start page stays visible for 500 ms. It is queued on every resume
        // and dropped on pause.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 500);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback on this handler, including the delayed
        // initData.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initData() {
        // Below API 26 nothing is routed, and the activity stays until the dialog's button
        // finishes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            new AlertDialog.Builder(this)
                    .setTitle("暂不兼容android8.0以下设备使用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            // A non-empty stored token skips the login flow entirely.
            if (!SharedPreferencesUtils.getUserToken().isEmpty()) {
                Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                startActivity(intent);
            } else {
                String senderId = SharedPreferencesUtils.getSenderId();
                if ("".equals(senderId)) {
                    senderId = Utils.createRNum(10);
                    SharedPreferencesUtils.setSenderId(senderId);
                }
                // The request is only queued, and the routing below goes on without waiting for a
                // reply.
                loginOpen(senderId);
                if (isFirstDownLoad) {
                    int channel = Utils.getChannel(this);
                    // The consent screen appears only on a first run with channel 1, 2, 3 or 5. A
                    // first run on channel 5 opens StartDialogActivity. Channel 4, or any later
                    // run, goes straight to OneKeyLoginActivity.
                    if (1 == channel || 2 == channel || 5 == channel || 3 == channel) {
                        Intent intent = new Intent(StartPageActivity.this, StartDialogActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(StartPageActivity.this, OneKeyLoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(StartPageActivity.this, OneKeyLoginActivity.class);
                    startActivity(intent);
                }
            }

            // Runs after each API 26+ route, so pressing back on the next screen does not return
            // to the start page.
            finish();
        }
    }

    @Override
    protected void initView() {
    }

    private void loginOpen(String senderId) {
        int channel = Utils.getChannel(this);
        LoginOpenRequest loginOpenRequest = new LoginOpenRequest();
        loginOpenRequest.setSenderId(senderId);
        // The channel number is sent as decimal text, so 2 becomes "2".
        loginOpenRequest.setAppStoreNo(channel + "");
        HttpRequester.getInstance().get()
                .loginOpen(loginOpenRequest)
                .enqueue(new Callback<SmsCodeResponse>() {
                    @Override
                    public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                    }
                });
    }
}
