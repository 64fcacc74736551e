/*
 * Home screen that refreshes on every resume from one combined status request and redraws itself
 * from the reply. It stores parts of the reply in preferences and shows a first-use panel when
 * there are no friends, or else one or two friend avatars. It also shows an optional promo banner
 * and an update prompt. Share buttons and avatar taps go through startShared, which throttles
 * taps, asks ShareUtils for a room and opens SharedActivity; a failure reported as "false" opens a
 * top-up dialog instead. The friends list is the state that links the two halves: getUpdate fills
 * it, and the click handlers read entries 0 and 1 from it.
 */
package com.gartevik.sharecat.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseFragment;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.setup.SetupActivity;
import com.gartevik.sharecat.setup.TaskActivity;
import com.gartevik.sharecat.setup.TopupActivity;
import com.gartevik.sharecat.setup.WebViewActivity;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.DialogUtils;
import com.gartevik.sharecat.utils.ShareUtils;
import com.gartevik.sharecat.utils.StatisticalUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every clickable view bound in initView, and onClick dispatches on
 * the view id.
 */
public class SharedFragment extends BaseFragment implements View.OnClickListener {
    private View view;

    private RelativeLayout first_layout, nofirst_layout, operating_activities_layout;

    private RelativeLayout openPushLayout;

    private ImageView friend1_head, friend2_head, friend3_head;
    private TextView friend1_text, friend2_text, friend3_text, operating_activities_text;
    /**
     * Replaced on each successful fetch and may become null. Avatar clicks and the start callback
     * index into it, relying on the layout showing only as many avatars as the last fetch
     * returned.
     */
    private List<AllUpdateResponse.FriendsBean> friends = new ArrayList<>();

    private LinearLayout one_head_layout, two_head_layout;
    /**
     * Set from the promo block of the last reply that had one, and passed to WebViewActivity when
     * the banner is tapped. When a later reply has no promo the banner is hidden, so stale values
     * are not reachable from the screen.
     */
    private String webViewTitle, webViewUrl;

    /**
     * Kept in a field so showDialog can skip building a second top-up dialog while one is showing.
     */
    private Dialog dialog = null;

    /**
     * Choice reported when the top-up dialog closes. "1" means it was closed without a button, "2"
     * means the earn-coins button and "0" means the top-up button. It is reset to "1" after each
     * report.
     */
    private String topupStatisticsType = "1";//默认点击x号

    /**
     * Only the one-argument constructor sets this. When it stays null, getUpdate skips the host
     * refresh calls.
     */
    private MainActivity mContext = null;

    public SharedFragment(MainActivity context) {
        mContext = context;
    }

