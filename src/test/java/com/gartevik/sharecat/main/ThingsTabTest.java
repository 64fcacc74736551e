/*
 * Robolectric tests of the 21 things tab. They cover loading the grid for the latest friend,
 * switching friend from the header, and marking a thing done with a picked, cropped and uploaded
 * photo plus a note. They also cover keeping or deleting a done thing, a failed upload, and having
 * no friends at all. Each test creates users and sessions, checks the app's view through the
 * progress text, and reads back through the same API the app uses to see what the server stored.
 * The helpers answer the picker and crop requests with real PNG files, and taps are spaced so the
 * fast-click guard lets them through.
 */
package com.gartevik.sharecat.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.http.request.TwentyoneThingsRepuest;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.http.response.TwentyoneThingsResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThingsTabTest extends MainTabsTest {

    /** Taps on things and friends pass Utils.isFastClick only a second after the last one. */
    private static void nextTap() throws InterruptedException {
        // A tap the guard ignores leaves no sheet or selection to assert on, so every tap on a
        // thing or friend is preceded by this sleep.
        Thread.sleep(1000);
    }

    private static TwentyoneThingsResponse.ThingsData first(String friendPhone) throws IOException {
        // Reads the first thing for a friend straight from the API, so the assertions see what the
        // server stored rather than what the screen shows. The tests use it for the thing they
        // tapped in row 0.
        return api().getTwentyoneThings(friendPhone).execute().body().getThings().get(0);
    }

    /** The 21 things tab shown, with its grid loaded. */
    private static RecyclerView things(MainActivity main) {
        // Switching to the tab starts the load, and row(grid, 0) is requested so that the method
        // returns a grid that already has rows.
        main.findViewById(R.id.tab_things).performClick();
        RecyclerView grid = main.findViewById(R.id.things_recyclerview);
        row(grid, 0);
        return grid;
    }

    private static void writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 40 bitmap compressed at full quality gives a small but valid PNG file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A photo picked from the sheet's add button. The test's first tap (first) asks for storage
     * access, and with it allowed the next opens the picker; the crop screen writes its output
     * where the app asked, then answers.
     */
    private static void pickAndCrop(MainActivity main, View sheet, boolean first) throws Exception {
        ShadowActivity shadow = shadowOf(main);
        sheet.findViewById(R.id.add_img).performClick();
        // On the test's first pick, the tap only asks for storage access; allow grants it, and the
        // second tap then starts the picker.
        if (first) {
            allow(main);
            sheet.findViewById(R.id.add_img).performClick();
        }
        // The picker is an ACTION_OPEN_DOCUMENT request answered with a file Uri. The crop request
        // is then built on that same Uri, as the assertion on its data shows.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        writePng(picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // Nothing answers the crop intent in the test, so the file is written here at the
        // EXTRA_OUTPUT path the app chose, before the result is delivered.
        writePng(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void thingsOfTheLatestFriendLoadWhenShownAndTheHeaderSwitchesFriend() throws Exception {
        LoginResponse ann = user("Ann", null), bob = user("Bob", null);
        LoginResponse me = login(newPhone());
        // Both sessions have time 0 and no notes. The test relies on Bob, recorded second,
        // counting as the latest friend.
        session(me, ann, 0, null, null);
        session(me, bob, 0, null, null);
        // Ann gets thing 1 done through the API, with an image served by the test server, so only
        // her progress can read 1/21.
        TwentyoneThingsRepuest done = new TwentyoneThingsRepuest();
        done.setFriendPhoneNumber(phone(ann));
        done.setThingId("1");
        done.setImageUrl("http://127.0.0.1:" + server.port() + "/sunrise.png");
        // An error code of 0 is taken as success, and the setup must succeed before the screen is
        // opened.
        assertEquals(0, api().setTwentyoneThings(done).execute().body().getErrorCode().intValue());
        MainActivity main = main().get();

        RecyclerView grid = things(main);
        assertEquals(21, grid.getAdapter().getItemCount());
        assertEquals("一起看日出", text(row(grid, 0), R.id.content_text));
        TextView heart = main.findViewById(R.id.heart_text);
        // Reading 0/21 shows the grid opened on Bob, who has nothing done; Ann's done thing counts
        // only once she is chosen.
        assertEquals("已完成 0/21", heart.getText().toString());

        main.findViewById(R.id.header_img).performClick();
        // The header opens a friend chooser with Bob first. Row 1 is Ann, and choosing her reloads
        // the progress and dismisses the popup.
        RecyclerView choose = popup().getContentView().findViewById(R.id.choose_friend_recyclerview);
        assertEquals("Bob", text(row(choose, 0), R.id.name_text));
        nextTap();
        row(choose, 1).findViewById(R.id.item_layout).performClick();
        waitFor(() -> "已完成 1/21".equals(heart.getText().toString()));
        assertTrue(!popup().isShowing());
    }

    @Test
    public void thingIsDoneWithAPickedCroppedUploadedPhotoAndNoteThenKeepsItsNoteThenIsDeleted() throws Exception {
        LoginResponse ann = user("Ann", null);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        MainActivity main = main().get();
        RecyclerView grid = things(main);
        TextView heart = main.findViewById(R.id.heart_text);

        nextTap();
        // The sheet for a thing not yet done shows today's date in yyyy年MM月dd日 form and hides
        // delete. Completing it without a photo only shows a toast.
        row(grid, 0).findViewById(R.id.item_layout).performClick();
        View sheet = popup().getContentView();
        assertEquals("一起看日出", text(sheet, R.id.contetn_text));
        assertEquals("时间：" + new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date()), text(sheet, R.id.time_text));
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_btn).getVisibility());
        sheet.findViewById(R.id.complete_btn).performClick();
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());

        pickAndCrop(main, sheet, true);
        View spinner = sheet.findViewById(R.id.image_progressbar_layout);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner stays up while the photo uploads, and the test waits for it to hide before
        // submitting the note.
        waitFor(() -> spinner.getVisibility() == View.GONE);

        ((EditText) sheet.findViewById(R.id.edit_content)).setText("看到了日出");
        sheet.findViewById(R.id.complete_btn).performClick();
        waitFor(() -> "已完成 1/21".equals(heart.getText().toString()));
        TwentyoneThingsResponse.ThingsData stored = first(phone(ann));
        assertEquals("看到了日出", stored.getUserDescription());
        String photo = stored.getDisplayUrl();
        // The stored display url must point at the test server, and fetching it must answer 200,
        // which shows that the uploaded photo is really served.
        assertTrue(photo, photo.startsWith("http://127.0.0.1:" + server.port() + "/"));
        try (okhttp3.Response image = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(photo).build()).execute()) {
            assertEquals(200, image.code());
        }

        // A blank note keeps the stored note and photo.
        nextTap();
        row(grid, 0).findViewById(R.id.item_layout).performClick();
        View again = popup().getContentView();
        // Reopening a done thing fills the note field from the server and shows the delete button.
        assertEquals("看到了日出", text(again, R.id.edit_content));
        assertEquals(View.VISIBLE, again.findViewById(R.id.delete_btn).getVisibility());
        ((EditText) again.findViewById(R.id.edit_content)).setText("  ");
        // A whitespace-only note is submitted. The sheet closes, the count stays at 1/21, and the
        // API still returns the first note and the same photo url.
        again.findViewById(R.id.complete_btn).performClick();
        waitFor(() -> !popup().isShowing());
        waitFor(() -> "已完成 1/21".equals(heart.getText().toString()));
        stored = first(phone(ann));
        assertEquals("看到了日出", stored.getUserDescription());
        assertEquals(photo, stored.getDisplayUrl());

        nextTap();
        row(grid, 0).findViewById(R.id.item_layout).performClick();
        popup().getContentView().findViewById(R.id.delete_btn).performClick();
        // Delete asks for confirmation in a dialog, and its right button confirms. The count then
        // falls back to 0/21, and the API reports no uploaded image for the thing.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除这件事后，已上传的照片也会被删除。", text(confirm.getWindow().getDecorView(), R.id.dialog_content));
        confirm.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "已完成 0/21".equals(heart.getText().toString()));
        assertTrue(!first(phone(ann)).isHasUserUploadedImage());
    }

    @Test
    public void aPhotoStaysWithItsClosedSheetAndAFailedUploadEndsWithAMessage() throws Exception {
        LoginResponse ann = user("Ann", null);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        MainActivity main = main().get();
        RecyclerView grid = things(main);

        nextTap();
        row(grid, 0).findViewById(R.id.item_layout).performClick();
        View sheet = popup().getContentView();
        pickAndCrop(main, sheet, true);
        // The first thing gets a photo whose upload completes, and then its sheet is closed
        // without submitting.
        waitFor(() -> sheet.findViewById(R.id.image_progressbar_layout).getVisibility() == View.GONE);
        sheet.findViewById(R.id.close_btn).performClick();

        // Another thing, with a note but no photo of its own: nothing is sent.
        nextTap();
        row(grid, 1).findViewById(R.id.item_layout).performClick();
        View other = popup().getContentView();
        ((EditText) other.findViewById(R.id.edit_content)).setText("一起做饭");
        other.findViewById(R.id.complete_btn).performClick();
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());

        // From here the server drops requests under this media path, so the next photo upload
        // fails. The finally block resets it with null so that later uploads succeed.
        server.drop("/demo-public-media/");
        try {
            // false skips the access step, because the first pick in this test already granted it.
            pickAndCrop(main, other, false);
            View spinner = other.findViewById(R.id.image_progressbar_layout);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor(() -> spinner.getVisibility() == View.GONE);
            assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server.drop(null);
        }
    }

    @Test
    public void withoutFriendsATapOnAThingOffersTheHomeTab() throws Exception {
        login(newPhone());
        MainActivity main = main().get();
        RecyclerView grid = things(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Item 2 of the pager is the things tab. The dialog's right button must move the pager to
        // item 0, the home tab, and close the dialog.
        assertEquals(2, pager.getCurrentItem());

        nextTap();
        row(grid, 0).findViewById(R.id.item_layout).performClick();
        // With no friend, a tap on a thing opens this dialog instead of the sheet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.btn_right);
        assertEquals("前往邀请", button.getText().toString());
        button.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!dialog.isShowing());
    }
}
