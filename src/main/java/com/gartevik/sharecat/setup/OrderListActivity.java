/*
 * Fetches the order list and shows it as rows. onCreate binds the back button and the
 * RecyclerView, then initData sends a single asynchronous request through HttpRequester. When the
 * response qualifies, the returned list replaces ordersList, and a vertical layout manager and a
 * RecycleAdapter over that list are attached. Each row shows the order id, two message lines, a
 * payment status colored by whether it matches the success text, and a date made from the
 * timestamp. The list is not refreshed after that one request.
 */
package com.gartevik.sharecat.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.response.OrdersListResponse;
import com.gartevik.sharecat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListActivity extends BaseWhiteTitleActivity {
    private RecyclerView order_recyclerView;
    /**
     * Starts empty and is replaced by the list in the response. Since no adapter exists until
     * then, the empty list is never shown.
     */
    private List<OrdersListResponse.OrdersListDataResponse> ordersList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        RelativeLayout back_btn = findViewById(R.id.back_btn);
        order_recyclerView = findViewById(R.id.order_recyclerView);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

        // Sent once per onCreate; nothing retries or reloads it.
        HttpRequester.getInstance().get().getOrdersList().enqueue(new Callback<OrdersListResponse>() {
            @Override
            public void onResponse(Call<OrdersListResponse> call, Response<OrdersListResponse> response) {
                // The list is shown only when a body exists and errorCode is null or 0. Any other
                // code leaves the RecyclerView with no layout manager and no adapter, so the page
                // stays blank; a failed call does too, and says so in a toast.
                if (null != response && null != response.body() && (null == response.body().getErrorCode()
                        || 0 == response.body().getErrorCode())) {
                    // The adapter gets this same list object, so the rows are exactly the entries
                    // the server returned, in its order.
                    ordersList = response.body().getOrderQueryResponses();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(OrderListActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    order_recyclerView.setLayoutManager(layoutManager);
                    //设置适配器，相当于是插座
                    RecycleAdapter recycleAdapter = new RecycleAdapter(OrderListActivity.this, ordersList);//这里相当于充电器
                    order_recyclerView.setAdapter(recycleAdapter);//这里是将插座和充电器连接拼装好，直接使用就是了
                }
            }

            @Override
            public void onFailure(Call<OrdersListResponse> call, Throwable t) {

                // The toast shows only when a Throwable is given. In either case the list stays
                // without an adapter.
                if (null != t) {
                    Utils.ToastUtils(OrderListActivity.this, "数据加载失败");
                }
            }
        });
    }

    /**
     * An inner class rather than a static one, so it can use OrderListActivity.this for the color
     * lookups in onBindViewHolder.
     */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {
        private Context context;
        private List<OrdersListResponse.OrdersListDataResponse> list = new ArrayList<>();
        private View rowView;

        public RecycleAdapter(Context context, List<OrdersListResponse.OrdersListDataResponse> list) {
            this.context = context;
            // The list passed in replaces the empty initial one; no copy is made.
            this.list = list;
        }

        //todo 填充列表的布局
        @Override
        public RecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself. rowView is
            // overwritten by each new holder.
            rowView = LayoutInflater.from(context).inflate(R.layout.listitem_order, parent, false);
            RecycleAdapter.MyViewHolder viewHolder = new RecycleAdapter.MyViewHolder(rowView);
            return viewHolder;
        }


        //todo 根据位置组装数据
        @Override
        public void onBindViewHolder(RecycleAdapter.MyViewHolder holder, int position) {
            holder.orderid_text.setText("订单号：" + list.get(position).getOrderId());
            holder.order_message_text2.setText(list.get(position).getOrderMessageOne());
            holder.order_message_text3.setText(list.get(position).getOrderMessageTwo());
            // Status text equal to the fixed success message gets the success color, and any other
            // text, null included, gets the failure color. Both branches set a color because
            // holders are reused and would otherwise keep the previous row's color.
            if ("支付成功".equals(list.get(position).getPaymentStatusMessage())) {
                holder.payment_status_text.setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.colorTopupChoose));
            } else {
                holder.payment_status_text.setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.colorTopupFailureText));
            }
            holder.payment_status_text.setText(list.get(position).getPaymentStatusMessage());
            // The raw timestamp goes through Utils.getDate, and the text it returns is shown.
            holder.timestamp_text.setText(Utils.getDate(list.get(position).getTimestamp()));
        }

        //todo 获取数据的条数
        @Override
        public int getItemCount() {
            return list.size();
        }

        //todo 第一步创建自己的ViewHolder类继承自RecyclerView.ViewHolder
        class MyViewHolder extends RecyclerView.ViewHolder {
            /*定义控件*/
            TextView orderid_text;
            TextView order_message_text2;
            TextView order_message_text3;
            TextView payment_status_text;
            TextView timestamp_text;

            /**
             * Looks up each row view once per holder, so binding a recycled row only sets text and
             * color.
             */
            public MyViewHolder(View itemView) {
                super(itemView);

                orderid_text = itemView.findViewById(R.id.orderid_text);
                order_message_text2 = itemView.findViewById(R.id.order_message_text2);
                order_message_text3 = itemView.findViewById(R.id.order_message_text3);
                payment_status_text = itemView.findViewById(R.id.payment_status_text);
                timestamp_text = itemView.findViewById(R.id.timestamp_text);

            }
        }
    }
}
