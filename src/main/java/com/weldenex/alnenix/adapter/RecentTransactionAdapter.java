/*
 * Lists wallet transactions, each with amount, id, date and a status label whose background colour
 * depends on the status. The list is given once to the constructor and shown as it is; nothing
 * here replaces it. All text and colour are set afresh on each bind, so recycled rows carry
 * nothing over.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.RecentTransaction;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

public class RecentTransactionAdapter extends RecyclerView.Adapter<RecentTransactionAdapter.ViewHolder>{

    private Context context;
    /**
     * Kept by reference and read on every bind and count, so it must be non-null.
     */
    private ArrayList<RecentTransaction> recentTransactionArrayList;

    public RecentTransactionAdapter (Context context, ArrayList<RecentTransaction> recentTransactionArrayList){
        this.context = context;
        this.recentTransactionArrayList = recentTransactionArrayList;
    }

    @Override
    public RecentTransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_transaction_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecentTransactionAdapter.ViewHolder holder, int position) {
        // Reads the transaction at this position from the list given to the constructor.
        RecentTransaction recentTransaction = recentTransactionArrayList.get(position);

            // Shows the amount after the "Rs. " prefix, with the date formatted by
            // Utils.getBillDate from the created-on value.
            holder.walletAmount.setText("Rs. " + recentTransaction.getTransactionAmount());
            holder.transactionId.setText(recentTransaction.getTransactionId());
            holder.transactionDate.setText(Utils.getBillDate(recentTransaction.getCreatedOn()));
            holder.transactionStatus.setText(recentTransaction.getTransactionStatus());
            holder.transactionDate.setText(Utils.getBillDate(recentTransaction.getCreatedOn()));

            // Either branch shows the status in lower case, so "SUCCESS" is displayed as
            // "success".
            if(recentTransaction.getTransactionStatus().equalsIgnoreCase("pg_forward_fail")){
                holder.transactionStatus.setText(recentTransaction.getTransactionStatus().toLowerCase());
            }else {
                holder.transactionStatus.setText(recentTransaction.getTransactionStatus().toLowerCase());
            }
            // Colours are matched ignoring case: FAILURE is red and SUCCESS is green. Any other
            // value, such as "pg_forward_fail", gets alnenixColor.
            if ("FAILURE".equalsIgnoreCase(recentTransaction.getTransactionStatus())) {
                holder.transactionStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
            } else if ("SUCCESS".equalsIgnoreCase(recentTransaction.getTransactionStatus())) {
                holder.transactionStatus.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                holder.transactionStatus.setBackgroundColor(context.getResources().getColor(R.color.alnenixColor));
            }
        }


    @Override
    public int getItemCount() {
        // One row per transaction, with no header or footer.
        return recentTransactionArrayList.size();
    }

    /**
     * Looks up the four text views once per inflated row so binding only sets their values.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView walletAmount;
        TextView transactionId;
        TextView transactionDate;
        TextView transactionStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            walletAmount = itemView.findViewById(R.id.walletAmount);
            transactionId = itemView.findViewById(R.id.transactionId);
            transactionDate = itemView.findViewById(R.id.transactionDate);
            transactionStatus = itemView.findViewById(R.id.transactionStatus);
        }
    }

}