    public SharedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the status and navigation bar styling before the view is created.
        initImmersionBar();
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .fitsSystemWindows(false)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorTransparent)
                .navigationBarColor(R.color.colorTransparent)
                .autoStatusBarDarkModeEnable(true,0.2f)
                .init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_main_fragment, null);

        initView(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData();
    }

    /**
     * Binds the views and registers this fragment on each clickable one, so every tap lands in
     * onClick.
     */
    protected void initView(View view) {
        //点击链接分享 start
        first_layout = view.findViewById(R.id.first_layout);
        nofirst_layout = view.findViewById(R.id.nofirst_layout);

        openPushLayout = view.findViewById(R.id.open_push_layout);

        ImageView use_help_btn = view.findViewById(R.id.use_help_btn);
        use_help_btn.setOnClickListener(this::onClick);

        TextView wx_start_btn = view.findViewById(R.id.wx_start_btn);
        TextView qq_start_btn = view.findViewById(R.id.qq_start_btn);

        TextView nofirst_wx_start_btn = view.findViewById(R.id.nofirst_wx_start_btn);
        TextView nofirst_qq_start_btn = view.findViewById(R.id.nofirst_qq_start_btn);

        wx_start_btn.setOnClickListener(this::onClick);
        qq_start_btn.setOnClickListener(this::onClick);

        nofirst_wx_start_btn.setOnClickListener(this::onClick);
        nofirst_qq_start_btn.setOnClickListener(this::onClick);
        //头像模块
        friend1_head = view.findViewById(R.id.friend1_head);
        friend2_head = view.findViewById(R.id.friend2_head);
        friend3_head = view.findViewById(R.id.friend3_head);

        friend1_text = view.findViewById(R.id.friend1_text);
        friend2_text = view.findViewById(R.id.friend2_text);
        friend3_text = view.findViewById(R.id.friend3_text);

        //重叠布局和一个头像的布局
        one_head_layout = view.findViewById(R.id.one_head_layout);
        two_head_layout = view.findViewById(R.id.two_head_layout);

        //头像点击
        friend1_head.setOnClickListener(this::onClick);
        friend2_head.setOnClickListener(this::onClick);
        friend3_head.setOnClickListener(this::onClick);

        //运营活动
        operating_activities_layout = view.findViewById(R.id.operating_activities_layout);
        operating_activities_layout.setOnClickListener(this::onClick);
        operating_activities_text = view.findViewById(R.id.operating_activities_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on each resume makes the screen reflect changes made in other screens, such as
        // a new room or a top-up, once the user returns.
        getUpdate();
    }

    public void getUpdate() {

        Log.d("finish", "getUpdate");

        // The version name is read through the activity, so the request is skipped while the
        // fragment is detached.
        if (null == getActivity()) {

            return;
        }

        // Sends the app version name and the stored out-trade number. Retrofit on Android delivers
        // the callback on the main thread, so the view updates below run there.
        HttpRequester.getInstance().get().allUpdate(Utils.getVerName(getActivity()), SharedPreferencesUtils.getOutTradeNo())
                .enqueue(new Callback<AllUpdateResponse>() {
                    @Override
                    public void onResponse(Call<AllUpdateResponse> call, Response<AllUpdateResponse> response) {

                        if (response.isSuccessful() && null != response.body()) {

                            if (null != response && null != response.body()) {

                                // A 403 error code sends a logout event with the server's message
                                // and skips every update below, including the stored data and host
                                // refresh.
                                if (response.body().errorCode.intValue() == 403) {

                                    Utils.sendLogoutEvent(response.body().message);
                                } else {

                                    if (null != response.body().getUser()) {

                                        SharedPreferencesUtils.setMembers(response.body().getUser().getMembershipMessage());
                                    }

                                    // The server list replaces the old one outright and may be
                                    // null; the visibility check below handles null and empty the
                                    // same way.
                                    friends = new ArrayList<>();

                                    friends = response.body().getFriends();

                                    AllUpdateResponse.PromoActivity promoActivity = response.body().getPromoActivity();

                                    SharedPreferencesUtils.setPaymentMessage(response.body().getPaymentMessage());
                                    //更新socket重试配置
                                    if (null != response.body().getSocketRetry()) {

                                        // Overwrites the global retry settings only when the reply
                                        // carries them, so an absent field keeps the previous
                                        // settings.
                                        Config.SocketRetry = response.body().getSocketRetry();
                                    }

                                    //显示运营活动
                                    if (null != promoActivity) {

                                        webViewTitle = promoActivity.getActivityTitle();
                                        webViewUrl = promoActivity.getActivityUrl();
                                        operating_activities_text.setText(promoActivity.getHomepageText());
                                        operating_activities_layout.setVisibility(View.VISIBLE);
                                    } else {

                                        operating_activities_layout.setVisibility(View.GONE);
                                    }

                                    //手机号
                                    if (null != response.body().getUser()) {

                                        SharedPreferencesUtils.setPhoneNumber(response.body().getUser().getPhoneNumber());
                                    }

                                    SharedPreferencesUtils.setIsHidePayment(false);

                                    SharedPreferencesUtils.setIsHidePayment(response.body().getHidePaymentOptions());

                                    SharedPreferencesUtils.setEligibleForSession(false);

                                    SharedPreferencesUtils.setEligibleForSession(response.body().getEligibleForSession());

                                    //需要更新
                                    boolean ishaveupdate = response.body().getShouldUpdate();
                                    //强制更新
                                    boolean forceupdate = response.body().getForceUpdate();

                                    // updateApk decides for itself whether to show anything, based
                                    // on the forced flag and the stored update code.
                                    if (true == ishaveupdate) {

                                        updateApk(response.body().getUpdateMessage(), response.body().getUpdateButtonMessage(), response.body().getUpdateUrl(), forceupdate);
                                    }

                                    // Example: a null or empty list shows the first-use panel. One
                                    // friend shows friend1_head with entry 0. Two or more show
                                    // friend2_head and friend3_head with entries 0 and 1, and any
                                    // further entries are not shown.
                                    if (friends == null || friends.size() <= 0) {

                                        first_layout.setVisibility(View.VISIBLE);
                                        nofirst_layout.setVisibility(View.GONE);
                                    } else {

                                        first_layout.setVisibility(View.GONE);
                                        nofirst_layout.setVisibility(View.VISIBLE);

                                        if (friends.size() > 1) {

                                            one_head_layout.setVisibility(View.GONE);
                                            two_head_layout.setVisibility(View.VISIBLE);

                                            GlideUtils.showImageViewToCircle(getContext(), friends.get(0).getAvatarUrl(), friend2_head);
                                            friend2_text.setText(friends.get(0).getDisplayName());

                                            GlideUtils.showImageViewToCircle(getContext(), friends.get(1).getAvatarUrl(), friend3_head);
                                            friend3_text.setText(friends.get(1).getDisplayName());
                                        } else {

                                            one_head_layout.setVisibility(View.VISIBLE);
                                            two_head_layout.setVisibility(View.GONE);

                                            GlideUtils.showImageViewToCircle(getContext(), friends.get(0).getAvatarUrl(), friend1_head);
                                            friend1_text.setText(friends.get(0).getDisplayName());
                                        }
                                    }

                                    if (response.body() != null) {
                                        // The whole reply is stored as JSON before the host's
                                        // refresh methods are called.
                                        SharedPreferencesUtils.setMainData(new Gson().toJson(response.body()));
                                        if (mContext != null) {
                                            mContext.updateCall(); //更新上次拼房状态
                                            mContext.updateUser(); //更新用户信息
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AllUpdateResponse> call, Throwable e) {
                        // A failed request is only logged, and the screen keeps whatever the last
                        // successful fetch drew.
                        if (null != e) {
                            Log.d("test", String.valueOf(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * A non-forced prompt is suppressed once the stored update code is non-empty. Example: the
     * user cancels, the code becomes "1", and later resumes skip the prompt until accepting clears
     * it to "". A forced prompt ignores the code.
     */
    private void updateApk(String title, String buttonMsg, String url, boolean forceUpdate) {

        if (!forceUpdate) {

            //普通更新
            if (!"".equals(SharedPreferencesUtils.getUpdateCode())) {

                return;
            }
        }

        // getUpdate runs on every resume, so this avoids stacking a second prompt over one that is
        // still open.
        if (DialogUtils.getInstance().isShow()) {

            return;
        }

        if (true == forceUpdate) {

            // The forced prompt's dismiss callback finishes the host activity, so the app cannot
            // be kept open past this prompt without updating. An empty or null URL makes the
            // button do nothing.
            DialogUtils.getInstance().showDialog(getActivity(), "", title, buttonMsg, new DialogUtils.DialogForTwoBtnCallBack() {
                @Override
                public void successful() {

                    if (null != url && !"".equals(url)) {

                        downloadApk(url);
                    }
                }

                @Override
                public void failure() {

                }

                @Override
                public void dismiss() {

                    getActivity().finish();
                }
            });
        } else {

            // Optional prompt with a cancel button. Accepting with a non-empty URL opens the
            // download, clears the update code and finishes the activity. Cancelling stores "1",
            // which silences later non-forced prompts.
            DialogUtils.getInstance().showDialogForTwoBtn(getActivity(), title, "取消", buttonMsg, new DialogUtils.DialogForTwoBtnCallBack() {
                @Override
                public void successful() {

                    if (null != url && !"".equals(url)) {

                        downloadApk(url);

                        //清空更新标记
                        SharedPreferencesUtils.setUpdateCode("");

                        getActivity().finish();
                    }
                }

                @Override
                public void failure() {
                    //更新flag可以继续使用app
                    SharedPreferencesUtils.setUpdateCode("1");
                }

                @Override
                public void dismiss() {

                }
            });
        }
    }

    /**
     * Opens the URL with a view intent, leaving the system to pick the app that handles it.
     */
    private void downloadApk(String url) {

        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // The WeChat and QQ buttons in both panels start a link share with type 1, no phone and
        // friendIndex -1. Avatar taps start a type 0 share with that friend's phone number and
        // list index.
        switch (v.getId()) {

            //直接拼房
            case R.id.wx_start_btn:
            case R.id.nofirst_wx_start_btn:

                startShared(1, "", -1, "wx");
                break;

            case R.id.qq_start_btn:
            case R.id.nofirst_qq_start_btn:

                startShared(1, "", -1, "qq");
                break;

            case R.id.friend2_head:
            // Both avatars map to entry 0 because the one-avatar layout shows it in friend1_head
            // and the two-avatar layout shows it in friend2_head.
            case R.id.friend1_head:

                startShared(0, friends.get(0).getPhoneNumber(), 0, "");
                break;

            // friend3_head is only visible in the two-avatar layout, which appears when the list
            // holds at least two entries.
            case R.id.friend3_head:

                startShared(0, friends.get(1).getPhoneNumber(), 1, "");
                break;

            case R.id.use_help_btn:

                Intent use_help_intent = new Intent(getActivity(), SetupActivity.class);

                startActivity(use_help_intent);
                break;

            case R.id.operating_activities_layout:

                // Title and URL come from the last reply that included a promo.
                Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);

                webViewIntent.putExtra("webViewTitle", webViewTitle);
                webViewIntent.putExtra("webViewUrl", webViewUrl);

                startActivity(webViewIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Throttles taps that come within 2000 ms of Config.clickTime, which this class reads but
     * never writes. Example: clickTime 10,000 and now 11,500 gives a gap of 1,500, so the tap only
     * shows a toast.
     */
    private void startShared(int type, String phone, int friendIndex, String channel) {

        if (System.currentTimeMillis() - Config.clickTime < 2000) {

            Toast.makeText(getActivity(), "您点的太快了", Toast.LENGTH_SHORT).show();
        } else {

            // type, phone and friendIndex come from onClick, and channel is used only for link
            // shares.
            ShareUtils.getInstance().startShared(getActivity(), type, phone, new ShareUtils.StartSharedCallBack() {
                @Override
                public void successful(String roomId, long timestamp) {

                    Intent intent = new Intent(getActivity(), SharedActivity.class);

                    // A friendIndex of -1 marks a WeChat/QQ link share. The link is only sent when
                    // the network is up, but SharedActivity opens either way. Any other
                    // friendIndex is an index into friends, used to pass that friend's avatar.
                    if (-1 == friendIndex) {

                        //微信或qq链接拼房
                        if (Utils.isNetworkAvailable(getActivity())) {

                            ShareUtils.getInstance().startSharedForWX(getActivity(), roomId + "", channel);
                        } else {

                            Utils.toastForNetwork(getActivity());
                        }
                    } else {

                        intent.putExtra("senderAvatarUrl", friends.get(friendIndex).getAvatarUrl());
                    }

                    // The room id and the "start" origin are attached on both branches, so
                    // SharedActivity opens whether or not the link share was sent.
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("from", "start");
                    startActivity(intent);
                }

                @Override
                public void failure(String str) {

                    Log.d("test", str);

                    // Only the exact string "false" leads to the top-up dialog. Any other failure
                    // text gives a generic retry toast.
                    if ("false".equals(str)) {
                        //余额不足
                        showDialog();
                    } else {
                        Utils.ToastUtils(getActivity(), "请求失败，请重试");
                    }
                }
            });
        }
    }

    /**
     * Returns early while a dialog is showing, or else builds a new one. The body shows the stored
     * payment message when it is non-empty, otherwise the layout's default text. The dialog can be
     * cancelled by back or an outside tap, which leaves the reported choice at "1".
     */
    public void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(getActivity(), R.style.dialog1);

        dialog.setContentView(R.layout.dialog_common_layout);

        TextView btn_left = dialog.findViewById(R.id.btn_left);
        TextView btn_right = dialog.findViewById(R.id.btn_right);
        TextView tvBody = dialog.findViewById(R.id.tv_body_msg);

        if (!"".equals(SharedPreferencesUtils.getPaymentMessage())) {
            tvBody.setText(SharedPreferencesUtils.getPaymentMessage());
        }

        dialog.setCancelable(true);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The choice is set before dismiss so the dismiss listener reports "2" for this
                // button.
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
                topupStatisticsType = "2";//赚取金币

                dialog.dismiss();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before dismiss for the same reason, so the report carries "0".
                topupStatisticsType = "0";//直接充值

                Intent intent = new Intent(getActivity(), TopupActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close, whether from a button or a cancel, then resets the choice
                // so the next dialog starts from "1".
                StatisticalUtils.getInstance().paymentOptions(topupStatisticsType);
                topupStatisticsType = "1";
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Called from onViewCreated and has no body.
     */
    public void initData() {

    }
}
