/*
 * Binds a list of reason strings to rows inflated from list_item_abandon_reason and highlights one
 * row. The highlighted row is whichever position equals the static
 * AbandonReasonFragment.selectPosition, read at bind time. After that value changes, rows only
 * repaint when the list is rebound by a notify call.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.AbandonReasonFragment;

import java.util.List;

public class AbandonReasonAdapter extends RecyclerView.Adapter<AbandonReasonAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getReasonList hands back this same list.
     */
    private List<String> reasonList;
    private Context context;

    public AbandonReasonAdapter(Context context, List<String> reasonList) {
        this.context = context;
        this.reasonList = reasonList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_abandon_reason, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position indexes reasonList directly, so getItemCount and this list must stay in step.
        String reason = reasonList.get(position);
        holder.reasonText.setText(reason);


        // The selected row gets the activity background with black text. Every other row resets to
        // white with grey text, since recycled holders keep the colours from their last bind.
        if (AbandonReasonFragment.selectPosition == position) {
            holder.ll.setBackgroundColor(context.getResources().getColor(R.color.background_activity));
            holder.reasonText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.ll.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.reasonText.setTextColor(context.getResources().getColor(R.color.grey));
        }

        holder.reasonText.setText(reason);
    }


    @Override
    public int getItemCount() {
        return reasonList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView reasonText;
        LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);

            reasonText = (TextView) itemView.findViewById(R.id.txt_reason);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    public List<String> getReasonList() {
        return reasonList;
    }
}
