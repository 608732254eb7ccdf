/*
 * Feeds a paged list of pharmacy orders in which a null entry stands for a loading row and any
 * other entry is an order card. Order cards show id, date and patient, a fixed "Pharmacy" label
 * and image, and a three-step progress tracker whose icons and captions setStatus chooses from the
 * order's status. setPharmacyOrdersData replaces the whole list and rebinds everything. A tap on
 * an order card sends an analytics event through Utils and then calls the listener given to
 * setOnItemClickListener.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.PharmacyOrdersModel;
import com.weldenex.alnenix.pojo.PharmacyStatus;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter itself is the click listener for every order card, so the callback receives only the
 * tapped View, not a position or an order.
 */
public class PharmacyOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private ArrayList<PharmacyOrdersModel> mOrderList = new ArrayList<>();
    private Context mContext;
    /**
     * Receives the card taps forwarded from onClick; null until setOnItemClickListener is called.
     */
    private onItemClickListener clickListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;
    private int visibleThreshold = 15;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Keeps the caller's list by reference; entries the caller adds later appear only after it
     * notifies the adapter.
     */
    public PharmacyOrderListAdapter(ArrayList<PharmacyOrdersModel> pOrderList, Context pContext) {
        mContext = pContext;
        this.mOrderList = pOrderList;
    }

    /**
     * Swaps in a new list and redraws every row; a null list counts as empty in getItemCount.
     */
    public void setPharmacyOrdersData(ArrayList<PharmacyOrdersModel> ordersList) {
        this.mOrderList = ordersList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets the spinner row, and any non-null order gets a card.
        return mOrderList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_request, parent, false);
            // The click listener is attached when a card is inflated, not on bind, so recycled
            // cards keep it.
            v.setOnClickListener(this);
            viewHolder = new OrderViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_progress, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder) {
            PharmacyOrdersModel patientDetails = mOrderList.get(position);
            Map<String, PharmacyStatus> pharamcyStatus = Constants.getPharamcyStatus();
            OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
            orderViewHolder.order_id.setText(patientDetails.order_id);
            orderViewHolder.order_date.setText(patientDetails.order_date);
            orderViewHolder.patientName.setText(patientDetails.order_patient_name);
            // The service label reads "Pharmacy" for every order.
            orderViewHolder.serviceName.setText("Pharmacy");

            String statusValue;

            // A missing status reads as "Processing". Otherwise the upper-cased status is looked
            // up in Constants.getPharamcyStatus(), and a status not found there is passed on as is.
            if (patientDetails.order_status == null) {
                statusValue = "Processing";
            } else {
                PharmacyStatus status = pharamcyStatus.get(patientDetails.order_status.toUpperCase());
                statusValue = status == null ? patientDetails.order_status : status.getStatus();
            }

            // Example: status "delivered" is upper-cased to "DELIVERED" for the lookup, and the
            // resulting text goes to setStatus, which matches ignoring case.
            setStatus(statusValue, orderViewHolder);
            // Every card loads the same remote pharmacy image with Picasso, scaled to fit inside
            // the view, with placeholder_bg shown while it loads and if it fails.
            Picasso.with(mContext).load("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Pharmacy.jpg")
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.placeholder_bg)
                    .into(orderViewHolder.ticketBackground);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner row binds nothing except an indeterminate progress bar.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Maps a status name to the tracker. Step one is always captioned Requested and step two
     * Processing. The third caption is Completed unless the status is Expired, Returned or
     * Cancelled, which show their own word. Expired and Returned mark all three icons done, and
     * Cancelled puts a cancelled icon on step three. Matching ignores case, and any unknown status
     * draws the same tracker as Requested.
     */
    private void setStatus(String status, OrderViewHolder viewHolder) {
        if (status.equalsIgnoreCase("Requested")) {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_active);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Completed");
        } else if (status.equalsIgnoreCase("Processing")) {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_active);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending_next);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Completed");
        } else if (status.equalsIgnoreCase("Delivered")) {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_active);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Completed");
        } else if (status.equalsIgnoreCase("Expired")) {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Expired");
        } else if (status.equalsIgnoreCase("Returned")) {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Returned");
        } else if (status.equalsIgnoreCase("Cancelled")) {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_cancelled);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Cancelled");
        } else {
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_active);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            viewHolder.stepOneTv.setText("Requested");
            viewHolder.stepTwoTv.setText("Processing");
            viewHolder.stepThreeTv.setText("Completed");
        }
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mOrderList == null ? 0 : mOrderList.size();
    }

    @Override
    public void onClick(View v) {
        // Before forwarding the tap, sends an analytics map with booking_initiated set to
        // view_details, passing "pharmacy" as the second argument.
        HashMap<String, Object> moengageMap =  new HashMap<>();
        moengageMap.put("booking_initiated", "view_details");
        Utils.pushCleverTapEvent(moengageMap,"pharmacy",mContext);
        clickListener.onItemClick(v);
    }

    public interface onItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Holds one order card's views: the header texts, the service image and the three tracker
     * steps, each with a caption and an icon.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView order_id, patientName, order_date, serviceName, stepOneTv, stepTwoTv, stepThreeTv;
        ImageView ticketBackground, stepOneIv, stepTwoIv, stepThreeIv;

        public OrderViewHolder(View view) {
            super(view);
            order_id = (TextView) view.findViewById(R.id.appointment_id);
            order_date = (TextView) view.findViewById(R.id.appointment_date);

            ticketBackground = (ImageView) view.findViewById(R.id.service_image);
            patientName = (TextView) view.findViewById(R.id.patient_name);
            serviceName = (TextView) view.findViewById(R.id.service_name);

            stepOneTv = (TextView) view.findViewById(R.id.stepOneText);
            stepTwoTv = (TextView) view.findViewById(R.id.steptwoText);
            stepThreeTv = (TextView) view.findViewById(R.id.stepThreeText);

            stepOneIv = (ImageView) view.findViewById(R.id.ivCheckPointOne);
            stepTwoIv = (ImageView) view.findViewById(R.id.ivCheckPointtwo);
            stepThreeIv = (ImageView) view.findViewById(R.id.ivCheckPointThree);
        }
    }

    /**
     * Row holding only the progress bar shown for a null list entry.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
