/*
 * Shows a fixed help page in a WebView with JavaScript turned on. A back button closes the screen,
 * and a progress bar is shown by the WebViewClient when a page starts loading and hidden when it
 * finishes.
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

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;

public class UsingTutorialActivity extends BaseActivity {
    /**
     * Toggled only by webViewClient's page callbacks.
     */
    private ProgressBar progressBar;//加载进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial);
        initView();
    }


    @Override
    protected void initView() {
        RelativeLayout backBtn = findViewById(R.id.back_btn);
        progressBar = findViewById(R.id.progressBar);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final WebView webView = findViewById(R.id.webview);
        webView.loadUrl("https://help.example/app_help_doc.html");
        // webViewClient is an instance field, initialised before onCreate runs, so it is not null
        // when assigned here.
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
            // Only logs the URL; returning the default result leaves navigation to the WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown again for every page load, including links followed inside the page.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };
}
