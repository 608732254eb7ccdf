package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.BillFragment;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.BillModel;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the billing history (invoice number, amount, date); tapping "Download" downloads the
 * bill's invoice. Scrolling near the end asks the listener for the next page; no further page is
 * asked for until setLoaded().
 */
public class PaymentBillRecyclerAdapter extends RecyclerView.Adapter<PaymentBillRecyclerAdapter.ViewHolder> {

    private static final int VISIBLE_THRESHOLD = 5;
    private Context mContext;
    private ArrayList<BillModel> mList;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;

    public PaymentBillRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * BillFragment.mRecyclerView must be set and have its LinearLayoutManager.
     */
    public void addOnScrollForPaymentBill() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) BillFragment.mRecyclerView.getLayoutManager();
        BillFragment.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Only a scroll down by the user asks for more, not the first layout of the list.
                if (dy > 0 && !isLoading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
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

    public void setData(ArrayList<BillModel> list) {
        mList = list;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_bill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BillModel bill = mList.get(position);
        holder.invoiceNumber.setText(bill.getInvoiceNumber());
        holder.amount.setText("Rs. " + bill.getAmount());
        holder.date.setText(Utils.getBillDate(bill.getDate()));
        // A bill without an invoice link has nothing to download.
        boolean hasInvoice = bill.getUrl() != null && bill.getUrl().length() > 0;
        holder.download.setVisibility(hasInvoice ? View.VISIBLE : View.GONE);
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = bill.getUrl();
                Utils.startDownloadManger(mContext, url, url.substring(url.lastIndexOf('/') + 1));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The history is null when the local store could not be read.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView invoiceNumber, amount, date, download;

        ViewHolder(View itemView) {
            super(itemView);
            invoiceNumber = (TextView) itemView.findViewById(R.id.invoiceNumber);
            amount = (TextView) itemView.findViewById(R.id.billAmount);
            date = (TextView) itemView.findViewById(R.id.billDate);
            download = (TextView) itemView.findViewById(R.id.downloadInvoice);
        }
    }
}
