package com.gartevik.sharecat.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;

/**
 * Shows the privacy policy, the same page the privacy dialog links to.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.webview_title)).setText("隐私政策");
        ((WebView) findViewById(R.id.webview)).loadUrl("https://docs.qq.com/doc/DTmVOTkxYR1NzTXJG");
    }

    @Override
    protected void initData() {
    }
}
