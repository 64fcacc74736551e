/*
 * Exercises the me tab of MainActivity: the profile and membership texts, the friends list, and
 * the popup each row opens with its rename, delete and call actions. friends switches to the tab,
 * and friendPopup clicks a row and returns the newest popup window. renamePopup goes one step
 * further, to the rename window. Friends are made from sessions through MainTabsTest, and the
 * friend whose session ended last is listed first. Each change is checked both in the list and in
 * the cached main data.
 */
package com.gartevik.sharecat.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.otherview.UpdateNickNamePopwindow;
import com.gartevik.sharecat.setup.SetupActivity;
import com.gartevik.sharecat.setup.TopupActivity;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.user.view.UserDataActvity;
import com.gartevik.sharecat.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTabTest extends MainTabsTest {

    /** The me tab shown, with its friends list. */
    private static RecyclerView friends(MainActivity main) {
        // The list is read only after the tab is clicked; rows are reached through row, which
        // waits for them.
        main.findViewById(R.id.tab_me).performClick();
        return main.findViewById(R.id.friends_recyclerview);
    }

    /** Opens the popup of the friend in this row. */
    private static PopupWindow friendPopup(RecyclerView friends, int position) {
        row(friends, position).findViewById(R.id.friends_item_layout).performClick();
        return popup();
    }

    @Test
    public void meShowsProfileMembershipAndFriendsAndOpensTheirScreens() throws Exception {
        LoginResponse ann = user("Ann", null);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        // A name stored locally before the screen opens is what the header shows.
        SharedPreferencesUtils.setUserName("Mia");
        MainActivity main = main().get();
        RecyclerView friends = friends(main);

        assertEquals("Mia", text(main, R.id.username_text));
        assertEquals("未购买共享时长", text(main, R.id.members_text));
        assertEquals("Ann", text(row(friends, 0), R.id.friends_item_text));
        main.findViewById(R.id.header_layout).performClick();
        Intent profile = started();
        assertEquals(UserDataActvity.class.getName(), profile.getComponent().getClassName());
        assertEquals("update", profile.getStringExtra("from"));
        main.findViewById(R.id.members_text).performClick();
        assertEquals(TopupActivity.class.getName(), startedScreen());
        main.findViewById(R.id.setup_btn).performClick();
        assertEquals(SetupActivity.class.getName(), startedScreen());
    }

    @Test
    public void friendIsRenamedOnlyWithTextAndDeletedThenTheListRefreshes() throws Exception {
        LoginResponse ann = user("Ann", null), bob = user("Bob", null);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        session(me, bob, 0, null, null);
        RecyclerView friends = friends(main().get());
        // Bob's session ended last, so he is row 0 and Ann is row 1.
        assertEquals("Bob", text(row(friends, 0), R.id.friends_item_text));

        PopupWindow rename = renamePopup(friends);
        ((EditText) rename.getContentView().findViewById(R.id.update_name_edit_text)).setText(" Bobby ");
        // The name was typed with spaces around it; the list shows it trimmed.
        rename.getContentView().findViewById(R.id.update_name_submit).performClick();
        // The popup closes before the list shows the new name.
        waitFor(() -> !rename.isShowing());
        waitFor(() -> "Bobby".equals(text(row(friends, 0), R.id.friends_item_text)));

        // A new popup starts with its own empty field: nothing is sent, and a refresh asked for
        // after it still finds the popup up and the name kept.
        PopupWindow empty = renamePopup(friends);
        empty.getContentView().findViewById(R.id.update_name_submit).performClick();
        SharedPreferencesUtils.setMainData("");
        // Event 102 with the cache cleared: the wait passes only once the screen has fetched and
        // cached its main data again.
        EventBus.getDefault().post(new EventMessage(102, ""));
        waitFor(() -> !SharedPreferencesUtils.getMainData().isEmpty());
        assertTrue(empty.isShowing());
        assertTrue(SharedPreferencesUtils.getMainData().contains("Bobby"));
        empty.dismiss();

        // Row 1 is Ann; deleting her leaves one row and removes her phone from the cached data.
        friendPopup(friends, 1).getContentView().findViewById(R.id.delete_friends_btn).performClick();
        waitFor(() -> friends.getAdapter().getItemCount() == 1);
        assertFalse(SharedPreferencesUtils.getMainData().contains(phone(ann)));
        assertEquals("Bobby", text(row(friends, 0), R.id.friends_item_text));
        // The last friend deleted: the list is empty.
        friendPopup(friends, 0).getContentView().findViewById(R.id.delete_friends_btn).performClick();
        waitFor(() -> friends.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aDeleteCutOffByTheNetworkAfterTheScreenHasClosedIsDropped() throws Exception {
        LoginResponse ann = user("Ann", null);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        ActivityController<MainActivity> c = main();
        RecyclerView friends = friends(c.get());
        // The stub cuts off requests to this path until drop(null) runs in the finally block.
        server.drop("/friend_request");
        try {
            friendPopup(friends, 0).getContentView().findViewById(R.id.delete_friends_btn).performClick();
            // The screen is destroyed while the request is still out, so its failure arrives with
            // no screen left.
            c.pause().stop().destroy();
            // The failure reaches the main looper after the request was cut off; then it runs.
            Looper main = Looper.getMainLooper();
            long end = System.currentTimeMillis() + 10000;
            // Real time passes while the looper has nothing queued, for at most ten seconds; the
            // first queued task ends the wait, and idle runs it.
            while (shadowOf(main).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            shadowOf(main).idle();
        } finally {
            server.drop(null);
        }
        // A failure handled after the screen has closed shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The rename popup of the first friend. */
    private static PopupWindow renamePopup(RecyclerView friends) {
        // Opens row 0's popup; the rename window then replaces it as the latest popup.
        friendPopup(friends, 0).getContentView().findViewById(R.id.update_nickname_btn).performClick();
        PopupWindow rename = popup();
        assertTrue(rename instanceof UpdateNickNamePopwindow && rename.isShowing());
        return rename;
    }

    @Test
    public void callFromPopupAsksToTopUpUntilPaidThenStartsShareWithFriendsAvatar() throws Exception {
        String avatar = "http://127.0.0.1:" + server.port() + "/ann.png";
        LoginResponse ann = user("Ann", avatar);
        LoginResponse me = login(newPhone());
        session(me, ann, 0, null, null);
        ActivityController<MainActivity> c = main();
        RecyclerView friends = friends(c.get());

        PopupWindow popup = friendPopup(friends, 0);
        popup.getContentView().findViewById(R.id.start_call_btn).performClick();
        // Starting a call closes the friend popup, and since the user has not paid, the top-up
        // dialog shows.
        assertFalse(popup.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("购买共享时长后即可发起屏幕共享", text(dialog.getWindow().getDecorView(), R.id.tv_body_msg));
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals(TopupActivity.class.getName(), startedScreen());

        pay();
        // After paying, coming back re-caches the data, so the same button now starts the share.
        comeBack(c);
        friendPopup(friends, 0).getContentView().findViewById(R.id.start_call_btn).performClick();
        Intent share = started();
        assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("start", share.getStringExtra("from"));
        // The share is given the friend's avatar, and the stub records both phones for its room.
        assertEquals(avatar, share.getStringExtra("senderAvatarUrl"));
        waitFor(() -> (phone(me) + " " + phone(ann)).equals(server.conversation(share.getStringExtra("roomId"))));
    }
}
