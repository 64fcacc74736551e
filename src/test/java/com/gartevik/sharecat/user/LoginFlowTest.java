package com.gartevik.sharecat.user;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.user.view.OneKeyLoginActivity;
import com.gartevik.sharecat.user.view.StartDialogActivity;
import com.gartevik.sharecat.user.view.StartPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginFlowTest extends AppTest {

    @Test
    public void launchWithoutTokenLeadsThroughPrivacyAndOneKeyLoginToSmsLogin() {
        start(StartPageActivity.class);
        StartDialogActivity privacy = startNext();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        waitFor(privacy::isFinishing);
        assertTrue(!SharedPreferencesUtils.getIsFirstDownLoad());

        OneKeyLoginActivity oneKey = startNext();
        // The sign-in stand-in reports no SIM card: one-key login gives way to SMS login.
        waitFor(oneKey::isFinishing);
        LoginActivity login = startNext();
        assertTrue(login != null);
    }

    @Test
    public void launchWithTokenOpensMainScreen() throws Exception {
        login(newPhone());
        start(StartPageActivity.class);
        MainActivity main = startNext();
        assertTrue(main != null);
    }
}
