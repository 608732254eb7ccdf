/*
 * Caches the views of one diagnostic list row, so an adapter can bind the name, the price and the
 * add and remove buttons without repeated lookups. The holder itself listens for taps on the whole
 * row.
 */
package com.weldenex.alnenix.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;

public class DiagnosticViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Button addbutton;
    public TextView diagDesc;
    public TextView diagName;
    public TextView diagPrice;
    public Button removebutton;
    public LinearLayout root_layout;
    public RelativeLayout otherLayout;


    public DiagnosticViewHolder(View itemView) {
        super(itemView);
        diagName = itemView.findViewById(R.id.diag_name_view);
        diagPrice = itemView.findViewById(R.id.diag_price);
        addbutton = itemView.findViewById(R.id.diag_add);
        removebutton = itemView.findViewById(R.id.diag_remove);
        root_layout = itemView.findViewById(R.id.topview);
        // Row taps only write a log line. The add and remove buttons get no listener here.
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Log.d("diag","on clicked");
    }
}
