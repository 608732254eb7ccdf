/*
 * Shows prescription images as small circular thumbnails with no text. A click on a row goes to
 * the listener set through setOnPrescriptionClickListener. Only the row view is passed, so the
 * receiver must find the item itself. setPrescriptionList replaces the list and redraws all rows.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.PrescriptionModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PrescriptionDetailsAdapter extends RecyclerView.Adapter<PrescriptionDetailsAdapter.ViewHolder> {

    private ArrayList<PrescriptionModel> prescriptionList = new ArrayList<>();
    private Context mContext;
    /**
     * Single click receiver, called directly on every row tap, so it must be set before rows can
     * be tapped.
     */
    private onPrescriptionClickListener onPrescriptionClickListener;

    public PrescriptionDetailsAdapter(Context pContext) {
        mContext = pContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_prescription_details, parent, false);
        // Attached once when the row view is created, not on each bind. A recycled view keeps the
        // same handler, and no position is passed along.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrescriptionClickListener.onPrescriptionClick(view);
            }
        });
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrescriptionModel prescriptionModel = prescriptionList.get(position);
        // Thumbnails are 80x80 pixels, with the grey background covering both loading and failure.
        Picasso.with(mContext).load(prescriptionModel.prescription_image)
                .resize(80, 80)
                .placeholder(R.drawable.grey_background)
                .error(R.drawable.grey_background)
                .into(holder.prescriptionImage);
    }

    /**
     * Keeps the caller's list reference, not a copy, and rebinds every row.
     */
    public void setPrescriptionList(ArrayList<PrescriptionModel> prescriptions) {
        prescriptionList = prescriptions;
        notifyDataSetChanged();
    }

    public void setOnPrescriptionClickListener(PrescriptionDetailsAdapter.onPrescriptionClickListener onPrescriptionClickListener) {
        this.onPrescriptionClickListener = onPrescriptionClickListener;
    }

    @Override
    public int getItemCount() {
        return prescriptionList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView prescriptionImage;

        public ViewHolder(View itemView) {
            super(itemView);
            prescriptionImage = (CircleImageView) itemView.findViewById(R.id.prescription_image);
        }
    }

    /**
     * Callback for row taps; the receiver gets the tapped row view.
     */
    public interface onPrescriptionClickListener {
        void onPrescriptionClick(View view);
    }
}
