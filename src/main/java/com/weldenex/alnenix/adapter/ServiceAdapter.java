/*
 * Shows home-screen service tiles, each with a name and an image found by name among the app's
 * drawable resources. Clicks are handled in the ViewHolder and passed on, with the adapter
 * position, to a listener kept in a static field. The last listener set on any ServiceAdapter
 * therefore receives clicks from all of them. Each newly created ViewHolder also pushes a
 * "home_screen" event.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.Service;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private List<Service> services = new ArrayList<>();
    private Context mContext;
    /**
     * Static, so it is shared by every instance and outlives this adapter.
     */
    private static OnServiceItemClickListener onServiceItemClickListener;

    public ServiceAdapter(Context pContext, List<Service> serviceList) {
        mContext = pContext;
        // Keeps the caller's list reference; the count and binding read it directly.
        services = serviceList;
    }

    public void setOnServiceItemClickListener(OnServiceItemClickListener pOnclickListener) {
        onServiceItemClickListener = pOnclickListener;
    }

    @Override
    public ServiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_service_home, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mContext);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Service model = services.get(position);
        holder.serviceName.setText(model.getServiceName());
        Resources resources = mContext.getResources();
        // The image name is resolved at run time against this app's package. It must equal a
        // drawable's resource name, without a path or extension.
        int resourceId = resources.getIdentifier(model.getServiceImage(), "drawable", mContext.getPackageName());
        Picasso.with(mContext).load(resourceId)
                .placeholder(R.drawable.place)
                .error(R.drawable.place)
                .into(holder.serviceImage);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Sent empty with the event; nothing here fills it.
         */
        HashMap<String, Object> propertyMap = new HashMap<>();
        private Context mContext;
        private ImageView serviceImage;
        private TextView serviceName;

        public ViewHolder(View itemView, Context vContext) {
            super(itemView);
            mContext = vContext;
            itemView.setOnClickListener(this);
            serviceImage = (ImageView) itemView.findViewById(R.id.service_image);
            serviceName = (TextView) itemView.findViewById(R.id.service_name);

            // Runs once per created holder, not per bind, so the number of events follows how many
            // rows RecyclerView inflates.
            Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the item's current position and can be NO_POSITION (-1)
            // while the item is being removed.
            onServiceItemClickListener.onServiceClick(view, getAdapterPosition());
        }
    }

    public interface OnServiceItemClickListener {
        /**
         * Receives the tapped tile view and its adapter position.
         */
        void onServiceClick(View view, int position);
    }
}
