/*
 * Robolectric tests for the main screen's record tab and for events posted on the EventBus, built
 * on MainTabsTest's helpers for creating users, logging in and recording sessions between them.
 * Each test logs in a new phone number first. The record test checks row order, date and time
 * formatting, and the hiding of empty notes. The other tests post an event or spoil the stored
 * token, then check what the screen shows or which screen starts next.
 */
package com.gartevik.sharecat.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.user.view.StartPageActivity;
import com.gartevik.sharecat.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsAndEventsTest extends MainTabsTest {

    /**
     * Turns a local calendar time in a fixed year into epoch seconds. The month is zero-based, as
     * Calendar.MARCH and the other constants are, and the integer division drops the milliseconds.
     */
    private static long seconds(int month, int day, int hour, int minute) {
        return new GregorianCalendar(2023, month, day, hour, minute).getTimeInMillis() / 1000;
    }

    @Test
    public void recordsShowNameDateTimeAndBothNotesHidingEmptyOnes() throws Exception {
        LoginResponse ann = user("Ann", null), bob = user("Bob", null);
        LoginResponse me = login(newPhone());
        // Ann's session carries both notes and Bob's carries neither, so one row proves that each
        // note shows and the other that both are hidden.
        session(me, ann, seconds(Calendar.MARCH, 7, 9, 5), "fun", "thanks");
        session(me, bob, seconds(Calendar.APRIL, 12, 18, 30), null, null);
        MainActivity main = main().get();
        main.findViewById(R.id.tab_record).performClick();
        RecyclerView records = main.findViewById(R.id.checkrecord_recyclerview);

        // Row 0 is Bob's later session, so records are listed newest first. The date renders in
        // MM月dd日 form and the time as HH:mm, both zero-padded, as the 03月07日 and 09:05 of the
        // earlier row show.
        View latest = row(records, 0);
        assertEquals("Bob", text(latest, R.id.record_item_name_text));
        assertEquals("04月12日", text(latest, R.id.record_item_time_text));
        assertEquals("18:30", text(latest, R.id.record_item_righttime_text));
        assertEquals(View.GONE, latest.findViewById(R.id.record_item_othermood_layout).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.record_item_mood_text).getVisibility());

        View earlier = row(records, 1);
        assertEquals("Ann", text(earlier, R.id.record_item_name_text));
        assertEquals("03月07日", text(earlier, R.id.record_item_time_text));
        assertEquals("09:05", text(earlier, R.id.record_item_righttime_text));
        // Notes are hidden by setting the views to GONE, not by emptying them, so both visibility
        // and text are checked.
        assertEquals(View.VISIBLE, earlier.findViewById(R.id.record_item_othermood_layout).getVisibility());
        assertEquals("thanks", text(earlier, R.id.record_item_othermood_text));
        assertEquals(View.VISIBLE, earlier.findViewById(R.id.record_item_mood_text).getVisibility());
        assertEquals("fun", text(earlier, R.id.record_item_mood_text));
    }

    @Test
    public void afterARecreateThePaymentEventReachesTheHomeTabOnScreen() throws Exception {
        login(newPhone());
        // After the recreate, the tab built anew must still get the event. The latest dialog is
        // captured first so that an older dialog is not mistaken for the new one.
        main().recreate();
        Dialog before = ShadowDialog.getLatestDialog();
        // Code 116 is posted with empty text, and the test passes only once a dialog other than
        // the earlier one is showing.
        EventBus.getDefault().post(new EventMessage(116, ""));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imToastEventIsShown() throws Exception {
        login(newPhone());
        main();
        // Code 117 carries its toast text in the message itself, and the test waits for exactly
        // that text to be toasted.
        EventBus.getDefault().post(new EventMessage(117, "对方已挂断"));
        waitFor(() -> "对方已挂断".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rejectedTokenLogsOutToTheStartPage() throws Exception {
        login(newPhone());
        // The server never issued this token, and opening the main screen with it is expected to
        // log the user out.
        SharedPreferencesUtils.setUserToken("expired");
        open();
        Intent restart = started();
        assertEquals(StartPageActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so that the task holding the main screen is
        // dropped, and the stored token must read back as the empty string.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SharedPreferencesUtils.getUserToken());
    }
}
