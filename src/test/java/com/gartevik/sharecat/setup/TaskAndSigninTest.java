/*
 * Robolectric tests of the task screen and the daily check-in screen. The task test checks the
 * WeChat invite link and the way into check-in. The check-in test waits for the screen's ready
 * state, then checks day and button states before and after one check-in. It compares texts, text
 * colors, and the resource ids the backgrounds were created from.
 */
package com.gartevik.sharecat.setup;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskAndSigninTest extends AppTest {

    private static int background(SigninActivity signin, int id) {
        // Robolectric's shadow drawable records the resource id a background was created from, so
        // a mipmap is compared by id instead of by pixels.
        return shadowOf(signin.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static TextView text(SigninActivity signin, int id) {
        // findViewById is generic, so the return type casts the found view to TextView; an id that
        // is not a TextView throws here.
        return signin.findViewById(id);
    }

    @Test
    public void taskScreenInvitesByWeChatAndOpensCheckIn() throws Exception {
        String userId = login(newPhone()).getUser().getUserId();
        TaskActivity task = start(TaskActivity.class);

        task.findViewById(R.id.wx_shared_btn).performClick();
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        // The invite is the newest request the SDK recorded, and its web page url must end with
        // the user's id.
        SendMessageToWX.Req share = (SendMessageToWX.Req) sent.get(sent.size() - 1);
        assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("share_user_id=" + userId));

        task.findViewById(R.id.login_receive_text).performClick();
        assertTrue(startNext() instanceof SigninActivity);
    }

    @Test
    public void checkInMarksTodayAndTurnsTheButtonOff() throws Exception {
        login(newPhone());
        SigninActivity signin = start(SigninActivity.class);
        TextView button = text(signin, R.id.result_text);
        // The test waits for the button's ready text before reading the other views, and the
        // values checked below are read as they stand at that point.
        waitFor(() -> "立即签到".equals(button.getText().toString()));
        assertEquals("已连续签到 0天", text(signin, R.id.already_signedin_text).getText().toString());
        // Day one is today, in progress; the rest not signed yet.
        assertEquals(R.mipmap.signin_ing, background(signin, R.id.signin1_img));
        assertEquals(R.mipmap.signin_not, background(signin, R.id.signin2_img));
        assertEquals(R.mipmap.signin_icon, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(signin, R.color.colorGinginBtnOnText), button.getCurrentTextColor());

        // After one check-in the streak is 1, and day one reads as signed in the selected color.
        // Day two keeps its label, and the button switches to its off background and text color.
        button.performClick();
        waitFor(() -> "已签到".equals(button.getText().toString()));
        assertEquals("已连续签到 1天", text(signin, R.id.already_signedin_text).getText().toString());
        assertEquals("已签", text(signin, R.id.signin1_text).getText().toString());
        assertEquals("第2天", text(signin, R.id.signin2_text).getText().toString());
        assertEquals(R.mipmap.signin_no_icon, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(signin, R.color.colorGinginBtnOffText), button.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(signin, R.color.colorGinginSelectText),
                text(signin, R.id.signin1_text).getCurrentTextColor());
    }
}
