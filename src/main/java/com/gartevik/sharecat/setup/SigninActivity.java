/*
 * Sign-in screen that shows a seven-day check-in row, the consecutive-day count and an action
 * button, all filled in from the server. onCreate inflates the layout, and initView collects the
 * seven day icons and labels into two parallel lists indexed by day position. initData then
 * fetches the sign-in list asynchronously and paints the views inside the Retrofit callback.
 * Tapping the action button calls setSignin, which posts the check-in and, on success, calls
 * initData again so the screen repaints from fresh data. Network failures are ignored and leave
 * the views as they were.
 */
package com.gartevik.sharecat.setup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.response.SigninListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninActivity extends BaseActivity implements View.OnClickListener {


    private TextView result_text;
    /**
     * imageList and textList are filled in the same day order, so index i in both refers to day i
     * + 1; the loop in initData reads exactly seven entries from each.
     */
    private List<ImageView> imageList = new ArrayList<ImageView>();
    private List<TextView> textList = new ArrayList<TextView>();
    private TextView already_signedin_text;
    private TextView didnot_signedin_text;
    private RelativeLayout signin7_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_layout);
        initView();
        // initData runs after initView because the response callback writes into the views found
        // there.
        initData();
    }

    @Override
    protected void initView() {
        imageList.add(findViewById(R.id.signin1_img));
        imageList.add(findViewById(R.id.signin2_img));
        imageList.add(findViewById(R.id.signin3_img));
        imageList.add(findViewById(R.id.signin4_img));
        imageList.add(findViewById(R.id.signin5_img));
        imageList.add(findViewById(R.id.signin6_img));
        imageList.add(findViewById(R.id.signin7_img));
        textList.add(findViewById(R.id.signin1_text));
        textList.add(findViewById(R.id.signin2_text));
        textList.add(findViewById(R.id.signin3_text));
        textList.add(findViewById(R.id.signin4_text));
        textList.add(findViewById(R.id.signin5_text));
        textList.add(findViewById(R.id.signin6_text));
        textList.add(findViewById(R.id.signin7_text));
        result_text = findViewById(R.id.result_text);
        already_signedin_text = findViewById(R.id.already_signedin_text);
        didnot_signedin_text = findViewById(R.id.didnot_signedin_text);
        signin7_layout = findViewById(R.id.signin7_layout);

        RelativeLayout backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        signin7_layout.setOnClickListener(this);
        result_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        HttpRequester.getInstance().get().getSigninList().enqueue(new Callback<SigninListResponse>() {

            @Override
            public void onResponse(Call<SigninListResponse> call, Response<SigninListResponse> response) {
                // A response counts as a success when it has a body whose errorCode is absent or
                // 0; anything else leaves the screen unchanged.
                if (null != response && null != response.body() && (null == response.body().errorCode || response.body().errorCode == 0)) {

                    SigninListResponse.NewPromoLoginResponse mPromo = response.body().getNewPromoLoginResponse();
                    if (mPromo != null) {
                        already_signedin_text.setText("已连续签到 " + mPromo.getTotalCheckedInDays() + "天");

                        // The count comes after a five-character prefix and a space, so index 6 is
                        // the first digit of the day count; with 3 days, the span enlarges "3" to
                        // 22dp and makes it bold.
                        Spannable spannable = new SpannableString(already_signedin_text.getText());
                        spannable.setSpan(new AbsoluteSizeSpan(22, true), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        already_signedin_text.setText(spannable);
                        didnot_signedin_text.setText(mPromo.getDisplayText());
                        result_text.setText(mPromo.getButtonText());
                        // The seven slots are painted in turn: slots below the checked-in count
                        // get the signed label and image, later slots before the last get the
                        // not-signed image, and the seventh slot keeps its layout image unless it
                        // is signed.
                        for (int i = 0; i < 7; i++) {

                            if (i < Integer.valueOf(mPromo.getTotalCheckedInDays())) {
                                textList.get(i).setText("已签");
                                imageList.get(i).setBackgroundResource(R.mipmap.signin_already);

                            } else if (i < 6) {
                                imageList.get(i).setBackgroundResource(R.mipmap.signin_not);
                            }
                            // getTodayDay is 1-based, so today matches slot i when i + 1 equals
                            // it, and for slots before the last this replaces the earlier image
                            // with the in-progress one; for example, 2 days checked in and today =
                            // 3 gives slots 0 and 1 signed, slot 2 in progress and slots 3 to 5
                            // not signed.
                            if (i + 1 == Integer.valueOf(mPromo.getTodayDay())) {
                                if (i < 6) {
                                    imageList.get(i).setBackgroundResource(R.mipmap.signin_ing);
                                }

                                // The action button and today's label get one colour and
                                // background set when today is already checked in and another when
                                // it is not; if no slot matches today, neither set is applied.
                                if (mPromo.isHasCheckedInToday()) {
                                    result_text.setTextColor(ContextCompat.getColor(SigninActivity.this, R.color.colorGinginBtnOffText));
                                    result_text.setBackgroundResource(R.mipmap.signin_no_icon);
                                    textList.get(i).setTextColor(ContextCompat.getColor(SigninActivity.this, R.color.colorGinginSelectText));
                                } else {
                                    result_text.setTextColor(ContextCompat.getColor(SigninActivity.this, R.color.colorGinginBtnOnText));
                                    result_text.setBackgroundResource(R.mipmap.signin_icon);
                                    textList.get(i).setTextColor(ContextCompat.getColor(SigninActivity.this, R.color.colorWhite));
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<SigninListResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Posts today's check-in; the response is used only to test errorCode, and the list is then
     * reloaded through initData rather than painted from this response.
     */
    private void setSignin() {
        HttpRequester.getInstance().get().setSignin().enqueue(new Callback<SigninListResponse>() {

            @Override
            public void onResponse(Call<SigninListResponse> call, Response<SigninListResponse> response) {
                if (null != response && null != response.body() && (null == response.body().errorCode || response.body().errorCode == 0)) {

                    initData();
                }
            }

            @Override
            public void onFailure(Call<SigninListResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the result button act here; any other id falls through the
        // switch.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.result_text:
                setSignin();
                break;
        }
    }
}
