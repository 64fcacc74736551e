/*
 * Screen with two buttons that start and stop FxService, which draws received strokes in an
 * overlay window. On Android O and later it starts the service with startForegroundService,
 * because FxService calls startForeground in its onCreate.
 */
package com.gartevik.sharecat.share.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.share.service.FxService;

public class StartSharedActivity extends BaseActivity {

    private static final String TAG = "StartSharedActivity";
    LinearLayout mFloatLayout;
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    ImageView mFloatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_shared);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        findViewById(R.id.start_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartSharedActivity.this, FxService.class);
                // Android O and later restrict plain startService from the background. The
                // foreground variant pairs with the startForeground call in FxService.onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        });
        findViewById(R.id.stop_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartSharedActivity.this, FxService.class);

                // Stopping runs FxService.onDestroy, which removes the overlay and unregisters
                // from EventBus. It does nothing if the service is not running.
                stopService(intent);
            }
        });
    }

    @Override
    protected void initData() {
    }
}
