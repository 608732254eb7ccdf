/*
 * Shows a read-only list of cart medicines, one row per Medicine, using the listrow_medicine_cart
 * layout. Each bind builds the same unit-price label as the editable cart, shows the count, and
 * writes a freshly computed item_total_price back onto the Medicine before showing it. There are
 * no buttons, so rows change only when the caller changes the list and notifies the adapter.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.Medicine;

import java.util.ArrayList;

public class PharmacyOrderCartAdapter extends RecyclerView.Adapter<PharmacyOrderCartAdapter.ViewHolder> {

    private ArrayList<Medicine> mMedicineList;
    private Context mContext;
    public PharmacyOrderCartAdapter(Context pContext, ArrayList<Medicine> pMedicineList) {

        mContext = pContext;
        mMedicineList = pMedicineList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(mContext).inflate(R.layout.listrow_medicine_cart, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Label example: effective_price 40.0 with type "SYRUP" and packaging "100 ml" reads "Rs
        // 40.0 per 100 ml bottle"; a zero price drops the "Rs ... per " part. Types are compared
        // ignoring case, and type must be non-null.
        StringBuffer price = new StringBuffer();

        final Medicine med = mMedicineList.get(position);
        holder.medicine_name.setText(med.name);
        if (med.prescription_required) {
            holder.medicine_rx.setVisibility(View.VISIBLE);
        } else {
            holder.medicine_rx.setVisibility(View.GONE);
        }

        if (med.effective_price != 0.0) {
            String priceText = String.valueOf(med.effective_price);
            price.append("Rs "+priceText+" per ");
        }
        if (med.type.equalsIgnoreCase("CAPSULES")) {
            price.append(med.quantity+" capsules");
        } else if (med.type.equalsIgnoreCase("SYRUP")) {
            price.append(med.packaging+" bottle");
        } else if (med.type.equalsIgnoreCase("TABLET")) {
            price.append(med.quantity+" tablets");
        } else if (med.type.equalsIgnoreCase("INJECTION")) {
            price.append(" injection");
        } else if (med.type.equalsIgnoreCase("ORAL DROPS")) {
            price.append(med.packaging);
        } else {
            price.append(med.packaging);
        }
        holder.medicine_price.setText(price);

        // The stored line total is overwritten on each bind with count times unit price, e.g. 2 ×
        // 40.0 = 80.0, and shown after the indian_rupees string resource without rounding; a zero
        // unit price shows "as per MRP" instead.
        med.item_total_price = med.item_count * med.effective_price;
        if (med.effective_price == 0)  {
            holder.medicine_total_price.setText("as per MRP");
        }
        else
            holder.medicine_total_price.setText(mContext.getString(R.string.indian_rupees)+" "+med.item_total_price);
        holder.item_quantity.setText(String.valueOf(med.item_count));


    }

    @Override
    public int getItemCount() {
        return mMedicineList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView medicine_name, medicine_price, medicine_total_price, item_quantity;
        public final ImageView medicine_rx;

        public ViewHolder(View view) {
            super(view);
            medicine_name = (TextView) view.findViewById(R.id.cart_medicine_name);
            medicine_rx = (ImageView) view.findViewById(R.id.cart_prescriptionrx);
            medicine_total_price = (TextView) view.findViewById(R.id.item_total_price);
            medicine_price = (TextView) view.findViewById(R.id.cart_medicine_price);
            item_quantity = (TextView) view.findViewById(R.id.item_quantity_tv);

        }
    }

}
