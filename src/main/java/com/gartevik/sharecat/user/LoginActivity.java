/*
 * Phone-number entry screen that leads on to verification-code login. The next-step button is
 * enabled only while the input holds exactly 11 characters. A click goes on to
 * VerificationCodeActivity with the trimmed number only if the agreement box is ticked; otherwise
 * a toast asks the user to tick it. The legal-terms text carries two tappable links. The activity
 * stays registered with EventBus while it lives and finishes itself on a type-14 message.
 */
package com.gartevik.sharecat.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    public final static int PHONE_NUMBER_LENGTH = 11;

    private RelativeLayout choose_btn;
    private ImageView choose_btn_img;
    private EditText mPhoneNumberInput;
    /**
     * Whether the agreement box is ticked. It starts false and flips on each tap of choose_btn,
     * with the image swapped to match.
     */
    boolean isChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered before any message can arrive; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void initData() {

    }

    @Override

    protected void initView() {
        TextView legal_terms = findViewById(R.id.legal_terms);
        choose_btn = findViewById(R.id.choose_btn);
        choose_btn_img = findViewById(R.id.choose_btn_img);
        choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChoose){
                    isChoose = false;
                    choose_btn_img.setBackgroundResource(R.mipmap.choose_off);
                }else {
                    isChoose = true;
                    choose_btn_img.setBackgroundResource(R.mipmap.choose_on);
                }
            }
        });
        // Offsets below index this 15-character string. [6, 10) covers the four privacy-policy
        // characters and [11, 15) the four user-agreement characters, so the joining character at
        // index 10 is not linked.
        SpannableString legalTermsText = new SpannableString("登录代表同意隐私政策和用户协议");

        URLSpan privacyPolicySpan = new URLSpan("https://docs.example/doc/privacy-policy");
        legalTermsText.setSpan(privacyPolicySpan, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalTermsText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.colorPrivacyAgreement)), 6,
                10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        URLSpan userAgreementSpan = new URLSpan("https://docs.example/doc/user-agreement");
        legalTermsText.setSpan(userAgreementSpan, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalTermsText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.colorPrivacyAgreement)), 11
                , 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ImageView nextStepButton = findViewById(R.id.next_step);
        legal_terms.setText(legalTermsText);
        legal_terms.setClickable(true);
        // LinkMovementMethod makes the URLSpans react to taps; without it the links would only be
        // colored.
        legal_terms.setMovementMethod(LinkMovementMethod.getInstance());
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPhoneNumberInput is assigned further down in initView. This listener reads it
                // only on a click, which comes after initView has finished.
                if (isChoose){
                    startActivity(new Intent(LoginActivity.this, VerificationCodeActivity.class).putExtra(
                            "phoneNumber", mPhoneNumberInput.getText().toString().trim()));
                    Utils.hideKeyboard(LoginActivity.this, mPhoneNumberInput);
                }else {
                    Toast.makeText(LoginActivity.this,"请先勾选《隐私协议》和《用户协议》" , Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The button starts disabled until the watcher sees 11 characters. Only the watcher swaps
        // the background; until the first edit it stays as the layout sets it.
        nextStepButton.setEnabled(false);

        mPhoneNumberInput = findViewById(R.id.phone_input);
        mPhoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The check counts raw characters, spaces included, while the number passed on is
                // trimmed. For example, ten digits plus a trailing space enable the button and
                // send ten digits.
                if (charSequence.length() == PHONE_NUMBER_LENGTH) {
                    nextStepButton.setEnabled(true);
                    nextStepButton.setBackground(MyApplication.getContext().getResources()
                            .getDrawable(R.mipmap.login_next));

                } else {
                    nextStepButton.setEnabled(false);
                    nextStepButton.setBackground(MyApplication.getContext().getResources()
                            .getDrawable(R.mipmap.login_next_off));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
    *
            * 获取订阅方的消息
            * 最后一个参数表示,消息的"处理线程", ThreadMode.MAIN表示在UI线程中执行
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage event) {
        // Type 14 closes this screen; other types are ignored.
        if (14 == event.getType()) {
            this.finish();
        }
    }
}
