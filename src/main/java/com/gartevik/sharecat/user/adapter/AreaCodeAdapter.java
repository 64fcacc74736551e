/*
 * Adapts a list of area-code entries into list rows, each showing an index header and a country
 * name. Tapping a row's name hands that entry's area code to the callback given at construction.
 * Headers are grouped by comparing each entry's index name with the one before it, so the list
 * must already be ordered by index for each group to show one header.
 */
package com.gartevik.sharecat.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.http.response.AreaCodeResponse;

import java.util.List;

public class AreaCodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AreaCodeResponse.AreaCodeResponseItem> list;
    private ItemClickCallBack itemClickCallBack;

    public AreaCodeAdapter(Context context, List<AreaCodeResponse.AreaCodeResponseItem> list, ItemClickCallBack itemClickCallBack) {
        this.list = list;
        this.itemClickCallBack = itemClickCallBack;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every row is inflated anew, so a header hidden on one row
        // cannot carry over to another.
        convertView = inflater.inflate(R.layout.item_areacode_layout, parent, false);
        TextView find_nameitem_index = convertView.findViewById(R.id.find_nameitem_index);
        TextView find_nameitem_name = convertView.findViewById(R.id.find_nameitem_name);
        find_nameitem_index.setText(String.valueOf(list.get(position).getIndexName()));
        find_nameitem_name.setText(list.get(position).getCountriesName());

        find_nameitem_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.myClick(list.get(position).getAreaCode());
            }
        });

        // Row 0 always shows its header; e.g. indexes A, A, B show headers on rows 0 and 2 only.
        if (position != 0 && list.get(position - 1).getIndexName() == list.get(position).getIndexName()) {
            find_nameitem_index.setVisibility(View.GONE);
        }
        return convertView;
    }


    public interface ItemClickCallBack {
        void myClick(int areaCode);
    }

}
