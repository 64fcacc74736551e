/*
 * Robolectric tests of the about screen and the generic web view screen. The about test checks the
 * version text and the channel-dependent phone line. It also checks that a long press on the QR
 * image writes a file and asks the media scanner to index it. The web view test checks that the
 * title and url passed as extras are shown and loaded, and that back finishes the screen.
 */
package com.gartevik.sharecat.setup;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutAndWebViewTest extends AppTest {

    @Test
    public void aboutShowsVersionAndLongPressSavesTheQrImage() {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.version_number_text)).getText().toString());
        // The phone line is for channel 1 only; the manifest's channel is 5.
        assertEquals(View.GONE, about.findViewById(R.id.phone_text).getVisibility());

        about.findViewById(R.id.public_no_img).performLongClick();
        assertEquals("二维码图片已经存入相册成功", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the media scan request for the saved image. Its data Uri gives the
        // file, which must sit in the dafu folder on external storage and must not be empty.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "dafu"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void webViewShowsTitleAndUrl() {
        String url = "http://127.0.0.1:" + server.port() + "/web/promo.html";
        // The screen takes its url and title from the webViewUrl and webViewTitle extras, so the
        // intent must carry both before the activity is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewUrl", url)
                .putExtra("webViewTitle", "每日签到");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("每日签到", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
