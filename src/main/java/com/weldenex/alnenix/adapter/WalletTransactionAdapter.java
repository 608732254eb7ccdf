/*
 * Fills a RecyclerView with one row per wallet transaction in the list given at construction. Each
 * ViewHolder finds its five text views once. onBindViewHolder fills them and colours the status
 * red for a failure and green for anything else.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.WalletTransaction;

import java.util.ArrayList;

public class WalletTransactionAdapter extends RecyclerView.Adapter<WalletTransactionAdapter.ViewHolder> {

    private Context context;
    private ArrayList<WalletTransaction> walletTransactionArrayList;


    public WalletTransactionAdapter(Context context, ArrayList<WalletTransaction> walletTransactionArrayList) {
        this.context = context;
        // The list is kept by reference, and getItemCount reads its size each time, so the row
        // count follows any later changes.
        this.walletTransactionArrayList = walletTransactionArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_transaction_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WalletTransaction walletTransaction = walletTransactionArrayList.get(position);
        holder.walletTitle.setText(walletTransaction.getWalletType());
        // The amount gets a fixed "Rs. " prefix, e.g. 250 shows "Rs. 250".
        holder.walletAmount.setText("Rs. " + walletTransaction.getWalletAmount());
        holder.transactionId.setText(walletTransaction.getWalletId());
        holder.transactionDate.setText(walletTransaction.getCreatedOn());
        holder.transactionStatus.setText(walletTransaction.getWalletStatus());
        // Case-insensitive, so "failure" also turns red; any other status, including null, falls
        // to green.
        if ("FAILURE".equalsIgnoreCase(walletTransaction.getWalletStatus())) {
            holder.transactionStatus.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.transactionStatus.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    @Override
    public int getItemCount() {
        return walletTransactionArrayList.size();
    }

    /**
     * Holds the looked-up text views so each bind avoids calling findViewById again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView walletTitle, walletAmount, transactionId, transactionDate, transactionStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            walletTitle = (TextView) itemView.findViewById(R.id.walletTitle);
            walletAmount = (TextView) itemView.findViewById(R.id.walletAmount);
            transactionId = (TextView) itemView.findViewById(R.id.transactionId);
            transactionDate = (TextView) itemView.findViewById(R.id.transactionDate);
            transactionStatus = (TextView) itemView.findViewById(R.id.transactionStatus);
        }
    }
}
