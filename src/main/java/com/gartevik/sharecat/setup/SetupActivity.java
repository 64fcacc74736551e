/*
 * Settings screen that routes a list of rows to their actions: the tutorial, feedback, task,
 * top-up, privacy and video screens, sharing an invite, contacting customer service, and ending
 * the session. onCreate inflates the layout, and initView then looks up each row and shows or
 * hides the cancellation and top-up rows based on the channel and a stored preference. Every row
 * sends its clicks to the one onClick switch, keyed on view id. Logout and cancellation both ask
 * for confirmation before calling Utils.logout. showDialog builds a two-button dialog, kept in a
 * field, whose right button opens the top-up screen.
 */
package com.gartevik.sharecat.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.utils.StatisticalUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.WxUtils;

public class SetupActivity extends BaseWhiteTitleActivity implements View.OnClickListener {

    private TextView use_time_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // initView must run after setContentView, because every findViewById there resolves
        // against the inflated layout.
        initView();
    }

    @Override
    protected void initView() {
        RelativeLayout backBtn = findViewById(R.id.back_btn);
        RelativeLayout userTutorialBtn = findViewById(R.id.user_tutorial_btn);
        RelativeLayout feedbackBtn = findViewById(R.id.feedback_btn);
        RelativeLayout topupBtn = findViewById(R.id.topup_btn);
        RelativeLayout taskBtn = findViewById(R.id.task_btn);
        RelativeLayout invitefFriendsBtn = findViewById(R.id.invite_friends_btn);
        RelativeLayout privacyBtn = findViewById(R.id.privacy_btn);
        RelativeLayout contactUsBtn = findViewById(R.id.contact_us_btn);
        RelativeLayout usingTutorialBtn = findViewById(R.id.using_tutorial_btn);
        TextView cancellationBtn = findViewById(R.id.cancellation_btn);
        View topUp_line = findViewById(R.id.topup_btn_line);

        TextView logoutBtn = findViewById(R.id.logout_btn);
        use_time_text = findViewById(R.id.use_time_text);
        // The cancellation row is shown only when Utils.getChannel returns 4 or 5; for any other
        // value it is GONE and takes no space.
        int channel = Utils.getChannel(this);
        if (4 == channel || 5 == channel) {
            cancellationBtn.setVisibility(View.VISIBLE);
            cancellationBtn.setOnClickListener(this);
        } else {
            cancellationBtn.setVisibility(View.GONE);
        }

        // When the stored hide-payment flag is true, the top-up row and its divider line are both
        // removed, so the divider never shows without its row.
        if (SharedPreferencesUtils.getIsHidePayment()) {
            topupBtn.setVisibility(View.GONE);
            topUp_line.setVisibility(View.GONE);
        } else {
            topupBtn.setVisibility(View.VISIBLE);
            topUp_line.setVisibility(View.VISIBLE);
        }

        // All rows share this activity as their listener, and onClick tells them apart by view id.
        backBtn.setOnClickListener(this);
        userTutorialBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        topupBtn.setOnClickListener(this);
        taskBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        invitefFriendsBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);
        contactUsBtn.setOnClickListener(this);
        cancellationBtn.setOnClickListener(this);
        usingTutorialBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // intent stays null in the cases that only finish, show a dialog or call a helper; each
        // navigation case assigns it right before startActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.user_tutorial_btn:
                intent = new Intent(this, UsingTutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_btn:
                intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.task_btn:
                intent = new Intent(this, TaskActivity.class);
                startActivity(intent);

                break;
            case R.id.topup_btn:
                // Records a payment-options statistics event with argument "0" before opening the
                // top-up screen.
                StatisticalUtils.getInstance().paymentOptions("0");
                intent = new Intent(this, TopupActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_btn:
                // A null negative listener just dismisses the dialog; only the positive button
                // calls Utils.logout, with this activity as context.
                new AlertDialog.Builder(this)
                        .setTitle("确定退出当前账号？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 用户退出账号
                                Utils.logout(SetupActivity.this);
                            }
                        })
                        .show();
                break;
            case R.id.invite_friends_btn:
                inviteFriends();
                break;
            case R.id.privacy_btn:
                intent = new Intent(this, PrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_us_btn:
                WxUtils.openCustomerService();
                break;
            case R.id.cancellation_btn:
                // Cancellation uses the same confirm flow and, on confirm, the same Utils.logout
                // call as the logout row.
                new AlertDialog.Builder(this)
                        .setTitle("确定注销当前账号？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 用户退出账号
                                Utils.logout(SetupActivity.this);
                            }
                        })
                        .show();
                break;
            case R.id.using_tutorial_btn:
                intent = new Intent(this, VideoActvity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shares a web page through WxUtils, using the launcher icon decoded as a bitmap for the
     * thumbnail and a link with the stored user id appended as the share_user_id query value.
     */
    private void inviteFriends() {
        String share_text = "好友邀请你使用大福手机同屏啦";
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String shareUrl = "http://share.example/wechat_invite.html?share_user_id=" + SharedPreferencesUtils.getUserId();
        WxUtils.shareWeb(this, shareUrl, "轻松解决父母手机问题", share_text, bitmap);
    }

    /**
     * Holds the dialog built by showDialog, so a repeat call can see it is already showing; the
     * button listeners read this field when they dismiss it.
     */
    Dialog dialog = null;

    public void showDialog() {
        // Returns early while a dialog is on screen, so repeated calls never stack two dialogs; a
        // dismissed dialog is replaced by a new instance.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this, R.style.dialog1);
        dialog.setContentView(R.layout.dialog_common_layout);
        TextView leftButton = dialog.findViewById(R.id.btn_left);
        TextView rightButton = dialog.findViewById(R.id.btn_right);
        dialog.setCancelable(true);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The right button starts the top-up screen and then dismisses, so the dialog is gone when
        // the user comes back here.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开支付
                Intent intent = new Intent(SetupActivity.this, TopupActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
