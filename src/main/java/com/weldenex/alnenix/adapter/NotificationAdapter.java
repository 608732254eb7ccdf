/*
 * Binds notification rows from a cursor into a list through CursorAdapter's newView and bindView
 * pair. newView inflates the row and stores a ViewHolder in its tag, and bindView reads that
 * holder back. bindView formats the creation date and then picks text and images by the row's type
 * and title. Rows of one fixed type get a set icon plus an optional large image loaded with
 * Picasso; every other row hides the large image and picks a thumbnail from keywords in its title.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationAdapter extends CursorAdapter {



    public NotificationAdapter(Context context, Cursor c) {
        super(context, c);


    }




    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder is built once per inflated row and kept in the view's tag so bindView can
        // reuse it when the list recycles the row.
        View v = LayoutInflater.from(context).inflate(R.layout.view_notification, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Log.e("", "--->" + cursor.getCount());
        String title = cursor.getString(cursor.getColumnIndex("ex_title"));
        String ex_id = cursor.getString(cursor.getColumnIndex("ex_id"));
        String desc = cursor.getString(cursor.getColumnIndex("ex_message"));
        String type = cursor.getString(cursor.getColumnIndex("ex_type"));
        String createdAt = cursor.getString(cursor.getColumnIndex("ex_createdat"));
        String img_url = cursor.getString(cursor.getColumnIndex("ex_imageurl"));
        String deeplink = cursor.getString(cursor.getColumnIndex("ex_deeplink"));
        ViewHolder holder = (ViewHolder) view.getTag();

        // createdAt is parsed by its leading yyyy-MM-dd part, with any trailing text such as a
        // time ignored, and shown as "dd MMM'yy" in the default locale; a parse failure leaves the
        // time text empty.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        SimpleDateFormat formatter1 = new SimpleDateFormat("yy");

        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = parser.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String ytm = "";
        if (date != null) {
            ytm = formatter.format(date) + "'" + formatter1.format(date);
        }
        holder.timeView.setText(ytm);


        // The type check ignores case; rows of this type always get the default notification
        // thumbnail and their title is not inspected.
        if(type.equalsIgnoreCase("Clevertap")){
            holder.titleView.setText(title);
            holder.descView.setText(desc);
            Picasso.with(context).load(R.drawable.ic_action_notification).fit().centerCrop().into(holder.thumbView);
            // A url with fewer than two non-space characters counts as absent; both branches set
            // visibility since a recycled row may carry the large image's earlier state, and the
            // placeholder also shows on load error.
            if(img_url != null && img_url.trim().length()>1){
                holder.bigImg.setVisibility(View.VISIBLE);
                Picasso.with(context).load(img_url).fit()
                        .placeholder(R.drawable.placeholder_bg)
                        .error(R.drawable.placeholder_bg)
                        .into(holder.bigImg);
            } else {
                holder.bigImg.setVisibility(View.GONE);
            }
        }else {
            // Every other type hides the large image.
            holder.bigImg.setVisibility(View.GONE);
            holder.descView.setText(desc);

            Log.i("","title is "+title);
            Log.i("","date is "+createdAt);
            holder.titleView.setText(title);
            // Keywords are tested on the lowercased title in this order and the first match wins,
            // so a title holding both "appointment cancel" and "payment" gets the cancel icon;
            // only this first branch loads without fit and centerCrop.
            if(title.toLowerCase().contains("alnenix")){
                Picasso.with(context).load(R.drawable.ic_action_notification).into(holder.thumbView);
            }else if(title.toLowerCase().contains("appointment cancel")){
                Picasso.with(context).load(R.drawable.ic_appointment_cancel).fit().centerCrop().into(holder.thumbView);
            }else if(title.toLowerCase().contains("appointment rescheduled")){
                Picasso.with(context).load(R.drawable.ic_appointment_reschedule).fit().centerCrop().into(holder.thumbView);
            }else if(title.toLowerCase().contains("appointment confirm")){
                Picasso.with(context).load(R.drawable.ic_appointment_confirm).fit().centerCrop().into(holder.thumbView);

            }else if(title.toLowerCase().contains("appointment successful")){
                Picasso.with(context).load(R.drawable.ic_appointment_confirm).fit().centerCrop().into(holder.thumbView);

            }else if(title.toLowerCase().contains("order cancel")){
                Picasso.with(context).load(R.drawable.ic_appointment_cancel).fit().centerCrop().into(holder.thumbView);
            }else if(title.toLowerCase().contains("order confirm")){
                Picasso.with(context).load(R.drawable.ic_appointment_confirm).fit().centerCrop().into(holder.thumbView);

            }else if(title.toLowerCase().contains("order successful")){
                Picasso.with(context).load(R.drawable.ic_appointment_confirm).fit().centerCrop().into(holder.thumbView);

            }else if(title.toLowerCase().contains("service")){
                Picasso.with(context).load(R.drawable.ic_action_notification).fit().centerCrop().into(holder.thumbView);
            }else if(title.toLowerCase().contains("invoice")){
                Picasso.with(context).load(R.drawable.ic_action_notification).fit().centerCrop().into(holder.thumbView);
            }
            else if(title.toLowerCase().contains("payment")){
                Picasso.with(context).load(R.drawable.ic_wallet).fit().centerCrop().into(holder.thumbView);
            }else if(title.toLowerCase().contains("wallet")){
                Picasso.with(context).load(R.drawable.ic_wallet).fit().centerCrop().into(holder.thumbView);
            }
            else {
                // No keyword matched, so the default icon is used, scaled with centerInside
                // instead of centerCrop.
                Picasso.with(context).load(R.drawable.ic_action_notification).fit().centerInside()
                        .placeholder(R.drawable.ic_action_notification)
                        .error(R.drawable.ic_action_notification)
                        .into(holder.thumbView);
            }

        }


    }


    /**
     * Field cache for one row's views, filled once in newView.
     */
    class ViewHolder {
        TextView titleView;
        TextView descView;
        TextView timeView;
        ImageView thumbView;
        ImageView bigImg;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title_view);
            timeView = (TextView) view.findViewById(R.id.time_view);
            thumbView = (ImageView) view.findViewById(R.id.thumb_view);
            descView = (TextView) view.findViewById(R.id.desc_view);
            bigImg = (ImageView) view.findViewById(R.id.notificationbigImg);

        }

    }

}
