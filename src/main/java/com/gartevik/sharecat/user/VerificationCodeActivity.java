/*
 * Requests an SMS code for the phone number passed in the launching intent as soon as the screen
 * opens, then logs in with the code the user types. onCreate fetches the shared Api, then
 * initView, then initData; that order matters because initData sends mPhoneNumber, which initView
 * reads. The input's watcher enables the next button only at exactly SMS_CODE_LENGTH characters. A
 * click sends phone, code and mInviteCode; on success the user fields go to shared preferences, a
 * profile or main screen opens, an event is posted and this screen finishes.
 */
package com.gartevik.sharecat.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.Api;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.LoginRequest;
import com.gartevik.sharecat.http.request.SmsCodeRequest;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.user.view.UserDataActvity;
import com.gartevik.sharecat.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationCodeActivity extends BaseActivity {
    private static final String TAG = "VerificationCodeActivity";
    /**
     * Static, so it is shared by every instance; it is reassigned from the HttpRequester singleton
     * on each onCreate.
     */
    private static Api mApi;
    /**
     * Exact length that enables the button: 3 characters leave it disabled, 4 enable it, and a 5th
     * disables it again.
     */
    private static final int SMS_CODE_LENGTH = 4;
    private EditText mSmsCodeInput;
    /**
     * 手机号
     */
    private String mPhoneNumber;
    /**
     * Sent as the login request's channelNo.
     */
    private String mInviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        // Must be set before initData, which enqueues the code request through mApi.
        mApi = HttpRequester.getInstance().get();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        RelativeLayout backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read under the key phoneNumber; both the SMS request and the login request send this
        // value.
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");

        // Declared final so the anonymous watcher below can capture it.
        final ImageView nextStepButton = findViewById(R.id.next_step);
        mSmsCodeInput = findViewById(R.id.verification_coee_input);
        mSmsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, not the characters; enabled state and background
                // drawable are always switched together.
                if (s.length() == SMS_CODE_LENGTH) {
                    nextStepButton.setEnabled(true);
                    nextStepButton.setBackground(MyApplication.getContext().getResources()
                            .getDrawable(R.mipmap.login_btn));
                } else {
                    nextStepButton.setEnabled(false);
                    nextStepButton.setBackground(MyApplication.getContext().getResources()
                            .getDrawable(R.mipmap.login_btn_off));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the live Editable; login converts it to a String when it builds the
                // request.
                login(mSmsCodeInput.getText());
            }
        });
    }

    @Override
    protected void initData() {
        // Runs once per onCreate, so the code is requested as soon as the screen is created.
        SmsCodeRequest request = new SmsCodeRequest();
        request.phoneNumber = mPhoneNumber;
        Call<SmsCodeResponse> call = mApi.getSms(request);
        call.enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                SmsCodeResponse result = response.body();
                // Retrofit gives no body for an unsuccessful HTTP status, so this is handled like
                // a transport failure: toast, then leave the screen.
                if (result == null) {
                    getCodeonFailure();
                    return;
                }

                int errorCode = result.getErrorCode();
                // A positive errorCode is a server error; the server's message is shown if
                // non-empty, else a default text, then the screen is left. Zero or below falls
                // through and the screen waits for input.
                if (errorCode > 0) {
                    Toast.makeText(VerificationCodeActivity.this, TextUtils.isEmpty(result.message) ? "获取验证码失败" : result.message, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                Log.d(TAG, String.valueOf(t.getMessage()));
                getCodeonFailure();
            }
        });
    }

    /**
     * Shared by the missing-body and transport-failure paths of the code request.
     */
    private void getCodeonFailure() {
        Toast.makeText(VerificationCodeActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    /**
     * Unlike the code request, every login failure only shows a toast and keeps the screen open so
     * the user can retry.
     */
    private void login(CharSequence text) {
        LoginRequest request = new LoginRequest();
        request.code = text.toString();
        request.phoneNumber = mPhoneNumber;
        request.channelNo = mInviteCode;
        Call<LoginResponse> call = mApi.login(request);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                final LoginResponse result = response.body();
                if (result == null) {
                    Toast.makeText(VerificationCodeActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
                    return;
                }

                int errorCode = result.getErrorCode();
                if (errorCode > 0) {
                    Toast.makeText(VerificationCodeActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Clearing the text fires the watcher with length 0, which disables the next
                // button again.
                mSmsCodeInput.setText("");
                ViewUtils.hideKeyboard(VerificationCodeActivity.this, mSmsCodeInput);
                // With no error but no user object, nothing more happens: the input is cleared and
                // the screen stays.
                if (result.getUser() != null) {
                    SharedPreferencesUtils.setUserId(result.getUser().getUserId());
                    SharedPreferencesUtils.setUserToken(result.getUser().getToken());
                    SharedPreferencesUtils.setPhoneNumber(result.getUser().getPhoneNumber());
                    SharedPreferencesUtils.setUserHeader(result.getUser().getAvatarUrl());
                    SharedPreferencesUtils.setUserName(result.getUser().getDisplayName());
                    SharedPreferencesUtils.setSessionkey(result.getUser().getSessionKey());

                    // New users go to the profile screen with from=login; returning users go
                    // straight to the main screen.
                    if (result.isNewUser()) {
                        Intent intent = new Intent(VerificationCodeActivity.this, UserDataActvity.class);
                        intent.putExtra("from", "login");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(VerificationCodeActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    Utils.hideKeyboard(VerificationCodeActivity.this, mSmsCodeInput);
                    // Posts event type 14 with "location" to the default EventBus for any
                    // subscribers, then finishes so Back does not return to this screen.
                    EventMessage addEvent = new EventMessage(14, "location");
                    EventBus.getDefault().post(addEvent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Transport failure; the entered code is kept so the user can press the button
                // again.
                Toast.makeText(VerificationCodeActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
