/*
 * Shows the images chosen for a prescription upload, followed by one trailing footer row with an
 * add button. Positions 0 to size-1 map to images and position size maps to the footer, so the
 * count is the list size plus one. Taps on image rows go to onPrescriptionClickListener. Taps on
 * the footer button go to OnAddPrescriptionListener, so both should be set before the list is
 * shown. setData appends new images.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.listeners.OnAddPrescriptionListener;
import com.weldenex.alnenix.pojo.PrescriptionImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class PrescriptionUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PrescriptionAdapter";
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * The constructor replaces this with the caller's list when that list is non-null, so the
     * caller and the adapter share it. getData returns the same list.
     */
    private ArrayList<PrescriptionImage> data = new ArrayList<>();
    private OnAddPrescriptionListener mOnAddPrescriptionListener;
    private Context mContext;
    private onPrescriptionClickListener onPrescriptionClickListener;

    public PrescriptionUploadAdapter(Context pContext, ArrayList<PrescriptionImage> imagePathList) {
        mContext = pContext;
        if (imagePathList != null) {
            data = imagePathList;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // viewType comes from getItemViewType. Any value other than the two constants would leave
        // vh null.
        if (viewType == TYPE_FOOTER) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_prescription_upload_footer, parent, false);
            vh = new FooterViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_prescription_upload, parent, false);
            // The handler is set once per created item view. It passes only the view, not the
            // image or its position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrescriptionClickListener.onPrescriptionClick(view);
                }
            });
            vh = new ViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class. The footer button's listener is set again on each
        // bind, calling whatever add listener is current.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.addPrescriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnAddPrescriptionListener.onAddPrescription();
                }
            });
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Safe to index here because the footer holds position size, so image positions are
            // always below it.
            PrescriptionImage prescriptionImage = data.get(position);
            // "history" is matched ignoring case. Its path string goes to Picasso as given and is
            // resized to 100x100.
            if (prescriptionImage.pres_type.equalsIgnoreCase("history")) {
                Picasso.with(mContext).load(prescriptionImage.pres_path)
                        .resize(100, 100)
                        .placeholder(R.drawable.grey_background)
                        .error(R.drawable.grey_background)
                        .into(viewHolder.prescriptionImage);
            }else {
                // Other types are treated as local file paths. fit() scales the image to the
                // view's measured size, so Picasso waits until the view has been laid out.
                Picasso.with(mContext).load(new File((prescriptionImage.pres_path)))
                        .fit()
                        .placeholder(R.drawable.grey_background)
                        .error(R.drawable.grey_background)
                        .into(viewHolder.prescriptionImage);
            }
        }
    }

    public void setOnAddPrescriptionListener(OnAddPrescriptionListener onAddPrescriptionListener) {
        this.mOnAddPrescriptionListener = onAddPrescriptionListener;
    }

    public void setOnPrescriptionClickListener(onPrescriptionClickListener onPrescriptionClickListener) {
        this.onPrescriptionClickListener = onPrescriptionClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // With 3 images, positions 0 to 2 are images and position 3 is the footer.
        return position == data.size();
    }

    /**
     * Appends one image and redraws everything; the footer moves down by one position.
     */
    public void setData(PrescriptionImage prescriptionImage) {
        data.add(prescriptionImage);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it also change what is shown after the next
     * notify.
     */
    public ArrayList<PrescriptionImage> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so 2 images give a count of 3, and an empty list still shows
        // the add button.
        return data == null ? 0 : data.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView prescriptionImage;

        public ViewHolder(View itemView) {
            super(itemView);
            prescriptionImage = (CircleImageView) itemView.findViewById(R.id.prescription_image);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView addPrescriptionBtn;

        public FooterViewHolder(View itemView) {
            super(itemView);
            addPrescriptionBtn = (de.hdodenhof.circleimageview.CircleImageView) itemView.findViewById(R.id.add_prescription_btn);
        }
    }

    public interface onPrescriptionClickListener {
        void onPrescriptionClick(View view);
    }
}
