package com.gartevik.sharecat.setup;

import android.os.Bundle;

/**
 * The privacy policy in the web page screen: the same page the privacy dialog links to.
 */
public class PrivacyActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("webViewTitle", "隐私政策");
        getIntent().putExtra("webViewUrl", "https://docs.qq.com/doc/DTmVOTkxYR1NzTXJG");
        super.onCreate(savedInstanceState);
    }
}
