/*
 * Loads the top-up plans from the server into a RecyclerView, lets the user pick one, and pays for
 * it through WeChat Pay. The chosen plan's productId goes into a WXPayRequest. The returned
 * app-order fields are passed to WxUtils.WxPay, and the returned outTradeNo is kept in a field and
 * also appended to a JSON list of order numbers in SharedPreferences. The pay result arrives later
 * as an EventBus EventMessage of type 106 on the main thread; the handler drops the newest stored
 * number and asks the server about outTradeNo. A confirmed payment opens MainActivity and closes
 * this screen.
 */
package com.gartevik.sharecat.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.WXPayQueryOrderRequest;
import com.gartevik.sharecat.http.request.WXPayRequest;
import com.gartevik.sharecat.http.response.PayListResponse;
import com.gartevik.sharecat.http.response.PaymentResponses;
import com.gartevik.sharecat.http.response.WXPayQueryOrderResponse;
import com.gartevik.sharecat.http.response.WXPayResponses;
import com.gartevik.sharecat.otherview.LoadingView;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.WxUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopupActivity extends BaseWhiteTitleActivity implements View.OnClickListener {
    private TextView current_cost_text, current_cost_init, wx_pay_btn;
    private RecyclerView topup_recyclerview;
    private GridAdapter gridAdapter;                  //充值方案
    private List<PaymentResponses> paymentList = new ArrayList<>();//存充值方案数据的集合
    /**
     * Sent as WXPayRequest.productId; it keeps this initial value until the adapter binds a
     * defaultOption plan or the user taps a plan.
     */
    private String productId = "1";             //选中Item的productId
    private LoadingView progressDialog;
    /**
     * Order number from the most recent wxPay response; queryOrder sends this value, and it stays
     * empty until the first order is created.
     */
    private String outTradeNo = "";
    /**
     * In-memory copy of the JSON order-number list kept in SharedPreferences; each read replaces
     * it with the stored list before it is changed and written back.
     */
    private List<String> oldOrderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any pay result can arrive so onReceiveMsg gets the type 106 events;
        // onDestroy unregisters it, and the two calls must stay paired.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_topup);
        initView();
        initData();


    }

    @Override
    protected void initView() {
        RelativeLayout backBtn = findViewById(R.id.back_btn);
        TextView order_list_btn = findViewById(R.id.order_list_btn);
        topup_recyclerview = findViewById(R.id.topup_list);
        current_cost_text = findViewById(R.id.current_cost_text);
        current_cost_init = findViewById(R.id.current_cost_init);
        wx_pay_btn = findViewById(R.id.wx_pay_btn);
        wx_pay_btn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        order_list_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Callback<PayListResponse> callback = new Callback<PayListResponse>() {
            @Override
            public void onResponse(Call<PayListResponse> call, Response<PayListResponse> response) {
                // Only a response with a non-null plan list builds the adapter. On failure or an
                // empty body no adapter is set, so no plans are shown and productId keeps its
                // value.
                if (response != null && response.body() != null && response.body().paymentResponses != null) {
                    paymentList = response.body().paymentResponses;
                    topup_recyclerview.setLayoutManager(new GridLayoutManager(TopupActivity.this, 3));
                    gridAdapter = new GridAdapter(paymentList);
                    topup_recyclerview.setAdapter(gridAdapter);
                    LinearLayoutManager manager = new LinearLayoutManager(TopupActivity.this);
                    topup_recyclerview.setLayoutManager(manager);
                }
            }

            @Override
            public void onFailure(Call<PayListResponse> call, Throwable t) {
            }
        };

        // Retrofit's enqueue runs the request off the main thread and delivers the callback later
        // on Android's main thread, where touching views is allowed.
        HttpRequester.getInstance().get().getPayList().enqueue(callback);
    }

    //调起微信支付充值
    private void wxPay() {
        // The dialog stays up until a pay result or a failed request hides it; a successful
        // create-order response does not hide it.
        showProgressDialog();
        WXPayRequest wxPayRequest = new WXPayRequest();
        wxPayRequest.productId = productId;
        wxPayRequest.fromIOS = false;

        Callback<WXPayResponses> callback = new Callback<WXPayResponses>() {
            @Override
            public void onResponse(Call<WXPayResponses> call, Response<WXPayResponses> response) {
                // WxUtils.WxPay receives the seven signed fields of the server's app order; the
                // order number is stored only when that order object is present, so a response
                // without it leaves outTradeNo unchanged.
                if (response != null && response.body() != null && response.body().wxPayAppOrderResult != null) {
                    WxUtils.WxPay(response.body().wxPayAppOrderResult.appId, response.body().wxPayAppOrderResult.partnerId, response.body().wxPayAppOrderResult.prepayId, response.body().wxPayAppOrderResult.packageValue, response.body().wxPayAppOrderResult.nonceStr, response.body().wxPayAppOrderResult.timeStamp, response.body().wxPayAppOrderResult.sign);
                    outTradeNo = response.body().outTradeNo;
                    // Records the number both as the latest order and in the stored list, so
                    // deleteOrderNm can later remove it as the last entry.
                    saveOrderNm(outTradeNo);
                }
            }

            @Override
            public void onFailure(Call<WXPayResponses> call, Throwable t) {
                // On a network failure only the dialog is closed; no message is shown.
                hideProgressDialog();
            }
        };
        HttpRequester.getInstance().get().wxPayCreateOrder(wxPayRequest).enqueue(callback);
    }

    /**
     * Stores orderNm as the latest order, then appends it to the stored JSON list; an empty stored
     * string means no list yet, so the current in-memory list is used. Example: stored ["A"] and
     * orderNm "B" gives ["A","B"].
     */
    private void saveOrderNm(String orderNm) {
        SharedPreferencesUtils.setOutTradeNo(orderNm);
        String orderNumStr = SharedPreferencesUtils.getOrderNum();
        if (!"".equals(orderNumStr)) {
            oldOrderList = new Gson().fromJson(orderNumStr, new TypeToken<List<String>>() {
            }.getType());
        }
        oldOrderList.add(orderNm);
        SharedPreferencesUtils.setOrderNum(new Gson().toJson(oldOrderList));
    }

    /**
     * Removes the last entry of the stored list, which is the number saveOrderNm appended most
     * recently. It writes an empty string when nothing is left, so saveOrderNm's empty check sees
     * no list. Example: ["A","B"] becomes ["A"], and ["A"] becomes "".
     */
    private void deleteOrderNm() {
        String orderNumStr = SharedPreferencesUtils.getOrderNum();
        if (!"".equals(orderNumStr)) {
            oldOrderList = new Gson().fromJson(orderNumStr, new TypeToken<List<String>>() {
            }.getType());
            oldOrderList.remove(oldOrderList.size() - 1);
        }
        SharedPreferencesUtils.setOrderNum(oldOrderList != null && oldOrderList.size() > 0 ? new Gson().toJson(oldOrderList) : "");
    }

    /**
     * Fills the two summary text views with the selected plan's row texts; the adapter calls it
     * while binding the selected row.
     */
    private void setPayText(String firstRowText, String secondRowText) {
        current_cost_text.setText(firstRowText);
        current_cost_init.setText(secondRowText);
    }


    /**
     * Creates a new LoadingView on each call and keeps only the latest one in progressDialog,
     * which is the one hideProgressDialog dismisses.
     */
    public void showProgressDialog() {
        progressDialog = new LoadingView(TopupActivity.this, R.style.CustomDialog);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is no longer showing, so each result path can call
     * it without checking.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Only type 106 messages are handled. For every such message the newest stored order
        // number is removed first, before the result string is examined, whatever the outcome.
        if (106 == message.getType()) {
            deleteOrderNm();
            switch (message.getMessage()) {
                // Success is confirmed with the server before navigating, using cancel=false.
                case "pay_success":
                    //支付成功
                    queryOrder(false, "pay_success");
                    break;
                // Sends cancel=true; the code "pay_failure" makes queryOrder skip the result
                // check, so only the dialog is closed afterwards.
                case "pay_cancel":
                    // 取消
                    queryOrder(true, "pay_failure");
                    break;
                // No server query; the dialog is just closed. Any other message string falls
                // through the switch with no action.
                case "pay_failure":
                    //支付失败
                    hideProgressDialog();
                    break;
            }
        }
    }

    /**
     * Queries the server for outTradeNo, and the code decides how the answer is used. With
     * "pay_success", a paid order opens MainActivity and finishes this screen, while an unpaid or
     * empty answer shows the failure toast; with any other code the answer is ignored. Every
     * completed or failed call hides the dialog.
     */
    private void queryOrder(boolean cancel, final String code) {
        WXPayQueryOrderRequest payQueryOrderRequest = new WXPayQueryOrderRequest();
        payQueryOrderRequest.outTradeNo = outTradeNo;
        payQueryOrderRequest.cancel = cancel;
        Callback<WXPayQueryOrderResponse> callback = new Callback<WXPayQueryOrderResponse>() {
            @Override
            public void onResponse(Call<WXPayQueryOrderResponse> call, Response<WXPayQueryOrderResponse> response) {
                if (isPaySuccess(code)) {
                    if (response != null && response.body() != null) {
                        if (response.body().isPaymentSuccess()) {
                            Intent intent = new Intent(TopupActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showPayFailure();
                        }
                    } else {
                        showPayFailure();
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<WXPayQueryOrderResponse> call, Throwable t) {
                hideProgressDialog();
            }
        };
        HttpRequester.getInstance().get().wxPayQueryOrder(payQueryOrderRequest).enqueue(callback);
    }

    /**
     * Both callers pass string literals, so code is never null here.
     */
    private boolean isPaySuccess(String code) {
        return code.equals("pay_success");
    }

    /**
     * Routes clicks from the three views registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.wx_pay_btn:
                wxPay();
                break;
            case R.id.order_list_btn:
                Intent intent = new Intent(TopupActivity.this, OrderListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Grid of plans with a single highlighted row. It also writes the activity's productId and
     * summary texts, so selection state lives partly in the activity.
     */
    class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {
        List<PaymentResponses> paymentList = new ArrayList<>();
        /**
         * -1 until the first tap. While it is -1, the row flagged defaultOption is drawn as
         * selected; after a tap, the tapped row is.
         */
        private int mPosition = -1; //标记被选中的位置

        public GridAdapter(List<PaymentResponses> paymentList) {
            this.paymentList = paymentList;
        }

        /**
         * notifyDataSetChanged rebinds every visible row, so the old highlight is cleared and the
         * new one drawn; setting mPosition alone would leave rows showing the old state.
         */
        public void setItemBG(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(TopupActivity.this).inflate(R.layout.listitem_topup_layout, viewGroup, false);
            Holder holder = new Holder(view);
            return holder;
        }

        /**
         * Every branch sets every styled view, so a recycled holder never keeps colours from
         * another row. Example: default at position 1 and a tap on position 2 give mPosition=2,
         * then row 2 gets the selected look and summary texts and row 1 the unselected one.
         */
        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            //点击某个item时记录当前position
            holder.payl_listitem_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // productId is read from this row's own data, so it matches the row that the
                    // rebind highlights.
                    setItemBG(position);
                    productId = paymentList.get(position).productId;
                }
            });
            if (-1 == mPosition) { //如果mPosition为-1,则让defaultOption为true的Item默认被选中
                // If several rows have defaultOption, each one bound overwrites productId and the
                // summary texts, so the last one bound wins.
                if (paymentList.get(position).defaultOption) {
                    setPayText(paymentList.get(position).bottomFirstRowText, paymentList.get(position).bottomSecondRowText);
                    holder.selected_img.setBackgroundResource(R.mipmap.selected_img);
                    holder.payl_listitem_layout.setBackgroundResource(R.drawable.choose_pay_ok_shape);
                    // Only the default branch sets productId here; in the tapped branch the click
                    // listener has already set it.
                    productId = paymentList.get(position).productId;
                    holder.item_text1.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.item_text2.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.item_text2init.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.line_day.setBackgroundColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.item_text3.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemText));
                } else {
                    holder.payl_listitem_layout.setBackgroundResource(R.drawable.choose_pay_on_shape);
                    holder.selected_img.setBackgroundResource(R.mipmap.no_selected_img);
                    holder.item_text1.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.item_text2.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.line_day.setBackgroundColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.item_text2init.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.item_text3.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                }
            } else { //否则的话让点击的Item改变背景颜色
                if (mPosition == position) {
                    setPayText(paymentList.get(position).bottomFirstRowText, paymentList.get(position).bottomSecondRowText);
                    holder.selected_img.setBackgroundResource(R.mipmap.selected_img);
                    holder.payl_listitem_layout.setBackgroundResource(R.drawable.choose_pay_ok_shape);
                    holder.item_text1.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.item_text2.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.item_text2init.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.line_day.setBackgroundColor(ContextCompat.getColor(TopupActivity.this, R.color.colorWhite));
                    holder.item_text3.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemText));
                } else {
                    holder.payl_listitem_layout.setBackgroundResource(R.drawable.choose_pay_on_shape);
                    holder.selected_img.setBackgroundResource(R.mipmap.no_selected_img);
                    holder.item_text1.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.item_text2.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.line_day.setBackgroundColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.item_text2init.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                    holder.item_text3.setTextColor(ContextCompat.getColor(TopupActivity.this, R.color.colorVIPItemTextNO));
                }
            }
            // Texts are set after styling in every case, so the row content always matches this
            // position.
            holder.item_text1.setText(paymentList.get(position).displayTextOne);
            holder.item_text2.setText(paymentList.get(position).displayTextTwo);
            holder.item_text3.setText(paymentList.get(position).displayTextThree);
        }


        @Override
        public int getItemCount() {
            // Counts the list passed to the constructor, which is the same object the activity
            // took from the response.
            return paymentList.size();
        }

        /**
         * Looks up each sub-view once per inflated row, so binding does not repeat findViewById.
         */
        class Holder extends RecyclerView.ViewHolder {
            private TextView item_text1;
            private TextView item_text2;
            private TextView item_text3;
            private TextView item_text2init;
            private View line_day;
            private ImageView selected_img;
            private RelativeLayout payl_listitem_layout;

            public Holder(View itemView) {
                super(itemView);
                item_text1 = itemView.findViewById(R.id.item_text1);
                item_text2 = itemView.findViewById(R.id.item_text2);
                item_text3 = itemView.findViewById(R.id.item_text3);
                item_text2init = itemView.findViewById(R.id.item_text2init);
                line_day = itemView.findViewById(R.id.line_day);
                selected_img = itemView.findViewById(R.id.selected_img);
                payl_listitem_layout = itemView.findViewById(R.id.payl_listitem_layout);
            }
        }
    }

    /**
     * Shown by queryOrder when a reported success is not confirmed by the server's answer.
     */
    private void showPayFailure() {
        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
    }
}
