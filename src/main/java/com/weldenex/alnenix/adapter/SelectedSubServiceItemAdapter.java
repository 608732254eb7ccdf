package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldenex.alnenix.pojo.SelectedNursingSubService;

import java.util.ArrayList;

/**
 * One row per nursing sub-service of the booking (the visit charge included), in OrderFragment's
 * summary list: the name with its price below it (no price line when the row has none).
 */
public class SelectedSubServiceItemAdapter extends ArrayAdapter<SelectedNursingSubService> {

    public SelectedSubServiceItemAdapter(Context context, ArrayList<SelectedNursingSubService> list) {
        super(context, android.R.layout.simple_list_item_2, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        SelectedNursingSubService subService = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(subService.getSubserviceName());
        TextView price = (TextView) row.findViewById(android.R.id.text2);
        String cost = subService.getSubservicePrice();
        boolean priced = cost != null && cost.length() > 0;
        price.setText(priced ? "\u20B9 " + cost : "");
        price.setVisibility(priced ? View.VISIBLE : View.GONE);
        return row;
    }
}
