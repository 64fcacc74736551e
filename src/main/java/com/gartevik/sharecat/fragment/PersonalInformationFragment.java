/*
 * Shows the signed-in user's header (name, member text and avatar, all read from
 * SharedPreferencesUtils) above a list of friends parsed from the stored main-data JSON; both are
 * refreshed on resume and by updateData. Tapping a friend opens a bottom popup that can start a
 * shared session through ShareUtils, open a rename popup, delete the friend, or cancel. Rename and
 * delete send requests through HttpRequester; on success they post an EventMessage with code 102
 * on EventBus and do not change friendsList themselves. When starting a share fails with the error
 * type "false", a dialog offers a task page or a top-up page and reports the choice to
 * StatisticalUtils when it closes.
 */
package com.gartevik.sharecat.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseFragment;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.DeleteFriendsRequest;
import com.gartevik.sharecat.http.request.UpdateFriendsNameRequest;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.otherview.UpdateNickNamePopwindow;
import com.gartevik.sharecat.setup.SetupActivity;
import com.gartevik.sharecat.setup.TaskActivity;
import com.gartevik.sharecat.setup.TopupActivity;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.user.view.UserDataActvity;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.ShareUtils;
import com.gartevik.sharecat.utils.StatisticalUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.ViewUtils;
import com.gartevik.sharecat.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalInformationFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    private RecyclerView friends_recyclerview;
    private MyRecycleViewAdapter adapter;

    private ImageView header_img;
    private TextView username_text;
    private TextView members_text;
    private TextView members_text2;

    /**
     * Length of the text in the rename field. Each new popup starts it at its own empty field's
     * length and afterTextChanged writes it; the submit button sends only while it is above 0.
     */
    private int mLength = 0;
    private List<AllUpdateResponse.FriendsBean> friendsList = new ArrayList<>();
    /**
     * Kept so showDialog can refuse to open a second dialog while one is still showing.
     */
    private Dialog dialog = null;
    /**
     * The friend-action popup most recently opened; each showItemPopupwindow call replaces it, and
     * its four buttons dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Choice reported when the payment dialog closes. It is "2" after the task button, "0" after
     * the top-up button, and stays "1" when the dialog is closed any other way. It is reset to "1"
     * after each report.
     */
    private String topupStatisticsType = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_fragment_personal_information, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initView(View view) {
        ImageView setup_btn = view.findViewById(R.id.setup_btn);
        RelativeLayout header_layout = view.findViewById(R.id.header_layout);
        username_text = view.findViewById(R.id.username_text);
        header_img = view.findViewById(R.id.header_img);
        members_text = view.findViewById(R.id.members_text);
        members_text2 = view.findViewById(R.id.members_text2);
        friends_recyclerview = view.findViewById(R.id.friends_recyclerview);

        header_img.setOnClickListener(this);
        members_text.setOnClickListener(this);
        members_text2.setOnClickListener(this);
        setup_btn.setOnClickListener(this);
        header_layout.setOnClickListener(this);
        username_text.setOnClickListener(this);
    }

    /**
     * A null parse result leaves the current adapter in place; an empty friend list shows an
     * empty list.
     */
    protected void initData() {
        AllUpdateResponse mainDataResponse = new Gson().fromJson(SharedPreferencesUtils.getMainData(), AllUpdateResponse.class);
        if (mainDataResponse != null) {
            // A null friends list leaves the adapter from an earlier call in place, the same as a
            // null parse result.
            friendsList = mainDataResponse.getFriends();

            if (friendsList != null) {
                adapter = new MyRecycleViewAdapter(friendsList);
                friends_recyclerview.setAdapter(adapter);
                friends_recyclerview.setItemAnimator(null);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                friends_recyclerview.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.setup_btn:
                intent = new Intent(getActivity(), SetupActivity.class);
                startActivity(intent);
                break;
            case R.id.header_img:
            case R.id.header_layout:
            case R.id.username_text:
                intent = new Intent(getActivity(), UserDataActvity.class);
                intent.putExtra("from", "update");
                startActivity(intent);
                break;
            case R.id.members_text:
            case R.id.members_text2:
                intent = new Intent(getActivity(), TopupActivity.class);
                startActivity(intent);
                break;
        }
    }

    public class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyHolder> {

        private List<AllUpdateResponse.FriendsBean> mList;

        /**
         * Holds the caller's list itself; getItemCount reads its size on every call, so it must
         * not be null.
         */
        MyRecycleViewAdapter(List list) {
            mList = list;
        }

        public void upDateList(List<AllUpdateResponse.FriendsBean> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfriends, viewGroup, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder myHolder, final int i) {
            // The listener is set again on every bind, so a recycled row opens the popup for the
            // item at its current position i, passing that friend's phone number and avatar URL.
            myHolder.friends_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showItemPopupwindow(mList.get(i).getPhoneNumber(),mList.get(i).getAvatarUrl());
                }
            });

            myHolder.friends_item_text.setText(mList.get(i).getDisplayName());
            GlideUtils.showImageViewToCircle(MyApplication.getContext(), mList.get(i).getAvatarUrl(), myHolder.friends_item_head);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            RelativeLayout friends_item_layout;
            TextView friends_item_text;
            ImageView friends_item_head;

            public MyHolder(View itemView) {
                super(itemView);
                friends_item_text = itemView.findViewById(R.id.friends_item_text);
                friends_item_head = itemView.findViewById(R.id.friends_item_head);
                friends_item_layout = itemView.findViewById(R.id.friends_item_layout);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header fields are refreshed from stored values before the friend list is rebuilt by
        // initData.
        username_text.setText(SharedPreferencesUtils.getUserName());
        members_text.setText(SharedPreferencesUtils.getMembers());
        members_text2.setText(SharedPreferencesUtils.getMembers());
        GlideUtils.showImageViewToCircle(MyApplication.getContext(), SharedPreferencesUtils.getUserHeader(), header_img);

        initData();
    }

    /**
     * Does the same refresh as onResume, for callers outside the lifecycle; it needs initView to
     * have run, since it writes to the header views.
     */
    public void updateData() {
        username_text.setText(SharedPreferencesUtils.getUserName());
        members_text.setText(SharedPreferencesUtils.getMembers());
        members_text2.setText(SharedPreferencesUtils.getMembers());
        GlideUtils.showImageViewToCircle(MyApplication.getContext(), SharedPreferencesUtils.getUserHeader(), header_img);

        initData();
    }

    /**
     * Builds and shows the rename popup for one friend. mLength is reset from this popup's own
     * empty field, so a length left over from an earlier popup cannot enable sending.
     */
    private void showUpdateNamePopwindow(final String friendPhoneNumber){
        final Context context  = getActivity();
        final UpdateNickNamePopwindow mWindow = new UpdateNickNamePopwindow(context);
        View contentView = mWindow.getContentView();
        final EditText update_name_edit = contentView.findViewById(R.id.update_name_edit_text);
        final Button update_name_send = contentView.findViewById(R.id.update_name_submit);
        mLength = update_name_edit.length();

        update_name_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only while the field holds text. The name sent is the field's text with
                // leading and trailing whitespace trimmed.
                if (mLength > 0) {
                    UpdateFriendsNameRequest request = new UpdateFriendsNameRequest();
                    request.friendDisplayName = update_name_edit.getText().toString().trim();
                    request.friendPhoneNumber = friendPhoneNumber;
                    HttpRequester.getInstance().get().updateFriendDisplayName(request).enqueue(new Callback<SmsCodeResponse>() {
                        @Override
                        public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                            // context was captured as getActivity() when the popup was built; a
                            // null there skips all UI work in this callback.
                            if (context == null) {
                                return;
                            }
                            // Counted as a failure when there is no response, no body (an HTTP
                            // error) or a non-zero errorCode. A null errorCode counts as success.
                            if (response == null || response.body() == null || (response.body().errorCode != null && response.body().errorCode != 0)) {
                                Toast.makeText(context, "设置失败，请重试。", Toast.LENGTH_LONG).show();
                            } else {
                                // On success the popup is closed first, then the keyboard is
                                // hidden, then code 102 is posted so listeners can reload the
                                // data.
                                if (mWindow != null && mWindow.isShowing()) {
                                    mWindow.dismiss();
                                }
                                ViewUtils.hideKeyboard(context, update_name_edit);
                                EventMessage eventMessage = new EventMessage(102, "");
                                EventBus.getDefault().post(eventMessage);
                            }
                        }

                        @Override
                        public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                            // Network errors and errors while processing the response both end
                            // here, with the same toast as a rejected request.
                            Toast.makeText(context, "设置失败，请重试。", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        update_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mLength in step with the field for the submit check. Only the background
                // changes between the two states; the text colour is white in both.
                mLength = s.length();
                if (s.length() > 0) { //如果大于0 则说明输入了内容
                    update_name_send.setBackground(ContextCompat.getDrawable(context, R.drawable.button_background_send));
                    update_name_send.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                } else {
                    update_name_send.setBackground(ContextCompat.getDrawable(context, R.drawable.button_background_disabled));
                    update_name_send.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                }
            }
        });

        // The field gets focus now, but the keyboard request waits 250 ms. Because it is posted,
        // it runs after showAtLocation below has displayed the popup.
        update_name_edit.requestFocus();
        update_name_edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showKeyboard(context);

            }
        }, 250);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window brightness. toggleSoftInput flips the keyboard's current
                // state rather than hiding it outright.
                UpdateNickNamePopwindow.darkenBackground(1f, context);
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        mWindow.showAtLocation(username_text, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens a full-width popup at the bottom of the screen for one friend. The empty background,
     * together with focusable and outside-touchable, lets a tap outside or the back key close it.
     * The window is dimmed to 0.5 while the popup is open, and its dismiss listener sets it back
     * to 1.
     */
    public void showItemPopupwindow(final String friendPhoneNumber, final String url) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_friends_item, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置空的背景
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setOutsideTouchable(true);
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);// 设置动画
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        setOnPopupViewClick(contentView, friendPhoneNumber, url);
    }

    /**
     * Changes the alpha of the whole activity window; 0.5 dims it and 1 restores it. It needs
     * getActivity() to be non-null.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    private void setOnPopupViewClick(View view, final String friendPhoneNumber, final String url) {
        TextView start_call_btn = view.findViewById(R.id.start_call_btn);
        TextView update_nickname_btn = view.findViewById(R.id.update_nickname_btn);
        TextView delete_friends_btn = view.findViewById(R.id.delete_friends_btn);
        TextView cancel_btn = view.findViewById(R.id.cancel_btn);

        start_call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a share with this friend's phone number. On success, SharedActivity is
                // opened with the room id, the friend's avatar URL and "from" set to "start".
                ShareUtils.getInstance().startShared(getActivity(), 0, friendPhoneNumber, new ShareUtils.StartSharedCallBack() {
                    @Override
                    public void successful(String roomId, long time) {
                        Intent intent = new Intent(getActivity(), SharedActivity.class);
                        intent.putExtra("senderAvatarUrl",url);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("from", "start");
                        startActivity(intent);
                    }

                    @Override
                    public void failure(String errorType) {
                        Log.d("test", errorType);
                        // An error type of exactly "false" opens the payment dialog; any other
                        // value only shows a generic retry toast.
                        if ("false".equals(errorType)) {
                            showDialog();
                        } else {
                            Utils.ToastUtils(getActivity(), "请求失败，请重试");
                        }
                    }
                });
                // The popup closes as soon as the request is started, without waiting for its
                // result.
                popupWindow.dismiss();
            }
        });

        update_nickname_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename popup is opened before this popup is dismissed; this popup's dismiss
                // listener then sets the window alpha back to 1.
                showUpdateNamePopwindow(friendPhoneNumber);
                popupWindow.dismiss();
            }
        });

        delete_friends_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes right away; the outcome of the delete is reported only by toast
                // or by the posted event.
                deleteFriend(friendPhoneNumber);
                popupWindow.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Returns early while a dialog is showing; otherwise a new dialog replaces the old one in the
     * field, with fresh listeners.
     */
    public void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(getActivity(), R.style.dialog1);
        dialog.setContentView(R.layout.dialog_common_layout);
        TextView btn_left = dialog.findViewById(R.id.btn_left);
        TextView btn_right = dialog.findViewById(R.id.btn_right);
        TextView tv_body_msg = dialog.findViewById(R.id.tv_body_msg);
        // The body text is replaced only when the stored payment message is non-empty; otherwise
        // the layout's own text stays.
        if (!"".equals(SharedPreferencesUtils.getPaymentMessage())) {
            tv_body_msg.setText(SharedPreferencesUtils.getPaymentMessage());
        }
        dialog.setCancelable(true);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
                // topupStatisticsType is set before dismiss because the dismiss listener reads it.
                // For example, tapping the right button reports "0" and then resets the value to
                // "1".
                topupStatisticsType = "2";
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topupStatisticsType = "0";
                Intent intent = new Intent(getActivity(), TopupActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //dismiss  stats
                StatisticalUtils.getInstance().paymentOptions(topupStatisticsType);
                topupStatisticsType = "1";
            }
        });

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

        }
    }

    private void deleteFriend(final String friendPhoneNumber){
        // Type 1 is sent with the friend's phone number.
        DeleteFriendsRequest request = new DeleteFriendsRequest();
        request.type = 1;
        request.friendPhoneNumber = friendPhoneNumber;
        HttpRequester.getInstance().get().deleteFriend(request).enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // A response with no body, such as an HTTP error, is dropped silently with no
                // toast, unlike in the rename request.
                if (response == null || response.body() == null) {
                    return;
                }
                // A null errorCode counts as success, so only a non-zero code shows the failure
                // toast.
                if (response.body().errorCode != null && response.body().errorCode != 0) {
                    Toast.makeText(getActivity(), "删除失败，请重试。", Toast.LENGTH_LONG).show();
                } else {
                    EventMessage eventMessage = new EventMessage(102, "");
                    EventBus.getDefault().post(eventMessage);
                }
            }

            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "删除失败，请重试。", Toast.LENGTH_LONG).show();
            }
        });
    }

}
