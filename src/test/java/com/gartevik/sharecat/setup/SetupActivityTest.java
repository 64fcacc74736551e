/*
 * Robolectric tests of the settings screen. They cover back, the rows that open other screens, the
 * top-up row and its hiding, and sharing and customer service through the WeChat SDK. They also
 * cover logout and account cancellation. WeChat requests are checked through the list of requests
 * that WXAPIFactory records. Each test logs in a new user first, and the logout test then asks the
 * server directly whether the old token is still accepted.
 */
package com.gartevik.sharecat.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.user.view.StartPageActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetupActivityTest extends AppTest {

    private static BaseReq lastWeChatRequest() {
        // The newest request sent through the SDK is the last one in the recorded list. An empty
        // list makes get throw, so this is called only after a tap that sends a request.
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void backClosesSettings() throws Exception {
        login(newPhone());
        SetupActivity setup = start(SetupActivity.class);
        setup.findViewById(R.id.back_btn).performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void rowsOpenHelpFeedbackTasksPrivacyAndVideo() throws Exception {
        login(newPhone());
        SetupActivity setup = start(SetupActivity.class);

        setup.findViewById(R.id.user_tutorial_btn).performClick();
        // Each row is tapped, and startNext then yields the activity that the tap started. The
        // help screen's web view must have loaded an http url.
        UsingTutorialActivity help = startNext();
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http"));

        setup.findViewById(R.id.feedback_btn).performClick();
        assertTrue(startNext() instanceof FeedBackActivity);

        setup.findViewById(R.id.task_btn).performClick();
        assertTrue(startNext() instanceof TaskActivity);

        setup.findViewById(R.id.privacy_btn).performClick();
        // The privacy screen only has to have loaded some url; unlike help, its scheme is not
        // checked.
        PrivacyActivity privacy = startNext();
        assertNotNull(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

        setup.findViewById(R.id.using_tutorial_btn).performClick();
        assertTrue(startNext() instanceof VideoActvity);
    }

    @Test
    public void topUpRowReportsZeroAndOpensTopUp() throws Exception {
        String phone = newPhone();
        login(phone);
        // As /all_update stores it when the server shows payment (unset reads as hidden).
        SharedPreferencesUtils.setIsHidePayment(false);
        SetupActivity setup = start(SetupActivity.class);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.topup_btn_line).getVisibility());
        setup.findViewById(R.id.topup_btn).performClick();
        // The tap must start TopupActivity, read here as an intent rather than a built activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopupActivity.class.getName(), next.getComponent().getClassName());
        // The report reaches the server asynchronously, so the test waits until the payment
        // entries hold the phone followed by 0.
        waitFor(() -> server.paymentEntries().contains(phone + " 0"));
    }

    @Test
    public void hiddenPaymentHidesTopUpRowAndItsLine() throws Exception {
        login(newPhone());
        // With payment hidden, both the row and its divider line must be GONE.
        SharedPreferencesUtils.setIsHidePayment(true);
        SetupActivity setup = start(SetupActivity.class);
        assertEquals(View.GONE, setup.findViewById(R.id.topup_btn).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.topup_btn_line).getVisibility());
    }

    @Test
    public void inviteFriendsSharesLinkWithUserIdAndContactUsOpensCustomerService() throws Exception {
        String userId = login(newPhone()).getUser().getUserId();
        SetupActivity setup = start(SetupActivity.class);

        // The share must be a web page whose url ends with share_user_id set to the logged-in
        // user's id, and it must have thumbnail data attached.
        setup.findViewById(R.id.invite_friends_btn).performClick();
        SendMessageToWX.Req share = (SendMessageToWX.Req) lastWeChatRequest();
        assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("share_user_id=" + userId));
        assertNotNull(share.message.thumbData);

        setup.findViewById(R.id.contact_us_btn).performClick();
        // Contact us sends a customer service chat request rather than a message.
        assertTrue(lastWeChatRequest() instanceof WXOpenCustomerServiceChat.Req);
    }

    @Test
    public void logoutAndAccountCancellationEachAskThenEndSessionAndOpenLoginOnFreshTask() throws Exception {
        // The manifest's CHANNEL is 5, one of the two channels that show the cancellation row.
        for (int row : new int[]{R.id.logout_btn, R.id.cancellation_btn}) {
            String token = login(newPhone()).getUser().getToken();
            SetupActivity setup = start(SetupActivity.class);
            assertEquals(View.VISIBLE, setup.findViewById(row).getVisibility());
            // Cancel only closes the dialog.
            setup.findViewById(row).performClick();
            // The negative button keeps the session, so the stored token is unchanged.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(token, SharedPreferencesUtils.getUserToken());

            setup.findViewById(row).performClick();
            // Confirming must start the start page with CLEAR_TASK so that the old screens are
            // dropped, and it must clear the stored token to the empty string.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent next = started();
            assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals("", SharedPreferencesUtils.getUserToken());
            // The server has dropped the session: the old token is refused.
            HttpURLConnection check = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/promo/login").openConnection();
            // The old token is sent in the token header of a plain request, outside the app's
            // client.
            check.setRequestProperty("token", token);
            assertEquals(403, check.getResponseCode());
        }
    }
}
