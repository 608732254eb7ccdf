/*
 * Shows a list of feed categories as RecyclerView rows inflated from category_item. Each row has
 * an image loaded with Picasso and a name, and the selected category also gets an outline
 * background. The adapter reads the caller's list directly, so the list's contents must match what
 * the RecyclerView was last told. MyViewHolder finds the three views once per inflated row, and
 * onBindViewHolder fills them again for every position it is given.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedCategory;

import java.util.ArrayList;

public class HealthFeedCategoryAdapter extends
        RecyclerView.Adapter<HealthFeedCategoryAdapter.MyViewHolder> {
    private static final String TAG = "HealthFeedCategoryAdapt";
    private final Context context;
    Picasso picasso;
    /**
     * This is the list passed to the constructor, not a copy, so later edits by the caller show up
     * here. getItemCount and onBindViewHolder read it on every call.
     */
    private ArrayList<FeedCategory> horizontalList;

    public HealthFeedCategoryAdapter(Context context, ArrayList<FeedCategory> horizontalList) {
        Log.d(TAG, "HealthFeedCategoryAdapter: ");
        this.context = context;
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.category_item, parent, false);
        Log.d(TAG, "onCreateViewHolder: ");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        final FeedCategory feedCategory = horizontalList.get(position);

        // Both branches set the background because holders are recycled. If it were not cleared to
        // null, a row that once showed the outline would keep it after being rebound to an
        // unselected category.
        if (feedCategory.is_selected()) {
            Log.d(TAG, "onBindViewHolder: outline is here");
            // A color resource fetched as a drawable fills the frame with that color. This is what
            // draws the outline around the selected category.
            Drawable image = ContextCompat.getDrawable(context, R.color.category_outline);
            holder.category_frame_layout.setBackground(image);
        } else {
            Log.d(TAG, "onBindViewHolder: no outline");
            holder.category_frame_layout.setBackground(null);
        }


        Log.d(TAG, "image url : " + feedCategory.getCat_image());
        // The image loads asynchronously into the ImageButton, so the row can show briefly before
        // its picture arrives.
        App.picasso.load(feedCategory.getCat_image())
                .into(holder.category_iv);

        // Names arrive with the ampersand HTML-escaped, so "A &amp; B" shows as "A & B". No other
        // entity is unescaped.
        holder.category_name_tv.setText(feedCategory.getCat_name().replace("&amp;", "&"));

    }


    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + horizontalList.size());
        return horizontalList.size();
    }


    /**
     * The fields are public so that onBindViewHolder can set them directly on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageButton category_iv;
        public TextView category_name_tv;
        public FrameLayout category_frame_layout;

        public MyViewHolder(View view) {
            super(view);
            category_iv = view.findViewById(R.id.iv1);
            category_name_tv = view.findViewById(R.id.tv1);
            category_frame_layout = view.findViewById(R.id.category_frame_layout);
        }
    }

}
