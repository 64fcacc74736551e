/*
 * Task screen offering two actions: sharing an invite and opening the daily sign-in screen.
 * initView uses Gson to parse the cached main data JSON from SharedPreferencesUtils into the
 * AllUpdateResponse field. It then wires the share, sign-in and back controls to the single
 * onClick switch.
 */
package com.gartevik.sharecat.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.utils.Utils;

public class TaskActivity extends BaseWhiteTitleActivity implements View.OnClickListener {
    private AllUpdateResponse allUpdateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_layout);
        initView();
    }

    @Override
    protected void initView() {
        // The parse runs once per initView call, so the field holds the stored data as it was when
        // the screen was created.
        allUpdateResponse = new Gson().fromJson(SharedPreferencesUtils.getMainData(),AllUpdateResponse.class);

        TextView wx_shared_btn = findViewById(R.id.wx_shared_btn);
        TextView login_receive_text = findViewById(R.id.login_receive_text);
        RelativeLayout backBtn = findViewById(R.id.back_btn);
        wx_shared_btn.setOnClickListener(this);
        login_receive_text.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.wx_shared_btn:
                // Invite sharing goes through Utils.inviteFriends, with this activity as context.
                Utils.inviteFriends(TaskActivity.this);
                break;
            case R.id.login_receive_text:
                Intent intent = new Intent(this,SigninActivity.class);
                startActivity(intent);
                break;
        }



    }
}
