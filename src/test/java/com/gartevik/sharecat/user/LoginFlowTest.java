/*
 * Drives the login screens under Robolectric against the server field inherited from AppTest,
 * checking each screen's inputs, toasts, stored preferences and the activity it opens next. Covers
 * the first launch (privacy dialog, then one-key login giving way to SMS login), a launch with a
 * stored token, the dialog's links and refusals, and SMS login for new and returning users. Server
 * replies arrive asynchronously, so steps that depend on them go through waitFor before asserting.
 * SharedPreferencesUtils values persist between launches within a test, which the second launch in
 * the first test relies on.
 */
package com.gartevik.sharecat.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.user.view.OneKeyLoginActivity;
import com.gartevik.sharecat.user.view.StartDialogActivity;
import com.gartevik.sharecat.user.view.StartPageActivity;
import com.gartevik.sharecat.user.view.UserDataActvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFlowTest extends AppTest {

    /**
     * Opens the verification code screen for the given phone; setup() takes it through create,
     * start and resume, after which the tests see a code for that phone reach the server, or the
     * screen close for a malformed number.
     */
    private static VerificationCodeActivity codeScreen(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class).putExtra("phoneNumber", phone);
        return Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
    }

    @Test
    public void launchWithoutTokenLeadsThroughPrivacyAndOneKeyLoginToSmsLogin() {
        start(StartPageActivity.class);
        StartDialogActivity privacy = startNext();
        // By now a ten-character sender id is stored, and the server must report "5" from
        // openedChannel for it before the dialog is answered.
        String senderId = SharedPreferencesUtils.getSenderId();
        assertEquals(10, senderId.length());
        waitFor(() -> "5".equals(server.openedChannel(senderId)));
        // btn_right agrees: the activity finishes and the first-download flag is cleared, so later
        // launches skip the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(privacy::isFinishing);
        assertFalse(SharedPreferencesUtils.getIsFirstDownLoad());

        OneKeyLoginActivity oneKey = startNext();
        // The sign-in stand-in reports no SIM card: one-key login gives way to SMS login.
        waitFor(oneKey::isFinishing);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        // A later launch skips the dialog and keeps the sender id.
        start(StartPageActivity.class);
        assertEquals(OneKeyLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(senderId, SharedPreferencesUtils.getSenderId());
    }

    @Test
    public void launchWithTokenOpensMainScreen() throws Exception {
        // login leaves a token stored, so the start page goes straight to MainActivity without the
        // privacy dialog.
        login(newPhone());
        start(StartPageActivity.class);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void privacyLinksOpenPagesAndDisagreeOrBackCloses() {
        StartDialogActivity privacy = start(StartDialogActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each link opens a page by its data URL; started() takes that intent off the queue, so
        // the check after disagreeing sees only what came later.
        dialog.findViewById(R.id.tv_private_btn).performClick();
        assertEquals("https://docs.qq.com/doc/DTmVOTkxYR1NzTXJG", started().getDataString());
        dialog.findViewById(R.id.tv_agreement_btn).performClick();
        assertEquals("https://docs.qq.com/doc/DTk1ldGFZRFpMSGRm", started().getDataString());
        // btn_left disagrees: the activity closes, the first-download flag stays set so the dialog
        // returns on the next launch, and nothing else is opened.
        dialog.findViewById(R.id.btn_left).performClick();
        waitFor(privacy::isFinishing);
        assertTrue(SharedPreferencesUtils.getIsFirstDownLoad());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        StartDialogActivity again = start(StartDialogActivity.class);
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(again::isFinishing);
    }

    @Test
    public void smsLoginOfNewUserGoesOnToProfileAndClosesLogin() {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class);
        EditText number = login.findViewById(R.id.phone_input);
        View next = login.findViewById(R.id.next_step);
        // One digit short leaves next_step disabled; only the full number enables it.
        number.setText(phone.substring(1));
        assertFalse(next.isEnabled());
        number.setText(phone);
        assertTrue(next.isEnabled());
        // With the agreement box not yet ticked the click is refused with a toast and nothing
        // starts; choose_btn ticks it, so the second click opens the code screen.
        next.performClick();
        assertEquals("请先勾选《隐私协议》和《用户协议》", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.choose_btn).performClick();
        next.performClick();

        VerificationCodeActivity code = startNext();
        waitFor(() -> server.lastSmsCode(phone) != null);
        String sms = server.lastSmsCode(phone);
        EditText codeInput = code.findViewById(R.id.verification_coee_input);
        View loginButton = code.findViewById(R.id.next_step);
        // A wrong code that surely differs from the sent one: if the server sent 0000 the test
        // types 1111, otherwise 0000.
        String wrong = "0000".equals(sms) ? "1111" : "0000";
        // Three digits leave the login button disabled, four enable it.
        codeInput.setText(wrong.substring(1));
        assertFalse(loginButton.isEnabled());
        codeInput.setText(wrong);
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        // A wrong code brings a toast and the screen stays open for another try.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(code.isFinishing());

        // A new user's right code opens the profile screen with from=login, closes both login
        // screens and stores phone, user id, token and session key.
        codeInput.setText(sms);
        loginButton.performClick();
        Intent profile = started();
        assertEquals(UserDataActvity.class.getName(), profile.getComponent().getClassName());
        assertEquals("login", profile.getStringExtra("from"));
        assertTrue(code.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(phone, SharedPreferencesUtils.getPhoneNumber());
        assertFalse(SharedPreferencesUtils.getUserId().isEmpty());
        assertFalse(SharedPreferencesUtils.getUserToken().isEmpty());
        assertFalse(SharedPreferencesUtils.getSessionkey().isEmpty());
    }

    @Test
    public void smsLoginOfReturningUserOpensMainScreenAndFailedCodeRequestGoesBack() throws Exception {
        String phone = newPhone();
        // Registers the phone first and then logs out, so this sign-in is that of a known user.
        login(phone);
        SharedPreferencesUtils.logout();
        VerificationCodeActivity code = codeScreen(phone);
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) code.findViewById(R.id.verification_coee_input)).setText(server.lastSmsCode(phone));
        code.findViewById(R.id.next_step).performClick();
        // A returning user goes to MainActivity instead of the profile screen.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(phone, SharedPreferencesUtils.getPhoneNumber());

        // A number with a letter in it is refused: the screen closes on its own with a format
        // toast.
        VerificationCodeActivity refused = codeScreen("1380013800x");
        waitFor(refused::isFinishing);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
    }
}
