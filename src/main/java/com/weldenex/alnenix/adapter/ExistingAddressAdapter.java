package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;

import java.util.ArrayList;

/**
 * Adapter class to provide view holders for each row of Existing addresses
 */

public class ExistingAddressAdapter extends CursorRecyclerViewAdapter<ExistingAddressAdapter.ViewHolder>{

    /**
     * Saved addresses from a cursor. A message flags addresses whose city is not served for
     * mServiceId.
     */
    private Context mContext;
    private Cursor mCursor;
    private int mServiceId;

    public ExistingAddressAdapter(Context context ,Cursor cursor, int serviceId) {
        super(context, cursor);
        mServiceId = serviceId;
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public ExistingAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_existing_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExistingAddressAdapter.ViewHolder viewHolder, Cursor cursor) {

        String address = cursor.getString(cursor.getColumnIndex("address"));
        String location = cursor.getString(cursor.getColumnIndex("cityname"));
        String locality = cursor.getString(cursor.getColumnIndex("locality"));
        String pincode = cursor.getString(cursor.getColumnIndex("pincode"));
        int cityId = cursor.getInt(cursor.getColumnIndex("cityid"));


        // The map is keyed by service id as a string, and its values list city ids as strings.
        // cityId is converted with String.valueOf before the contains check.
        ArrayList<String> availableCities = (ArrayList<String>) App.getAllCitiesServices().get(String.valueOf(mServiceId));

        //If available cities are null then don't do any operation for that addresses belong to that service
        //But if the available cities are != null then do sanity check for whether servicing is available for that city or not
        if(availableCities != null) {

            //If city id of address is available in available cities then don't do anything
            if (availableCities.contains(String.valueOf(cityId))) {
                viewHolder.tv_address_msg.setVisibility(View.GONE);
            }
            //Else show message that this address is not servicable for a particular service
            else {
                    viewHolder.tv_address_msg.setVisibility(View.VISIBLE);

            }

        }
        //Else hide the message
        else {
            viewHolder.tv_address_msg.setVisibility(View.GONE);
        }

        StringBuffer completeAddress = new StringBuffer();
        // A field is skipped when it is empty or holds the text "null" in any case.
        if(!address.equalsIgnoreCase("null") && address.length() > 0) {
            completeAddress.append(address);
            completeAddress.append("\n");
        }
        if(!locality.equalsIgnoreCase("null") && locality.length() > 0) {
            completeAddress.append(locality);
            completeAddress.append(", ");
        }
        if(!location.equalsIgnoreCase("null") && location.length() > 0) {
            completeAddress.append(location);
            completeAddress.append(", ");
        }
        // The pincode is appended only when it has exactly 6 characters. Address "A", locality
        // "L", city "C" and pincode "123456" give "A\nL, C, 123456". Without a pincode the text
        // ends in ", ".
        if(pincode != null && pincode.length() == 6) {
            completeAddress.append(pincode);
        }

        viewHolder.tv_address.setText(completeAddress.toString());

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_address;
        private TextView tv_address_msg;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_address = (TextView) itemView.findViewById(R.id.tv_list_item_existing_address_address);
            tv_address_msg = (TextView) itemView.findViewById(R.id.tv_list_item_existing_address_msg);
        }
    }
}
