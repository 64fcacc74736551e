/*
 * Builds the custom one-tap phone-number login page on the auth helper inherited from
 * BaseUIConfig. configAuthPage first clears earlier custom layout and view registrations, then
 * registers a custom XML layout, and then sets the UI config: privacy links, switch-to-SMS-login
 * text, number field, login button, enter and exit animations, and screen orientation.
 */
package com.gartevik.sharecat.user.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.gartevik.sharecat.R;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class CustomViewConfig extends BaseUIConfig{
    Activity mActivity;

    public CustomViewConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
        this.mActivity = activity;
    }

    @Override
    public void configAuthPage() {
        //将授权页UI配置恢复为默认配置
        mAuthHelper.removeAuthRegisterXmlConfig();
        // View registrations are cleared as well as XML layouts, so neither kind from an earlier
        // call remains.
        mAuthHelper.removeAuthRegisterViewConfig();
        // Only on API 26 (Android 8.0) does the page take the orientation of the activity behind
        // it; every other level uses sensor-driven portrait.
        int screenOrientation =  Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        AuthRegisterXmlConfig authRegisterXmlConfig = new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.onekey_login_layout, new AbstractPnsViewDelegate() {
                    // The callback is empty, so views in the custom layout get no listeners or
                    // changes here.
                    @Override
                    public void onViewCreated(View view) {


                    }
                })
                .build();
        mAuthHelper.addAuthRegisterXmlConfig(authRegisterXmlConfig);


        // Vertical offsets place the number at 320, the login button at 370 and the switch text at
        // 440, top to bottom; the privacy box starts unchecked but visible, and the same animation
        // pair is set for both entering and leaving.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《示例应用隐私政策》","https://privacy.example/policy")
                .setAppPrivacyTwo("《示例应用用户协议》","https://privacy.example/agreement")
                .setAppPrivacyColor(Color.parseColor("#C1C8E6"), Color.parseColor("#C1C8E6"))
                .setSwitchAccTextColor(Color.parseColor("#C1C8E6"))
                .setSwitchAccText("手机验证码登陆")
                .setSwitchOffsetY(440)
                .setSwitchAccHidden(false)
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setSloganHidden(true)//隐藏掉认证提示slogan
                .setNavHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLightColor(true)
                .setNumberColor(Color.parseColor("#C1C8E6"))
                .setUncheckedImgPath("choose_off")
                .setCheckedImgPath("choose_on")
                .setNumberSizeDp(25)
                .setNumFieldOffsetY(320)//授权页显示号码的控件的Y偏移量
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoHidden(true)
                .setLogBtnOffsetY(370)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextSizeDp(19)
                .setLogBtnBackgroundPath("onekey_login_shape")
                .setScreenOrientation(screenOrientation)
                .create());

    }
}
