/*
 * Shows a list of prescriptions, each row with a name and a thumbnail loaded by Picasso.
 * setPrescriptionList replaces the whole list and redraws every row. Each time RecyclerView asks
 * for the item count, the adapter also shows or hides the static empty view held by
 * PrescriptionFragment. That view must therefore exist before the list is laid out.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.PrescriptionFragment;
import com.weldenex.alnenix.pojo.PrescriptionModel;

import java.util.ArrayList;

public class PrescriptionAdapter extends RecyclerView.Adapter<PrescriptionAdapter.ViewHolder> {

    /**
     * Starts empty so the count is 0 before any list arrives. setPrescriptionList replaces this
     * reference with the caller's list.
     */
    private ArrayList<PrescriptionModel> prescriptionList = new ArrayList<>();
    private Context mContext;

    public PrescriptionAdapter(Context pContext) {
        mContext = pContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_prescription, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PrescriptionModel prescriptionModel = prescriptionList.get(position);
        holder.prescriptionName.setText(prescriptionModel.prescription_name);
        // Scales the image to 100x100 pixels. The grey background shows while the image loads and
        // stays if loading fails.
        Picasso.with(mContext).load(prescriptionModel.prescription_image)
                .resize(100, 100)
                .placeholder(R.drawable.grey_background)
                .error(R.drawable.grey_background)
                .into(holder.prescriptionImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Keeps the caller's list itself, so later edits the caller makes to it appear only after
     * another notify call.
     */
    public void setPrescriptionList(ArrayList<PrescriptionModel> prescriptions) {
        prescriptionList = prescriptions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Runs on every count query, so the empty view follows the list. For example, after an
        // empty list is set the count is 0 and the empty view becomes visible; after a list of 3
        // it is hidden.
        if (prescriptionList.size() == 0) {
            PrescriptionFragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            PrescriptionFragment.emptyView.setVisibility(View.GONE);
        }
        return prescriptionList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView prescriptionImage;
        private TextView prescriptionName;

        public ViewHolder(View itemView) {
            super(itemView);
            prescriptionImage = (ImageView) itemView.findViewById(R.id.prescription_image);
            prescriptionName = (TextView) itemView.findViewById(R.id.prescription_name);
        }
    }
}
