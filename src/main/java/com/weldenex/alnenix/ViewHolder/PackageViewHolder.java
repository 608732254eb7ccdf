/*
 * Caches the views of one package list row and listens for taps on the whole row. Besides the
 * name, price and add and remove button lookups, it also finds an image and a second relative
 * layout.
 */
package com.weldenex.alnenix.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;

public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public RelativeLayout otherLayout;
    public Button addbutton;
    public TextView diagDesc;
    public TextView diagName;
    public TextView diagPrice;
    public Button removebutton;
    /**
     * Unlike the diagnostic row, the topview root here is a RelativeLayout. The layout must use
     * that type for this id, or the assignment throws a ClassCastException.
     */
    public RelativeLayout root_layout;
    public ImageView imageView;

    public PackageViewHolder(View itemView) {
        super(itemView);
        diagName = itemView.findViewById(R.id.diag_name_view);
        diagPrice = itemView.findViewById(R.id.diag_price);
        otherLayout = itemView.findViewById(R.id.otherLayout);
        addbutton = itemView.findViewById(R.id.diag_add);
        removebutton = itemView.findViewById(R.id.diag_remove);
        root_layout = itemView.findViewById(R.id.topview);
        imageView = itemView.findViewById(R.id.labpackImg);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Log.d("diag", "on clicked");
    }
}
