/*
 * Robolectric tests of the feedback screen: picking screenshots into its four slots, each with its
 * own upload spinner, and sending the text and screenshot urls to the server. The blank-text and
 * failed-upload cases are also covered. pickImage answers a slot's gallery request with a real PNG
 * made by ImageIO. The tests then read what the server recorded to check the JSON the screen sent,
 * down to the bytes behind the screenshot url.
 */
package com.gartevik.sharecat.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackActivityTest extends AppTest {

    /** Opens the picker from a slot and answers it with a real PNG file, as the gallery would. */
    private static byte[] pickImage(FeedBackActivity feedback, int slot) throws Exception {
        feedback.findViewById(slot).performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File png = File.createTempFile("screenshot", ".png");
        png.deleteOnExit();
        // ImageIO runs on the JVM side, so the PNG is made without Android's bitmap code. The temp
        // file is deleted on exit.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return Files.readAllBytes(png.toPath());
    }

    @Test
    public void feedbackWithScreenshotIsUploadedAndSent() throws Exception {
        String phone = newPhone();
        login(phone);
        FeedBackActivity feedback = start(FeedBackActivity.class);

        byte[] image = pickImage(feedback, R.id.add_img2);
        assertNotNull(((ImageView) feedback.findViewById(R.id.add_img2)).getDrawable());
        View spinner = feedback.findViewById(R.id.image_progressbarLayout2);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() == View.GONE);

        // The server's feedback is counted first so that this test's entry can be found as the one
        // extra entry, even when earlier tests have sent feedback too.
        int before = server.feedback().size();
        ((EditText) feedback.findViewById(R.id.feed_back_edit)).setText("  画笔有时看不到  ");
        // The screen finishes once the send is accepted, and the feedback field in the JSON must
        // hold the text with its surrounding spaces trimmed.
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("谢谢你的反馈。我们会尽快联系你", ShadowToast.getTextOfLatestToast());

        List<String> all = server.feedback();
        assertEquals(before + 1, all.size());
        JsonObject sent = JsonParser.parseString(all.get(all.size() - 1)).getAsJsonObject();
        // The JSON carries the logged-in phone, the trimmed text and exactly one screenshot url,
        // because only slot 2 was filled.
        assertEquals(phone, sent.get("phoneNumber").getAsString());
        assertEquals("画笔有时看不到", sent.get("feedback").getAsString());
        JsonArray urls = sent.getAsJsonArray("screenshotUrls");
        assertEquals(1, urls.size());
        // The url serves the very image that was picked.
        try (InputStream in = new URL(urls.get(0).getAsString()).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void eachSlotsSpinnerEndsWithItsOwnUpload() throws Exception {
        login(newPhone());
        FeedBackActivity feedback = start(FeedBackActivity.class);
        // The third slot is picked before the first one's upload has answered.
        pickImage(feedback, R.id.add_img1);
        pickImage(feedback, R.id.add_img3);
        View first = feedback.findViewById(R.id.image_progressbarLayout1);
        View third = feedback.findViewById(R.id.image_progressbarLayout3);
        // Both spinners must end, which shows that the first upload's answer hides slot 1's
        // spinner and not only the latest slot's.
        waitFor(() -> first.getVisibility() == View.GONE && third.getVisibility() == View.GONE);
    }

    @Test
    public void anUploadCutOffByTheNetworkEndsItsSpinnerWithAMessage() throws Exception {
        login(newPhone());
        FeedBackActivity feedback = start(FeedBackActivity.class);
        // From here the server cuts off media uploads, and the finally block restores it so that
        // other tests upload normally.
        server.drop("/demo-public-media/");
        try {
            pickImage(feedback, R.id.add_img4);
            View spinner = feedback.findViewById(R.id.image_progressbarLayout4);
            // The spinner must still hide when the upload fails, and the failure toast must then
            // be the latest toast.
            waitFor(() -> spinner.getVisibility() == View.GONE);
            assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server.drop(null);
        }
    }

    @Test
    public void blankFeedbackSendsNothing() throws Exception {
        login(newPhone());
        FeedBackActivity feedback = start(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feed_back_edit)).setText("   ");
        feedback.findViewById(R.id.submit_btn).performClick();
        // Sent, the server would refuse it (400) and the screen would toast. Let any answer
        // arrive: one more round trip, then the looper.
        new URL("http://127.0.0.1:" + server.port() + "/web/promo.html").openConnection().getInputStream().close();
        waitFor(() -> true);
        // With no toast and the screen still open, the blank text was stopped before any request
        // went out.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(feedback.isFinishing());
    }
}
