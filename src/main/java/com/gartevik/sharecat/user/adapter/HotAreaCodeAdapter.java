/*
 * Adapts a list of area-code entries into rows that show only the country name, with the index
 * header hidden. Tapping the name hands that entry's area code to the callback passed in at
 * construction.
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

public class HotAreaCodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AreaCodeResponse.AreaCodeResponseItem> list;
    private ItemClickCallBack itemClickCallBack;

    public HotAreaCodeAdapter(Context context, List<AreaCodeResponse.AreaCodeResponseItem> list, ItemClickCallBack itemClickCallBack) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.itemClickCallBack = itemClickCallBack;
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
        // Row ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored.
        convertView = inflater.inflate(R.layout.item_areacode_layout, parent, false);
        TextView find_nameitem_index = convertView.findViewById(R.id.find_nameitem_index);
        // Every row hides the index header, unlike the grouped adapter that shares this layout.
        find_nameitem_index.setVisibility(View.GONE);
        TextView find_nameitem_name = convertView.findViewById(R.id.find_nameitem_name);
        find_nameitem_name.setText(list.get(position).getCountriesName());

        find_nameitem_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when the row was built, and the list is read at
                // click time.
                itemClickCallBack.myClick(list.get(position).getAreaCode());
            }
        });
        return convertView;
    }


    public interface ItemClickCallBack {
        void myClick(int areaCode);
    }
}
