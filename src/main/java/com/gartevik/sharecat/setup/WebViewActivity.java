/*
 * Opens the URL passed in the "webViewUrl" intent extra in a WebView with JavaScript on, and shows
 * the "webViewTitle" extra as the screen title. A progress bar is toggled through the
 * WebViewClient's page start and finish callbacks. Callers must put both extras into the Intent;
 * the back button just finishes the activity.
 */
package com.gartevik.sharecat.setup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;

public class WebViewActivity extends BaseWhiteTitleActivity {
    private ProgressBar progressBar;//加载进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        initView();
    }


    @Override
    protected void initView() {
        // getStringExtra returns null when an extra is absent, and that null then reaches setText
        // and loadUrl unchanged.
        String weviewUrl = this.getIntent().getStringExtra("webViewUrl");
        String weviewTitle = this.getIntent().getStringExtra("webViewTitle");

        RelativeLayout backBtn = findViewById(R.id.back_btn);
        progressBar = findViewById(R.id.progressBar);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView webview_title = findViewById(R.id.webview_title);
        webview_title.setText(weviewTitle);

        final WebView webView = findViewById(R.id.webview);
        webView.loadUrl(weviewUrl);

        // Set after loadUrl; webViewClient is an instance field initialised before onCreate, so it
        // is not null here.
        webView.setWebViewClient(webViewClient);
        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected void initData() {

    }

    /*========================================== WebView相关 ==================================================*/
    /*加载进度*/
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webview","拦截url:"+url);
            // Logs each navigation and keeps the WebView's default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Visible while each page loads, including followed links.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };
}
