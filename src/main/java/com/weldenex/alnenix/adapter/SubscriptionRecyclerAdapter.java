/*
 * Shows a user's subscriptions as cards with name, start date and time, package id, an amount and
 * a payment status. The status and the amount label are worked out from cost, subscription cost
 * and pending amount on each bind. Tapping a card opens AppointmentActivity with the
 * subscription's details. It also passes the database's total pending amount and the switchFlag
 * given to the constructor.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AppointmentActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.MySubscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SubscriptionRecyclerAdapter extends RecyclerView.Adapter<SubscriptionRecyclerAdapter.ViewHolder> {
    private Context context;
    private static final String TAG = "SubscriptionRecycler";

    /**
     * Not read here; it is passed unchanged to AppointmentActivity as "switchFlag".
     */
    private int switchFlag;

    private ArrayList<MySubscription> mySubscriptionArrayList;

    public SubscriptionRecyclerAdapter(Context context, ArrayList<MySubscription> mySubscriptionArrayList, int switchFlag){
        this.context = context;
        this.mySubscriptionArrayList = mySubscriptionArrayList;
        // Logs the list size, so a null list fails in the constructor.
        Log.v("arraylist", "" + mySubscriptionArrayList.size());
        this.switchFlag = switchFlag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_subscription_list_item, parent, false);
        SubscriptionRecyclerAdapter.ViewHolder viewHolder = new SubscriptionRecyclerAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MySubscription mySubscription = mySubscriptionArrayList.get(position);
        holder.title.setText(mySubscription.getName());
        // Start dates must match yyyy-MM-dd HH:mm:ss. They are shown as a day-month-year date and
        // a 12-hour time in the device locale. If parsing fails, the stack trace is printed and
        // the two views keep their previous text.
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM,yyyy", Locale.getDefault());
        SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            holder.date.setText(formatDate.format(source.parse(mySubscription.getStartDate())));
            holder.time.setText(formatTime.format(source.parse(mySubscription.getStartDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.packageId.setText(mySubscription.getPackageId());
        holder.pendingAmount.setText("Rs. " + String.valueOf(mySubscription.getPendingAmount()));
        // Resets the label to the layout's original text on every bind. The Paid branch below
        // changes it to "Amount", and a recycled card would otherwise keep that.
        holder.pendingAmountText.setText(holder.pendingAmountLabel);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // create bundle and use this bundle to other activities
                bundle.putString("packageId", mySubscription.getPackageId());
                bundle.putString("serviceType", mySubscription.getName());
                bundle.putDouble("pendingAmount", mySubscription.getPendingAmount());
                // Read from the app database when the card is tapped, not when it is bound.
                bundle.putDouble("outstandingBalance", App.getDb().getTotalPendingAmount());
                bundle.putString("isPackage", mySubscription.isPackage());
                bundle.putInt("switchFlag",switchFlag);
                bundle.putDouble("advance", mySubscription.getAdvanceCost());
                bundle.putString("serviceTypeId",mySubscription.getServiceTypeId());
                bundle.putString("servicename",mySubscription.getPackageName());
                // Starts the activity from the adapter's context with the bundle as extras.
                Intent intent = new Intent(context, AppointmentActivity.class);

                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });
        // Checked in this order. Zero cost and zero pending gives Unbilled. For example, with
        // subscription cost 500 and pending 200, 500-200=300 is above 0, so the card shows
        // Partially Paid.
        if( mySubscription.getCost() == 0.0 && mySubscription.getPendingAmount() == 0.0)
        {
            holder.status.setText("Unbilled");
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }
        else if(mySubscription.getPendingAmount()==0) {
            holder.status.setText("Paid");
            holder.pendingAmount.setText("Rs. "+String.valueOf(mySubscription.getSubscriptionCost()));
            holder.pendingAmountText.setText("Amount");
            holder.status.setTextColor(context.getResources().getColor(R.color.orange));
        }else if(mySubscription.getSubscriptionCost() - mySubscription.getPendingAmount()>0){
            holder.status.setText("Partially Paid");
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }else if((mySubscription.getSubscriptionCost() - mySubscription.getPendingAmount())<=0){
            holder.status.setText("Unpaid");
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    @Override
    public int getItemCount() {
        // One card per subscription in the list given to the constructor.
        return mySubscriptionArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView title;
        public TextView packageId;
        public TextView status;

        public TextView pendingAmount, pendingAmountText, date, time;
        /**
         * The label text from the inflated layout, captured once so onBindViewHolder can restore
         * it.
         */
        private CharSequence pendingAmountLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.title);
            packageId = itemView.findViewById(R.id.packageId);
            status = itemView.findViewById(R.id.status);
            pendingAmount = itemView.findViewById(R.id.pendingAmount);
            pendingAmountText = itemView.findViewById(R.id.pendingAmountText);
            pendingAmountLabel = pendingAmountText.getText();
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
        }
    }


}
