/*
 * Binds rows of an offers Cursor into the view_offers layout. newView inflates a row and stores a
 * ViewHolder in its tag; bindView reads that holder back and fills it from the current cursor row.
 * Title, message and button text come from the JSON in offer_template, held in instance fields
 * that each bind resets. The end date becomes an "Expires On" label, a fixed offer icon fills the
 * thumbnail, and the big image is loaded with Picasso only when the row has an image URL.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OfferAdapter extends CursorAdapter {
    public OfferAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Stored as the view's tag so bindView reuses the looked-up child views instead of calling
        // findViewById on every bind.
        View v = LayoutInflater.from(context).inflate(R.layout.view_offers, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }
    /**
     * Shared across all rows; bindView clears these before parsing so one row never shows another
     * row's text.
     */
    String offerTitle;

    String button_text;
    String offerMessage;


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Log.e("", "--->" + cursor.getCount());

        String offerimageURL = cursor.getString(cursor.getColumnIndex("offer_imageurl"));
        cursor.getString(cursor.getColumnIndex("offer_deeplink"));
        cursor.getString(cursor.getColumnIndex("offer_startdate"));
        String offerEndDate = cursor.getString(cursor.getColumnIndex("offer_enddate"));
        String templateraw = cursor.getString(cursor.getColumnIndex("offer_template"));
        cursor.getString(cursor.getColumnIndex("offer_serviceid"));

             offerTitle = null;
             offerMessage = null;
             button_text = null;
             // Any missing key throws and stops parsing there, so if "message" is absent the title
             // is kept while message and button_text stay null.
             try {
            JSONObject tempobj = new JSONObject(templateraw);
            offerTitle = tempobj.getString("title");
            offerMessage = tempobj.getString("message");
            button_text = tempobj.getString("button_text");


        } catch (Exception e) {

        }


        ViewHolder holder = (ViewHolder) view.getTag();
        SimpleDateFormat outputFormat1 = new SimpleDateFormat("dd MMM");
        SimpleDateFormat outputFormat2 = new SimpleDateFormat("yy");

        // offer_enddate is expected in dd-MM-yyyy form, as OffersActivity stores it.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        // A missing or unparseable end date leaves date null, which blanks the expiry label and
        // makes the day difference 0.
        try {
            date = inputFormat.parse(offerEndDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long todayDate = new Date(System.currentTimeMillis()).getTime();
        long endDate =  date != null ? date.getTime() : todayDate;
       // Integer division by the milliseconds in a day truncates toward zero, so an end 36 hours
       // ahead gives 1 and one 12 hours ahead gives 0.
       int daydiff = (int)((endDate-todayDate)/(1000*60*60*24));
        Log.d("DayDiff",daydiff+"");
        // Formats as day, short month name, an apostrophe and a two-digit year after "Expires On".
        holder.timeView.setText(date != null ? "Expires On " + outputFormat1.format(date) +"'"+ outputFormat2.format(date) : "");
        holder.titleView.setText(offerTitle);
        holder.descView.setText(offerMessage);
        // The thumbnail is the same local offer icon on every row, whatever the cursor holds.
        Picasso.with(context)
                .load(R.drawable.ic_offer)
                .fit()
                .centerCrop()
                .into(holder.thumbView);


        // A URL that is null or trims to zero or one character hides the big image; otherwise it
        // is shown with a placeholder during loading and on error.
        if (offerimageURL==null || offerimageURL.trim().length()<=1) {
            holder.bigImg.setVisibility(View.GONE);
        } else {
            holder.bigImg.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(offerimageURL.trim())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.placeholder_bg)
                    .into(holder.bigImg);
        }

            }

    /**
     * Caches the five child views of one offer row.
     */
    class ViewHolder {

        TextView titleView, timeView, descView;
        ImageView thumbView,bigImg;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title_view);
            timeView = (TextView) view.findViewById(R.id.time_view);
            thumbView = (ImageView) view.findViewById(R.id.thumb_view);
            descView = (TextView) view.findViewById(R.id.desc_view);
            bigImg = (ImageView) view.findViewById(R.id.notificationbigImg);
        }

    }
}
