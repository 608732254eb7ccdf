package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedCategory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Image-only category grid. A tap toggles is_selected on the model, but binding draws no selection
 * state.
 */
public class FeedCategoryAdapter extends RecyclerView.Adapter<FeedCategoryAdapter.ViewHolder> {

    private Context mContext;

    private ArrayList<FeedCategory> mDisplayCategories = new ArrayList<>();
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        public ViewHolder(View itemView) {
            super(itemView);
            categoryImage = (ImageView) itemView.findViewById(R.id.iv1);


        }
    }

    public FeedCategoryAdapter(Context pContext){
        this.mContext = pContext;
    }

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
            new String(model.getCat_name().getBytes("ISO-8859-1"), "UTF-8");
            // getCat_image must not be null. An empty value skips loading, and the view shows
            // the placeholder.
            if(!model.getCat_image().equalsIgnoreCase("")) {
                // Loads through the shared App.picasso instance rather than one built for this
                // adapter.
                App.picasso.load(model.getCat_image())
                        .placeholder(R.drawable.placeholder_bg)
                        .error(R.drawable.placeholder_bg)
                        .into(holder.categoryImage);
            } else {
                App.picasso.cancelRequest(holder.categoryImage);
                holder.categoryImage.setImageResource(R.drawable.placeholder_bg);
            }
            if(model.is_selected()){

            }
            holder.categoryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. notifyDataSetChanged rebinds every
                    // row, so each listener is replaced with one holding the current position.
                    if(mDisplayCategories.get(position).is_selected()){
                        mDisplayCategories.get(position).setIs_selected(false);
                    }else{
                        mDisplayCategories.get(position).setIs_selected(true);
                    }
                    notifyDataSetChanged();
                }
            });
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
