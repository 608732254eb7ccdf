/*
 * Binds the editable cart rows shown by PharmacySearchActivity. Each row shows one Medicine with
 * its name, a prescription marker, a unit-price label, a line total and a count, plus add and
 * remove buttons. Row state lives on the Medicine objects themselves (item_count,
 * item_total_price). The cart total is kept in the static PharmacySearchActivity.mTotalPrice and
 * shown in views taken from that activity's static fields. Each add or remove click changes the
 * row's line total and mTotalPrice by one effective_price, rounding both to two decimals, and
 * removing the last unit drops the medicine from the shared list.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PharmacySearchActivity;
import com.weldenex.alnenix.pojo.Medicine;

import java.util.ArrayList;

public class PharmacyCartAdapter extends  RecyclerView.Adapter<PharmacyCartAdapter.ViewHolder> {

    private ArrayList<Medicine> mMedicineList;
    private Context mContext;
    /**
     * These three views are read from PharmacySearchActivity's static fields once, when the
     * adapter is constructed, so the activity must have set them first; assigning new views to
     * those static fields later does not reach an existing adapter.
     */
    private TextView activity_total_price = PharmacySearchActivity.total_price;
    private LinearLayout activity_continue_button = PharmacySearchActivity.continueButton;
    private TextView activity_item_count = PharmacySearchActivity.total_items;



    public PharmacyCartAdapter(Context pContext, ArrayList<Medicine> pMedicineList) {

        mContext = pContext;
        // The list is held by reference, so the removals in the remove handler also change the
        // caller's list.
        mMedicineList = pMedicineList;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(mContext).inflate(R.layout.listrow_cart_item, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Builds the unit-price label: with effective_price 12.5, type "tablet" and quantity 10 it
        // reads "Rs 12.5 per 10 tablets"; with effective_price 0 only the pack part, "10 tablets",
        // is shown.
        StringBuffer priceText = new StringBuffer();

        final Medicine med = mMedicineList.get(position);
        holder.medicine_name.setText(med.name);
        if (med.prescription_required) {
            holder.medicine_rx.setVisibility(View.VISIBLE);
        } else {
            holder.medicine_rx.setVisibility(View.GONE);
        }

        if (med.effective_price != 0.0) {
            String price = String.valueOf(med.effective_price);
            priceText.append("Rs "+price+" per ");
        }
        // type is compared ignoring case and must be non-null; ORAL DROPS and any unlisted type
        // both show packaging alone, and INJECTION shows only the word.
        if (med.type.equalsIgnoreCase("CAPSULES")) {
            priceText.append(med.quantity+" capsules");
        } else if (med.type.equalsIgnoreCase("SYRUP")) {
            priceText.append(med.packaging+" bottle");
        } else if (med.type.equalsIgnoreCase("TABLET")) {
            priceText.append(med.quantity+" tablets");
        } else if (med.type.equalsIgnoreCase("INJECTION")) {
            priceText.append(" injection");
        } else if (med.type.equalsIgnoreCase("ORAL DROPS")) {
            priceText.append(med.packaging);
        } else {
            priceText.append(med.packaging);
        }
        if (med.effective_price == 0){
            holder.medicine_price.setText(priceText);
        } else {
            holder.medicine_price.setText(priceText);
        }
        // The line total is recomputed from the count on every bind, e.g. 3 × 12.5 = 37.5, so the
        // running sums kept by the click handlers are replaced whenever the row is rebound; a zero
        // effective_price is shown as "Charged as per MRP" instead of an amount.
        med.item_total_price = med.item_count * med.effective_price;
        if (med.effective_price == 0)  {
            holder.medicine_total_price.setText("Charged as per MRP");
        } else {
            holder.medicine_total_price.setText("Rs. "+med.item_total_price);
        }
        holder.item_quantity.setText(String.valueOf(med.item_count));

        // Listeners are set on each bind and capture this bind's med, holder and position; when a
        // holder is recycled, the new listeners replace the old ones.
        holder.cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                med.item_count = med.item_count+1;
                med.item_total_price = (med.item_total_price + med.effective_price);
                // Rounding to two decimals keeps repeated sums short: 0.1 + 0.2 gives
                // 0.30000000000000004, which scales to 30 and divides back to 0.3.
                med.item_total_price = Math.round(med.item_total_price * 100.0)/100.0;
                if (med.effective_price == 0)  {
                    holder.medicine_total_price.setText("Charged as per MRP");
                } else {
                    holder.medicine_total_price.setText("Rs. "+med.item_total_price);
                }

                holder.item_quantity.setText(String.valueOf(med.item_count));
                // The cart-wide total moves by the same single unit price as the row.
                PharmacySearchActivity.mTotalPrice = PharmacySearchActivity.mTotalPrice + med.effective_price;
                PharmacySearchActivity.mTotalPrice = Math.round(PharmacySearchActivity.mTotalPrice * 100.0)/100.0;
                // A cart total of 0, as when every item is priced at MRP, is shown as text rather
                // than "Rs. 0.0".
                if (PharmacySearchActivity.mTotalPrice != 0) {
                    activity_total_price.setText("Rs. " + String.valueOf(PharmacySearchActivity.mTotalPrice));
                }else {
                    activity_total_price.setText("Charged as per MRP");
                }
            }
        });

        holder.cart_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // A count of 1 or less removes the medicine rather than showing a count of 0.
                    if (med.item_count < 2) {

                        // The position passed here is the one captured when this row was bound.
                        PharmacySearchActivity.selectedItemIds.remove(position);
                        PharmacySearchActivity.mTotalPrice = PharmacySearchActivity.mTotalPrice - med.effective_price;
                        PharmacySearchActivity.mTotalPrice = Math.round(PharmacySearchActivity.mTotalPrice * 100.0) / 100.0;
                        // Removing by object finds the medicine even if rows have shifted;
                        // notifyDataSetChanged then rebinds every row, so each row gets listeners
                        // that hold its new position.
                        mMedicineList.remove(med);
                        notifyDataSetChanged();
                        // The item count label is refreshed from the list size after removal, e.g.
                        // "Item(2)".
                        activity_item_count.setText("Item("+mMedicineList.size()+")");
                        if (PharmacySearchActivity.mTotalPrice != 0){
                            activity_total_price.setText("Rs. "+String.valueOf(PharmacySearchActivity.mTotalPrice));
                        }
                        else {
                            activity_total_price.setText("Charged as per MRP");
                        }
                        // Once the list is empty, both shared counters are zeroed and the continue
                        // button is hidden; the total text set just above is left as it was
                        // computed.
                        if (mMedicineList.size() < 1) {
                            PharmacySearchActivity.mTotalPrice = 0;
                            PharmacySearchActivity.mTotalItems = 0;
                            activity_continue_button.setVisibility(View.GONE);
                        }

                    } else {
                        med.item_count = med.item_count-1;
                        med.item_total_price = (med.item_total_price - med.effective_price);
                        med.item_total_price = Math.round(med.item_total_price * 100.0)/100.0;
                        if (med.effective_price == 0)  {
                            holder.medicine_total_price.setText("Charged as per MRP");
                        } else {
                            holder.medicine_total_price.setText("Rs. "+med.item_total_price);
                        }

                        holder.item_quantity.setText(String.valueOf(med.item_count));
                        PharmacySearchActivity.mTotalPrice = PharmacySearchActivity.mTotalPrice - med.effective_price;
                        PharmacySearchActivity.mTotalPrice = Math.round(PharmacySearchActivity.mTotalPrice * 100.0)/100.0;
                        if (PharmacySearchActivity.mTotalPrice != 0) {
                            activity_total_price.setText("Rs. "+String.valueOf(PharmacySearchActivity.mTotalPrice));
                        }else {
                            activity_total_price.setText("Charged as per MRP");
                        }
                    }

                }catch (Exception e){

                    // Any exception in either branch is caught here and only logged with an empty
                    // tag; steps already done before it are not undone.
                    Log.e("", "modifying items exception");

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mMedicineList.size();
    }

    /**
     * Looks up each row's views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView medicine_name, medicine_price, medicine_total_price, item_quantity;
        public final ImageView medicine_rx, cart_add, cart_remove;

        public ViewHolder(View view) {
            super(view);
            medicine_name = (TextView) view.findViewById(R.id.cart_medicine_name);
            medicine_rx = (ImageView) view.findViewById(R.id.cart_prescriptionrx);
            medicine_price = (TextView) view.findViewById(R.id.cart_medicine_price);
            medicine_total_price =(TextView) view.findViewById(R.id.item_total);
            cart_add = (ImageView) view.findViewById(R.id.cart_add);
            cart_remove = (ImageView) view.findViewById(R.id.cart_remove);
            item_quantity = (TextView) view.findViewById(R.id.item_quantity);
        }
    }

    public interface onDataChangeListener {
        void onDataChange();
    }

}
