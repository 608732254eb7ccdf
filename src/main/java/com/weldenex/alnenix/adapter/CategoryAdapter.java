package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.AppConfig;
import com.weldenex.alnenix.pojo.FeedCategory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Grid of feed categories. Tapping an image toggles that category's selection, and an outline
 * background marks the selected ones.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private static final String TAG = "CategoryAdapter";

    private Context mContext;

    Picasso mPicasso;
    private ArrayList<FeedCategory> mDisplayCategories = new ArrayList<>();
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView categoryTitle;
        public FrameLayout category_frame_layout;
        public ViewHolder(View itemView) {
            super(itemView);
            categoryImage = (ImageView) itemView.findViewById(R.id.iv1);
            categoryTitle = (TextView) itemView.findViewById(R.id.tv1);
            category_frame_layout = (FrameLayout)itemView.findViewById(R.id.category_frame_layout);

        }
    }

    public CategoryAdapter(Context pContext){
        this.mContext = pContext;
        mPicasso = AppConfig.getPicasso(pContext);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row.
     */
    public void setData(ArrayList<FeedCategory> pFeedCategories){
        this.mDisplayCategories = pFeedCategories;
        notifyDataSetChanged();
    }

    // create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.category_item, parent, false);
        return new ViewHolder(view);
    }

    // replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {

        // - get element from your dataset at this position
        //  - replace the contents of the view with that element
        final FeedCategory model = mDisplayCategories.get(position);
        try {
            // Re-reads the name's characters as ISO-8859-1 bytes and decodes them as UTF-8. This
            // turns text whose UTF-8 bytes were read one char per byte back into proper text: "Ã©"
            // (bytes C3 A9) becomes "é". Html.fromHtml then turns entities such as "&amp;" into
            // plain characters.
            String category_text = new String(model.getCat_name().getBytes("ISO-8859-1"), "UTF-8");
            holder.categoryTitle.setText(Html.fromHtml(category_text).toString());
            // Only a non-empty image URL is loaded. The placeholder shows while loading and also
            // on a load error.
            if(!model.getCat_image().equalsIgnoreCase("")) {
                mPicasso.load(model.getCat_image())
                        .placeholder(R.drawable.placeholder_bg)
                        .error(R.drawable.placeholder_bg)
                        .into(holder.categoryImage);
            } else {
                mPicasso.cancelRequest(holder.categoryImage);
                holder.categoryImage.setImageResource(R.drawable.placeholder_bg);
            }
            holder.categoryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener uses the position captured at bind time. notifyDataSetChanged
                    // rebinds every row, so the outline and the listeners follow the new state.
                    if(mDisplayCategories.get(position).is_selected()){
                        mDisplayCategories.get(position).setIs_selected(false);
                    }else{
                        mDisplayCategories.get(position).setIs_selected(true);
                    }
                    notifyDataSetChanged();
                }
            });

            // Both branches set the background, so a recycled frame never keeps another row's
            // outline.
            if(model.is_selected()){
                Log.d(TAG, "onBindViewHolder: outline is here");
                Drawable drawable = ContextCompat.getDrawable(mContext, R.color.category_outline);
                holder.category_frame_layout.setBackground(drawable);
            }else{
                Log.d(TAG, "onBindViewHolder: no outline");
                holder.category_frame_layout.setBackground(null);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDisplayCategories.size();
    }

}
