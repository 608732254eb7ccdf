/*
 * Backs the payment-history list with a list handed in through setData and draws each payment as a
 * row. addOnScrollForPaymentHistory needs TransactionFragment.mRecyclerView to be set, and it
 * should be called once that view has its LinearLayoutManager. The scroll listener and setLoaded
 * share the isLoading flag, so the page loader must call setLoaded after each page, whether or not
 * that page brought rows.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.TransactionFragment;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.PaymentModel;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the payment history (amount, payment id, date, mode). Scrolling near the end asks the
 * listener for the next page; no further page is asked for until setLoaded().
 */
public class PaymentHistoryRecyclerAdapter extends RecyclerView.Adapter<PaymentHistoryRecyclerAdapter.ViewHolder> {

    /**
     * The list may come within this many rows of its end before the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private Context mContext;
    private ArrayList<PaymentModel> mList;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;

    public PaymentHistoryRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * TransactionFragment.mRecyclerView must be set and have its LinearLayoutManager.
     */
    public void addOnScrollForPaymentHistory() {
        // The layout manager is read once here, so a manager set on the view later is not seen by
        // the listener.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) TransactionFragment.mRecyclerView.getLayoutManager();
        TransactionFragment.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Only a scroll down by the user asks for more, not the first layout of the list.
                if (dy > 0 && !isLoading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    // The flag is raised before the callback, so scroll events that arrive while
                    // the page loads do not ask again. It is raised even when no listener is set.
                    isLoading = true;
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The adapter keeps the caller's list reference and sends no change notice. The caller must
     * refresh the view after calling this.
     */
    public void setData(ArrayList<PaymentModel> list) {
        mList = list;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_payment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This only runs when getItemCount returned more than zero, so mList is non-null here.
        PaymentModel payment = mList.get(position);
        // An amount of 500 shows as "Rs. 500".
        holder.amount.setText("Rs. " + payment.getAmount());
        holder.id.setText(payment.getId());
        holder.date.setText(Utils.getBillDate(payment.getDate()));
        holder.mode.setText(payment.getMode());
    }

    @Override
    public int getItemCount() {
        // The history is null when the local store could not be read.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the four row views once per inflated row, so that binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, id, date, mode;

        ViewHolder(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.paymentAmount);
            id = (TextView) itemView.findViewById(R.id.paymentId);
            date = (TextView) itemView.findViewById(R.id.paymentDate);
            mode = (TextView) itemView.findViewById(R.id.paymentMode);
        }
    }
}
