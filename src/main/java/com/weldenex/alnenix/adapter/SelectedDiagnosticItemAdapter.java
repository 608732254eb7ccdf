package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldenex.alnenix.pojo.SelectedDiagnostic;

import java.util.ArrayList;

/**
 * One row per lab test chosen for the booking, in OrderFragment's summary list: the test's name
 * with its price below it (no price line when the row has none, as for a resumed order).
 */
public class SelectedDiagnosticItemAdapter extends ArrayAdapter<SelectedDiagnostic> {

    public SelectedDiagnosticItemAdapter(Context context, ArrayList<SelectedDiagnostic> list) {
        super(context, android.R.layout.simple_list_item_2, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        SelectedDiagnostic test = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(test.getLabtest());
        TextView price = (TextView) row.findViewById(android.R.id.text2);
        boolean priced = test.getPrice() != null && test.getPrice().length() > 0;
        price.setText(priced ? "\u20B9 " + test.getPrice() : "");
        price.setVisibility(priced ? View.VISIBLE : View.GONE);
        return row;
    }
}
