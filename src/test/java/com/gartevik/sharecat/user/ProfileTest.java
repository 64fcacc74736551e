/*
 * Tests the profile screen UserDataActvity in both modes: opened from login it shows next_step and
 * runs the avatar flow, opened without that extra it edits a stored name in place. ShadowActivity
 * answers the screen's for-result intents in place of the picker and crop apps, and the test
 * writes a real image where the crop output is expected. Holding the monitor of the stub server's
 * backend freezes the avatar upload halfway, so an early submit can be seen refused. The key
 * logged under tag ossServiceUploadFile ties the stored header URL to the bytes the server serves
 * back.
 */
package com.gartevik.sharecat.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.stubserver.StubServer;
import com.gartevik.sharecat.user.view.UserDataActvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Test
    public void newUserPicksCropsUploadsAvatarAndSubmitsProfile() throws Exception {
        login(newPhone());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDataActvity.class).putExtra("from", "login");
        UserDataActvity profile = Robolectric.buildActivity(UserDataActvity.class, intent).setup().get();
        // With from=login the screen shows next_step and hides sumbit_btn.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.next_step).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.sumbit_btn).getVisibility());

        // The avatar click asks for storage permission; allow grants it so the picker is launched
        // for a result.
        profile.findViewById(R.id.head_image).performClick();
        allow(profile);
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The picker answers with a content URI, which the screen passes on as the crop intent's
        // data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        // The crop app writes its picture to the file it was given.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A small valid PNG is enough for the upload that follows the crop.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", cropped);
        ((EditText) profile.findViewById(R.id.username_edit)).setText("  小猫 ");
        // The upload first fetches its credentials from the stub server's backend: while the test
        // holds that, the upload cannot end. A submit after the preview is refused until it has.
        Field backend = StubServer.class.getDeclaredField("backend");
        backend.setAccessible(true);
        // The wait after this block sees the upload log appear only once this lock is released.
        synchronized (backend.get(server)) {
            shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
            // The preview is done once the progress layout is gone, yet no upload has been logged,
            // so the upload is still pending.
            waitFor(() -> profile.findViewById(R.id.image_progressbarLayout).getVisibility() == View.GONE);
            assertTrue(ShadowLog.getLogsForTag("ossServiceUploadFile").isEmpty());
            profile.findViewById(R.id.next_step).performClick();
            assertEquals("头像上传中，请稍候", ShadowToast.getTextOfLatestToast());
        }

        waitFor(() -> !ShadowLog.getLogsForTag("ossServiceUploadFile").isEmpty());
        // The message has the form key: followed by the object key; dropping the four-character
        // prefix leaves the key, so key:a.jpg gives a.jpg.
        String key = ShadowLog.getLogsForTag("ossServiceUploadFile").get(0).msg.substring("key:".length());
        profile.findViewById(R.id.next_step).performClick();
        waitFor(profile::isFinishing);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The name was typed with spaces around it and is stored trimmed.
        assertEquals("小猫", SharedPreferencesUtils.getUserName());
        String base = "http://" + System.getProperty("sharecat.server") + "/";
        // The stored header URL is the server base, taken from the sharecat.server property,
        // joined with the key.
        assertEquals(base + key, SharedPreferencesUtils.getUserHeader());
        // The saved crop went to the public bucket and is served back at the stored url.
        byte[] saved = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp.jpg").toPath());
        try (InputStream in = new URL(base + "demo-public-media/" + key).openStream()) {
            assertArrayEquals(saved, in.readAllBytes());
        }
        try (InputStream in = new URL(SharedPreferencesUtils.getUserHeader()).openStream()) {
            assertArrayEquals(saved, in.readAllBytes());
        }
    }

    @Test
    public void updateModeShowsStoredNameRefusesEmptyNameAndDeniedStorage() throws Exception {
        login(newPhone());
        SharedPreferencesUtils.setUserName("老猫");
        // Opened without the from extra, the screen is in update mode: submit and cancel instead
        // of next_step, with the stored name filled in.
        UserDataActvity profile = start(UserDataActvity.class);
        assertEquals(View.GONE, profile.findViewById(R.id.next_step).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.cancel_btn).getVisibility());
        EditText name = profile.findViewById(R.id.username_edit);
        assertEquals("老猫", name.getText().toString());

        // A name of only spaces counts as empty and is refused.
        name.setText("   ");
        TextView submit = profile.findViewById(R.id.sumbit_btn);
        submit.performClick();
        assertEquals("用户名不得为空", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.head_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Both results are answered as denied, so the screen shows a toast instead of opening the
        // picker.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("图片读写权限被拒绝，无法操作", ShadowToast.getTextOfLatestToast());
        // Only the permission request itself was started, no picker.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        name.setText("新猫");
        // In update mode a valid submit saves the name and just finishes, opening no other screen,
        // and the login token is kept.
        submit.performClick();
        waitFor(profile::isFinishing);
        assertEquals("新猫", SharedPreferencesUtils.getUserName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(SharedPreferencesUtils.getUserToken().isEmpty());
    }
}
