/*
 * Adds API-level setup to AppTest for the main-screen tests: new users with profiles, finished
 * sessions between two users, and paid time. All of it is made by calling the app's Api on the
 * stub server as whichever user is stored. Helpers that create users leave that user stored, so a
 * test creates its other users first and logs in its own user last. main and comeBack clear the
 * cached main data before they open or resume the screen, then wait until it is cached again.
 */
package com.gartevik.sharecat.main;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.Api;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.StopSharedRequest;
import com.gartevik.sharecat.http.request.UserUpdateRequest;
import com.gartevik.sharecat.http.request.WXPayRequest;
import com.gartevik.sharecat.http.response.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Users and sessions made through the app's API on the stub server; the main screen as the stored user. */
abstract class MainTabsTest extends AppTest {

    protected static Api api() {
        return HttpRequester.getInstance().get();
    }

    /** A new user with this display name (and avatar, if not null); their session is stored. */
    protected static LoginResponse user(String name, String avatar) throws IOException {
        // login stores the new user, so the profile update below applies to them.
        LoginResponse u = login(newPhone());
        UserUpdateRequest profile = new UserUpdateRequest();
        profile.displayName = name;
        profile.avatarUrl = avatar;
        api().userUpdate(profile).execute();
        return u;
    }

    protected static String phone(LoginResponse u) {
        return u.getUser().getPhoneNumber();
    }

    /** A session of a (inviter) and b as both apps end it (start in seconds); a's session is stored after. */
    protected static void session(LoginResponse a, LoginResponse b, long start, String noteA, String noteB) throws IOException {
        // A room name unique to this call, taken from the clock.
        String room = "room" + System.nanoTime();
        // b ends the room first as the sharer, naming a; then a ends it as the other side, which
        // leaves a stored.
        as(b);
        end(room, phone(a), true, start, noteB);
        as(a);
        end(room, phone(b), false, start, noteA);
    }

    private static void end(String room, String other, boolean sharer, long start, String note) throws IOException {
        StopSharedRequest r = new StopSharedRequest();
        r.conversationId = room;
        r.otherPhoneNumber = other;
        r.isSender = sharer;
        r.startTimestamp = start;
        r.note = note;
        // Fails the test at once if the stub rejects either end.
        assertTrue(api().stopShared(r).execute().isSuccessful());
    }

    /** The stored user buys time: a WeChat order, paid by the billing record. */
    protected static void pay() throws IOException {
        WXPayRequest order = new WXPayRequest();
        order.productId = "share_60";
        // The order is created as the stored user, then the stub marks its trade number paid;
        // false from markPaid fails the test.
        assertTrue(server.markPaid(api().wxPayCreateOrder(order).execute().body().outTradeNo));
    }

    /** The main screen, started and resumed. */
    protected ActivityController<MainActivity> open() {
        return track(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))).setup();
    }

    /** The main screen, started and resumed, once its first /all_update has been cached. */
    protected ActivityController<MainActivity> main() {
        // Cleared first, so the wait cannot pass on data cached before this screen opened.
        SharedPreferencesUtils.setMainData("");
        ActivityController<MainActivity> c = open();
        waitFor(() -> !SharedPreferencesUtils.getMainData().isEmpty());
        return c;
    }

    /** Back to the main screen (from another screen): it caches /all_update again. */
    protected static void comeBack(ActivityController<MainActivity> c) {
        SharedPreferencesUtils.setMainData("");
        // Pausing and resuming stands in for leaving the screen and coming back to it.
        c.pause().resume();
        waitFor(() -> !SharedPreferencesUtils.getMainData().isEmpty());
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The row view at position, once the list shows that many rows. */
    protected static View row(RecyclerView list, int position) {
        // Also waits for the holder to be laid out, since a row the adapter already counts may not
        // have a view yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String startedScreen() {
        return started().getComponent().getClassName();
    }
}
