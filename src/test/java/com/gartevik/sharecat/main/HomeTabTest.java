/*
 * Exercises the home tab of MainActivity against the stub server: main data cached on every
 * resume, update prompts, friend heads, starting shares by WeChat, by QQ or from a friend's head,
 * the two-second click guard and the top-up dialog. Each test logs in a fresh phone and shapes the
 * server through the API helpers of MainTabsTest. It then opens the screen with main() and checks
 * views, started intents, dialogs and the stub's records. Server switches and the click time a
 * test changes are put back in finally blocks, so later tests start from the defaults.
 */
package com.gartevik.sharecat.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.setup.SetupActivity;
import com.gartevik.sharecat.setup.TaskActivity;
import com.gartevik.sharecat.setup.TopupActivity;
import com.gartevik.sharecat.setup.WebViewActivity;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.EventMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends MainTabsTest {

    @Test
    public void resumeCachesMainDataAndShowsFirstShareLayoutPromoAndHelp() throws Exception {
        LoginResponse me = login(newPhone());
        // Cleared first, so the check below shows that opening the screen turned it back on.
        Config.SocketRetry = false;
        MainActivity main = main().get();

        // main() has already waited for the cache, so these reads see this user's reply.
        assertTrue(SharedPreferencesUtils.getMainData().contains(phone(me)));
        assertEquals("未购买共享时长", SharedPreferencesUtils.getMembers());
        assertEquals("购买共享时长后即可发起屏幕共享", SharedPreferencesUtils.getPaymentMessage());
        // A new user has bought no time and so is not eligible; with no sessions, the first-share
        // layout shows instead of the friends one.
        assertFalse(SharedPreferencesUtils.getEligibleForSession());
        assertTrue(Config.SocketRetry);
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nofirst_layout).getVisibility());
        // The IM login on start fetches the user's IM token first.
        waitFor(() -> !SharedPreferencesUtils.getTencentToken().isEmpty());

        main.findViewById(R.id.operating_activities_layout).performClick();
        // The intent is only popped, not built, so WebViewActivity never runs; its URL follows the
        // stub server's port.
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("每日签到", web.getStringExtra("webViewTitle"));
        assertEquals("http://127.0.0.1:" + server.port() + "/web/promo.html", web.getStringExtra("webViewUrl"));
        main.findViewById(R.id.use_help_btn).performClick();
        assertEquals(SetupActivity.class.getName(), startedScreen());
    }

    @Test
    public void updatePromptIsNotRepeatedAfterCancelButAForcedOneClosesTheScreenWhenDismissed() throws Exception {
        login(newPhone());
        // A stored empty code, as read back from the preferences file: a string of its own.
        SharedPreferencesUtils.setUpdateCode(new String());
        // Offers an update without forcing it; the finally block restores the server's default, so
        // other tests see no prompt.
        server.setUpdate("99.0", "");
        try {
            ActivityController<MainActivity> c = main();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本，是否更新？", text(prompt.getWindow().getDecorView(), R.id.dialog_content));
            assertEquals("立即更新", text(prompt.getWindow().getDecorView(), R.id.btn_right));
            prompt.findViewById(R.id.btn_left).performClick();
            // After the left button, coming back shows no new dialog: the latest one is still the
            // first prompt.
            comeBack(c);
            assertEquals(prompt, ShadowDialog.getLatestDialog());

            // With the same version also in the second slot, the next return shows a new prompt
            // that ends the screen when it is cancelled.
            server.setUpdate("99.0", "99.0");
            comeBack(c);
            Dialog forced = ShadowDialog.getLatestDialog();
            assertTrue(forced != prompt && forced.isShowing());
            forced.cancel();
            waitFor(c.get()::isFinishing);
        } finally {
            server.setUpdate("", "");
        }
    }

    @Test
    public void aReplyWithoutTheUserIsStillApplied() throws Exception {
        login(newPhone());
        // The stub now leaves the user out of its reply; the screen still applies the rest, and
        // the finally block puts the user back.
        server.setAllUpdateUser(false);
        try {
            assertEquals(View.VISIBLE, main().get().findViewById(R.id.operating_activities_layout).getVisibility());
        } finally {
            server.setAllUpdateUser(true);
        }
    }

    @Test
    public void oneFriendShowsOneHeadAndMoreShowTheLatestTwo() throws Exception {
        LoginResponse ann = user("Ann", null), bob = user("Bob", null), cat = user("Cat", null);
        LoginResponse me = login(newPhone());
        // Every session starts at 0, so only the order in which they end separates them.
        session(me, ann, 0, null, null);
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        assertEquals(View.GONE, main.findViewById(R.id.first_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.one_head_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.two_head_layout).getVisibility());
        assertEquals("Ann", text(main, R.id.friend1_text));

        // Bob, then Cat: the later one, Cat, fills friend2 and Bob fills friend3.
        session(me, bob, 0, null, null);
        session(me, cat, 0, null, null);
        comeBack(c);
        assertEquals(View.GONE, main.findViewById(R.id.one_head_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.two_head_layout).getVisibility());
        assertEquals("Cat", text(main, R.id.friend2_text));
        assertEquals("Bob", text(main, R.id.friend3_text));
    }

    @Test
    public void paidUserStartsSharesByWeChatQqAndFriendHead() throws Exception {
        String avatar = "http://127.0.0.1:" + server.port() + "/ann.png";
        LoginResponse ann = user("Ann", avatar);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        // Paid before opening, so the data main() waits for already marks the user eligible.
        pay();
        MainActivity main = main().get();
        assertTrue(SharedPreferencesUtils.getEligibleForSession());
        // Emptied, so index 0 below is the request this click sends.
        WXAPIFactory.clearSentRequests();

        main.findViewById(R.id.nofirst_wx_start_btn).performClick();
        Intent share = started();
        assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("start", share.getStringExtra("from"));
        String room = share.getStringExtra("roomId");
        // A WeChat invite records the room with the user's phone and no other party yet, written
        // as null.
        waitFor(() -> (phone(me) + " null").equals(server.conversation(room)));
        waitFor(() -> !WXAPIFactory.getSentRequests().isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(0);
        // The shared web page links to the same room the share screen was given.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("room=" + room));

        main.findViewById(R.id.nofirst_qq_start_btn).performClick();
        // The QQ path starts the share screen first, then a system chooser, and started pops them
        // in that order.
        assertEquals(SharedActivity.class.getName(), startedScreen());
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        main.findViewById(R.id.friend1_head).performClick();
        Intent call = started();
        assertEquals("start", call.getStringExtra("from"));
        // Calling from a friend's head passes that friend's avatar and records both phones for the
        // room.
        assertEquals(avatar, call.getStringExtra("senderAvatarUrl"));
        waitFor(() -> (phone(me) + " " + phone(ann)).equals(server.conversation(call.getStringExtra("roomId"))));
    }

    @Test
    public void clickWithinTwoSecondsOfTheLastShareIsRefused() throws Exception {
        login(newPhone());
        pay();
        MainActivity main = main().get();
        // A last click stamped now puts this click inside the two seconds; the finally block
        // resets it to 0 so that later tests' clicks are not refused.
        Config.clickTime = System.currentTimeMillis();
        try {
            main.findViewById(R.id.wx_start_btn).performClick();
        } finally {
            Config.clickTime = 0;
        }
        assertEquals("您点的太快了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void notEligibleShowsTopUpDialogWhoseChoiceIsReported() throws Exception {
        // The stub records each payment report as the phone, a space and the choice code.
        String entry = phone(login(newPhone())) + " ";
        MainActivity main = main().get();

        main.findViewById(R.id.wx_start_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("购买共享时长后即可发起屏幕共享", text(dialog.getWindow().getDecorView(), R.id.tv_body_msg));
        // The left button opens TaskActivity and reports 2; the right one, below, opens
        // TopupActivity and reports 0.
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals(TaskActivity.class.getName(), startedScreen());
        waitFor(() -> server.paymentEntries().contains(entry + "2"));

        main.findViewById(R.id.qq_start_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(TopupActivity.class.getName(), startedScreen());
        waitFor(() -> server.paymentEntries().contains(entry + "0"));

        // Event 116 shows the same dialog; closing it reports "1".
        EventBus.getDefault().post(new EventMessage(116, ""));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        waitFor(() -> server.paymentEntries().contains(entry + "1"));
        // startedScreen already popped the earlier intents, so the queue holds only what the
        // cancel started, which is nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
