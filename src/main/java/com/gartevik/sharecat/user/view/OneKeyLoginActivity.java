package com.gartevik.sharecat.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.LoginRequest;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.user.LoginActivity;
import com.gartevik.sharecat.user.utils.CustomViewConfig;
import com.gartevik.sharecat.utils.Utils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ResultCode;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One-key login through the phone-number sign-in SDK. Its auth page is set up by CustomViewConfig;
 * a token logs in with the server. Any failure, and the page's "手机验证码登陆" switch, go to the
 * SMS login instead.
 */
public class OneKeyLoginActivity extends BaseActivity {

    private PhoneNumberAuthHelper mAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        mAuthHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                TokenRet tokenRet = TokenRet.fromJson(s);
                // The SDK reports the page being shown the same way; only a real token logs in.
                if (ResultCode.CODE_SUCCESS.equals(tokenRet.getCode())) {
                    mAuthHelper.setAuthListener(null);
                    login(tokenRet.getToken());
                }
            }

            @Override
            public void onTokenFailed(String s) {
                smsLogin();
            }
        });
        new CustomViewConfig(this, mAuthHelper).configAuthPage();
        mAuthHelper.getLoginToken(this, 5000);
    }

    private void smsLogin() {
        mAuthHelper.setAuthListener(null);
        mAuthHelper.quitLoginPage();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void login(String accessToken) {
        LoginRequest request = new LoginRequest();
        request.accessToken = accessToken;
        request.appStoreNo = Utils.getChannel(this) + "";
        request.senderId = SharedPreferencesUtils.getSenderId();
        HttpRequester.getInstance().get().login(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse result = response.body();
                if (result == null || result.getErrorCode() > 0 || result.getUser() == null) {
                    Toast.makeText(OneKeyLoginActivity.this, result == null ? "请求失败，请重试" : result.getMessage(), Toast.LENGTH_LONG).show();
                    smsLogin();
                    return;
                }
                SharedPreferencesUtils.setUserId(result.getUser().getUserId());
                SharedPreferencesUtils.setUserToken(result.getUser().getToken());
                SharedPreferencesUtils.setPhoneNumber(result.getUser().getPhoneNumber());
                SharedPreferencesUtils.setUserHeader(result.getUser().getAvatarUrl());
                SharedPreferencesUtils.setUserName(result.getUser().getDisplayName());
                SharedPreferencesUtils.setSessionkey(result.getUser().getSessionKey());
                Intent intent = new Intent(OneKeyLoginActivity.this, result.isNewUser() ? UserDataActvity.class : MainActivity.class);
                intent.putExtra("from", "login");
                startActivity(intent);
                mAuthHelper.quitLoginPage();
                finish();
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(OneKeyLoginActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
                smsLogin();
            }
        });
    }
}
