/*
 * Shows a consent dialog over the login layout and routes the user from it. onCreate makes sure a
 * sender id is stored, then opens the dialog. The activity lasts only as long as the dialog,
 * because each way of closing it runs the dismiss listener, and that listener finishes the
 * activity. Accepting clears the first-download flag and opens OneKeyLoginActivity; declining only
 * closes the screen.
 */
package com.gartevik.sharecat.user.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.LoginOpenRequest;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartDialogActivity extends BaseActivity {
    Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView is called directly here, so the sender id is settled and the dialog is showing
        // before the start flag is cleared.
        initView();
        SharedPreferencesUtils.setIsStart(false);
    }

    @Override
    protected void initData() {
    }

    public void showDialog() {
        // A second call while the dialog is up returns at once, so two dialogs are not stacked.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this, R.style.dialog1);
        dialog.setContentView(R.layout.dialog_private_layout);
        TextView btn_left = dialog.findViewById(R.id.btn_left);
        TextView btn_right = dialog.findViewById(R.id.btn_right);
        TextView tv_private_btn = dialog.findViewById(R.id.tv_private_btn);
        TextView tv_agreement_btn = dialog.findViewById(R.id.tv_agreement_btn);

        // The buttons, the back key and an outside touch all close the dialog through this
        // listener, so closing the dialog ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCancelable(true);
        tv_private_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPage("https://docs.qq.com/doc/DTmVOTkxYR1NzTXJG");
            }
        });

        tv_agreement_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpPage("https://docs.qq.com/doc/DTk1ldGFZRFpMSGRm");
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the first-download flag untouched, so StartPageActivity can
                // open this screen again on the next launch.
                dialog.dismiss();
                finish();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before leaving. The dismiss then finishes this activity
                // through the listener, so OneKeyLoginActivity takes its place on the back stack.
                SharedPreferencesUtils.setIsFirstDownLoad(false);
                dialog.dismiss();
                Intent intent = new Intent(StartDialogActivity.this, OneKeyLoginActivity.class);
                startActivity(intent);
            }
        });

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

        }
    }

    private void jumpPage(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        // An empty stored value means there is no sender id yet. A new one from
        // Utils.createRNum(10) is saved so later requests reuse it.
        if ("".equals(SharedPreferencesUtils.getSenderId())) {
            SharedPreferencesUtils.setSenderId(Utils.createRNum(10));
        }
        showDialog();
    }

    /**
     * Builds the open request from the sender id and the install channel, which is sent as decimal
     * text (channel 3 gives "3"), and queues it asynchronously.
     */
    private void loginOpen(String senderId) {
        int channel = Utils.getChannel(this);
        LoginOpenRequest loginOpenRequest = new LoginOpenRequest();
        loginOpenRequest.setSenderId(senderId);
        loginOpenRequest.setAppStoreNo(channel + "");
        HttpRequester.getInstance().get()
                .loginOpen(loginOpenRequest)
                .enqueue(new Callback<SmsCodeResponse>() {
                    @Override
                    public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                        SmsCodeResponse body = response.body();
                        if (body == null) {
                            return;
                        }
                        if (body.getErrorCode() > 0) {

                        }
                    }

                    @Override
                    public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                        Log.d("test", String.valueOf(t.getMessage()));
                    }
                });
    }
}
