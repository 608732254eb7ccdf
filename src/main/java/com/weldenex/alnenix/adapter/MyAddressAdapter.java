/*
 * Shows a patient's saved addresses from a cursor in a RecyclerView and lets each row be edited,
 * deleted or marked primary through a popup menu. onBindViewHolder builds the shown text and icons
 * from the current cursor row and wires the menu. Edit packs the row into JSON and hands it to
 * MyAddressFragment's static callback. Delete and primary each ask for confirmation, then POST the
 * address id with the current user's patient id and app key through the Volley queue; a "200"
 * status leads to loadPatientProfile, which requeries the adapter's cursor so the list follows the
 * server. One progress dialog field is shared by these requests and dismissed by whichever
 * callback finishes.
 */
package com.weldenex.alnenix.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.MyAddressFragment;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MyAddressAdapter extends CursorRecyclerViewAdapter<MyAddressAdapter.ViewHolder> {
    private Cursor mCursor;
    /**
     * Set to the tapped row's edit icon when its menu opens, and used as the anchor view for the
     * network-error snack bar in loadPatientProfile; it is null until some row's menu has been
     * opened.
     */
    private ImageView deleteAddress;
    private Context mContext;
    /**
     * One progress dialog shared by deleteAddressApi, primaryAddressApi and loadPatientProfile;
     * each request method replaces it, and each response or error path dismisses it when it is
     * non-null.
     */
    ProgressDialog dialog;
    /**
     * Reused for whichever confirmation dialog was built last.
     */
    AlertDialog.Builder builder;
    public MyAddressAdapter(Context context,Cursor cursor){
        super(context,cursor);
        mContext = context;
        mCursor = cursor;
    }

    /**
     * Caches a row's views once per inflated item so binding does not repeat findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_address;
        private TextView tv_address_msg;
        private ImageView editAddress,deleteAddress,addressType,primaryAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_address = (TextView) itemView.findViewById(R.id.tv_list_item_existing_address_address);
            tv_address_msg = (TextView) itemView.findViewById(R.id.tv_list_item_existing_address_msg);
            deleteAddress = (ImageView)itemView.findViewById(R.id.deleteaddress);
            editAddress = (ImageView)itemView.findViewById(R.id.editaddress);
            addressType =(ImageView) itemView.findViewById(R.id.iv_address_type);
            primaryAdd = (ImageView)itemView.findViewById(R.id.primaryadd);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_existing_myaddress, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final Cursor cursor) {


        // Columns are read by name from the row the base adapter has already moved the cursor to.
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String locality = cursor.getString(cursor.getColumnIndex("locality"));
        int cityid = cursor.getInt(cursor.getColumnIndex("cityid"));
        String address_type = cursor.getString(cursor.getColumnIndex("address_type"));
        String is_primary = cursor.getString(cursor.getColumnIndex("isprimary"));


        // Joins the parts as "address\nlocality, location", skipping any part that is empty or
        // holds the literal text "null" in any case; for example address "12 Park St", locality
        // "null" and location "Pune" give "12 Park St\nPune".
        StringBuffer complete_address = new StringBuffer();
        if(!address.equalsIgnoreCase("null") && address.length()>0){
            complete_address.append(address);
            complete_address.append("\n");
        }
        if(!locality.equalsIgnoreCase("null") && locality.length()>0){
            complete_address.append(locality);
            complete_address.append(", ");
        }
        if (!location.equalsIgnoreCase("null") && location.length()>0) {
            complete_address.append(location);
        }

        // Only the text "1" (case ignored) shows the primary badge; both branches set visibility
        // because a recycled holder keeps whatever state an earlier row left.
        if (is_primary.equalsIgnoreCase("1")){
            viewHolder.primaryAdd.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.primaryAdd.setVisibility(View.GONE);
        }

        viewHolder.tv_address.setText(complete_address.toString());
        // Visibility is reset first since a recycled holder may still be INVISIBLE from a row of
        // unknown type; types other than Home, Office or Others (case ignored) keep the icon's
        // space but hide it.
        viewHolder.addressType.setVisibility(View.VISIBLE);
        if("Home".equalsIgnoreCase(address_type)){
            viewHolder.addressType.setImageResource(R.drawable.ic_home_add);
        }else if("Office".equalsIgnoreCase(address_type)){
            viewHolder.addressType.setImageResource(R.drawable.ic_work_add);
        }else if("Others".equalsIgnoreCase(address_type)){
            viewHolder.addressType.setImageResource(R.drawable.ic_other_add);
        }
        else{
            viewHolder.addressType.setVisibility(View.INVISIBLE);
        }

        // The listener is attached on every bind, replacing any earlier one on this holder; the
        // row is looked up again at click time from the holder's position rather than from the
        // values read above.
        viewHolder.editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                // Remembers the tapped icon so a later profile-load failure has a view to anchor
                // its snack bar to.
                deleteAddress = viewHolder.editAddress;
                PopupMenu popup = new PopupMenu(mContext, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.list_item_option, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.edit:
                                JSONObject jsonobject = new JSONObject();
                                String strAddresssData = "";
                                // The shared cursor may sit on another row after later binds, so
                                // it is moved back to this holder's position before reading; if
                                // any read or put throws, the empty string is still passed on.
                                int position = viewHolder.getPosition();
                                try{
                                    cursor.moveToPosition(position);
                                    String address = cursor.getString(cursor.getColumnIndex("address"));
                                    String location = cursor.getString(cursor.getColumnIndex("location"));
                                    String locality = cursor.getString(cursor.getColumnIndex("locality"));
                                    int cityid = cursor.getInt(cursor.getColumnIndex("cityid"));
                                    String address_id = cursor.getString(cursor.getColumnIndex("address_id"));
                                    String pin_code = cursor.getString(cursor.getColumnIndex("pincode"));
                                    String address_type = cursor.getString(cursor.getColumnIndex("address_type"));
                                    String cityname = cursor.getString(cursor.getColumnIndex("cityname"));
                                    // The cityname column is sent under the "location" key, not
                                    // the location column shown in the list.
                                    jsonobject.put("location", cityname);
                                    jsonobject.put("locality", locality);
                                    jsonobject.put("address", address);
                                    jsonobject.put("addressId", address_id);
                                    jsonobject.put("pincode", pin_code);
                                    jsonobject.put("addressType", address_type);
                                    strAddresssData = jsonobject.toString();
                                }catch (Exception e){

                                }
                                // Hands the JSON and the code 3 to the static callback held by
                                // MyAddressFragment.
                                MyAddressFragment.activityAddressCallback.fragmentCall(strAddresssData,3);
                                break;
                            case R.id.delete:
                                Log.d("address", "clicked");
                                // The dialog is made non-cancelable below, so back and outside
                                // touches do nothing and the user must pick Cancel or Confirm.
                                builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Address")
                                        .setMessage("All upcoming appointments scheduled at this address will be cancelled.\nAre you sure you want to delete this address?\n\nNote:Please get in touch with your Clinician to reschedule the Appointments.")

                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The address id is re-read at confirm time from the
                                                // holder's current position, and that position is
                                                // passed on so a successful delete can animate the
                                                // row's removal.
                                                int position = viewHolder.getPosition();
                                                cursor.moveToPosition(position);
                                                String address_id = cursor.getString(cursor.getColumnIndex("address_id"));
                                                deleteAddressApi(address_id, viewHolder.getPosition());
                                            }
                                        });
                                Dialog deletedialog = builder.create();
                                deletedialog.setCancelable(false);
                                deletedialog.show();
                                break;
                            case R.id.primary:
                                builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Address")
                                        .setMessage("Are your sure you want to mark this as primary address.")

                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                int position = viewHolder.getPosition();
                                                cursor.moveToPosition(position);
                                                String address_id = cursor.getString(cursor.getColumnIndex("address_id"));
                                                // false is passed as the third argument, so after
                                                // success loadPatientProfile only requeries and
                                                // animates no removal.
                                                primaryAddressApi(address_id, viewHolder.getPosition(),false);
                                            }
                                        });


                                Dialog primarydialog = builder.create();
                                primarydialog.setCancelable(false);
                                primarydialog.show();
                        }
                        // Returning true marks every menu item as handled, including ids that
                        // match no case.
                        return true;
                    }
                });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows a blocking progress dialog, then queues a POST whose JSON body holds patient id, app
     * key and address id; the method returns at once and the outcome arrives in the listeners
     * below.
     */
    private void deleteAddressApi(final String address_id, final int position) {
        dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();

        HashMap<String,String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey",App.getCurrentUser().getAppkey());
        params.put("addressId", address_id);
        String api_name = "address/delete?version=3";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("", "Delete Address : " + jsonObject);
                try{

                    // The dialog is dismissed before the status check; only the string "200"
                    // starts the profile reload, any other status shows the server's message as a
                    // toast, and a missing key or malformed JSON is only logged.
                    if(dialog!=null) dialog.dismiss();

                    if(jsonObject.getString("status").equals("200")){
                        loadPatientProfile(position,true);
                    }
                    else {
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("", "Delete Address Exception: " + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error for Deleting Address: " + volleyError);
                if(dialog!=null) dialog.dismiss();
            }
        });
        App.getVolleyQueue().add(api);

    }
    /**
     * Appends the URL-encoded JSON of patient id and app key as the data query parameter, so
     * braces, quotes and colons become %7B, %22 and %3A; if building or encoding fails, the data
     * value stays empty.
     */
    private void loadPatientProfile(final int position, final boolean isdelete) {
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";

        try{
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        }catch (Exception e){

        }

        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not read here; requerying the adapter's cursor reloads its
                // rows, and notifyItemRemoved animates the removal only when isdelete is true.
                getCursor().requery();
                if (isdelete) notifyItemRemoved(position);

                if(dialog!=null) dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snack bar anchors to the most recently tapped edit icon.
                Utils.showSnackBar("Network issue. Please try in a momemt.", deleteAddress);
                if(dialog!=null) dialog.dismiss();
            }
        }, url, App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Same request shape and dialog handling as deleteAddressApi but sent to the primary endpoint;
     * primary is forwarded to loadPatientProfile as its isdelete flag.
     */
    private void primaryAddressApi(final String address_id, final int position, final boolean primary) {
        dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();

        HashMap<String,String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey",App.getCurrentUser().getAppkey());
        params.put("addressId", address_id);
        String api_name = "address/primary";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("", "Delete Address : " + jsonObject);
                try{

                    if(dialog!=null) dialog.dismiss();

                    if(jsonObject.getString("status").equals("200")){
                        loadPatientProfile(position,primary);
                    }
                    else {
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("", "Delete Address Exception: " + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error for Deleting Address: " + volleyError);
                if(dialog!=null) dialog.dismiss();
            }
        });
        App.getVolleyQueue().add(api);

    }

}
