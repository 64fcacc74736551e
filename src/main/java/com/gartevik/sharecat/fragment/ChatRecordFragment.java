/*
 * Shows the stored chat history as a vertical list of rows. On every resume, and whenever
 * updateData is called, initData parses the main-data JSON held by SharedPreferencesUtils into an
 * AllUpdateResponse with Gson. If its chat-history list is non-empty, initData attaches a fresh
 * adapter and LinearLayoutManager to the RecyclerView. The inner adapter binds each
 * ChatHistoryBean to one row: the other party's name, the start time shown twice in two formats,
 * two optional notes and a circular avatar. initData needs mRecyclerview, which initView sets from
 * the layout inflated in onCreateView.
 */
package com.gartevik.sharecat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseFragment;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    private RecyclerView mRecyclerview;
    private MyRecycleViewAdapter adapter;

    /**
     * Replaced by initData with the parsed history list, which may be null.
     */
    private List<AllUpdateResponse.ChatHistoryBean> checkrecordsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_fragment_chatrecord, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initView(View view) {
        mRecyclerview = view.findViewById(R.id.checkrecord_recyclerview);
    }

    public void updateData() {
        initData();
    }

    /**
     * When the parse result is null, or its history is null or empty, nothing is changed. Any
     * adapter attached by an earlier call stays, so its rows stay on screen; e.g. a load of 3
     * entries followed by an empty history still shows the 3 rows.
     */
    protected void initData() {
        AllUpdateResponse mainDataResponse = new Gson().fromJson(SharedPreferencesUtils.getMainData(), AllUpdateResponse.class);
        if (mainDataResponse != null) {
            checkrecordsList = mainDataResponse.getChatHistory();
            if (checkrecordsList != null && checkrecordsList.size() > 0) {
                adapter = new MyRecycleViewAdapter(checkrecordsList);
                mRecyclerview.setAdapter(adapter);
                // A null animator turns off the item animations.
                mRecyclerview.setItemAnimator(null);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                mRecyclerview.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyHolder> {

        private List<AllUpdateResponse.ChatHistoryBean> mList;

        /**
         * Keeps the given list itself rather than a copy. getItemCount reads its size on every
         * call, so it must not be null.
         */
        MyRecycleViewAdapter(List list) {
            mList = list;
        }

        /**
         * Swaps in a new list and redraws every row, since notifyDataSetChanged gives no per-item
         * detail.
         */
        public void upDateList(List<AllUpdateResponse.ChatHistoryBean> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_record, viewGroup, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder myHolder, int i) {
            myHolder.record_item_name_text.setText(mList.get(i).getOtherDisplayName());
            // Both time texts come from the same getStartTime value, formatted once by
            // Utils.MonthDay and once by Utils.Hourmin.
            myHolder.record_item_time_text.setText(Utils.MonthDay(mList.get(i).getStartTime()));
            myHolder.record_item_righttime_text.setText(Utils.Hourmin(mList.get(i).getStartTime()));
            String otherMood = mList.get(i).getOtherNote();
            String mood = mList.get(i).getMyNote();

            // A null or empty note from the other party hides its whole layout. VISIBLE must be
            // set again in the other branch because rows are recycled, and a row hidden for an
            // earlier item would otherwise stay hidden.
            if (otherMood != null && !otherMood.isEmpty()) {
                myHolder.record_item_othermood_layout.setVisibility(View.VISIBLE);
                myHolder.record_item_othermood_text.setText(otherMood);
            } else {
                myHolder.record_item_othermood_layout.setVisibility(View.GONE);
            }
            // Unlike the other party's note, only the text view is hidden here, not a surrounding
            // layout.
            if (mood != null && !mood.isEmpty()) {
                myHolder.record_item_mood_text.setVisibility(View.VISIBLE);
                myHolder.record_item_mood_text.setText(mood);
            } else {
                myHolder.record_item_mood_text.setVisibility(View.GONE);
            }

            GlideUtils.showImageViewToCircle(MyApplication.getContext(), mList.get(i).getOtherAvatarUrl(), myHolder.record_item_head);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            TextView record_item_name_text;
            ImageView record_item_head;
            TextView record_item_time_text;
            TextView record_item_righttime_text;
            RelativeLayout record_item_othermood_layout;
            TextView record_item_othermood_text;
            TextView record_item_mood_text;

            public MyHolder(View itemView) {
                super(itemView);
                record_item_name_text = itemView.findViewById(R.id.record_item_name_text);
                record_item_head = itemView.findViewById(R.id.record_item_head);
                record_item_time_text = itemView.findViewById(R.id.record_item_time_text);
                record_item_righttime_text = itemView.findViewById(R.id.record_item_righttime_text);
                record_item_othermood_layout = itemView.findViewById(R.id.record_item_othermood_layout);
                record_item_othermood_text = itemView.findViewById(R.id.record_item_othermood_text);
                record_item_mood_text = itemView.findViewById(R.id.record_item_mood_text);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on each resume, so changes to the stored main data show up when the
        // user returns to this screen.
        initData();
    }

}
