/*
 * Shows the current patient's upcoming appointments in a paging list that reads from a local
 * SQLite table and refreshes it from a remote API. Each API page is written into
 * table_mysubscription_appointment, and then the cursor loader is restarted, so the list always
 * re-queries the table rather than using the response rows directly. onResume asks for the first
 * page at offset 0 without moving start_index. Once the list settles with rows on screen, a
 * load-more listener is armed that advances start_index by 10 and asks for the next page. Tapping
 * a row opens the detail screen for that row's appointmentId, and a static method requests the
 * call-phone permission through the activity held in a static field.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AppointmentDetailActivity;
import com.weldenex.alnenix.adapter.UpcomingAppointmentCursorAdapter;
import com.weldenex.alnenix.api.GetApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentTicketCallback;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.LoadMoreListView;
import com.weldenex.alnenix.utils.SQLiteCursorLoader;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.widget.EndlessScrollListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingAppointmentFragment extends Fragment {
    /**
     * Holds the activity seen by the latest onCreateView, until onDestroyView. It is static so
     * that the static askingCallPermission can reach it without an instance.
     */
    private static Activity activity;
    LoadMoreListView loadMoreListView;
    public static final String TAG ="UpcomingApptFragment";
    /**
     * Both visible-item fields are written by onScroll and read by isScrollCompleted; a visible
     * count of 0 means nothing is on screen, so the load-more listener is not armed.
     */
    public int currentFirstVisibleItem;
    public int currentVisibleItemCount;
    private int currentScrollState;
    private UpcomingAppointmentCursorAdapter upcomingAppointmentCursorAdapter;
    /**
     * Only ever set to true, the first time the list goes idle with visible rows. After that the
     * scroll listener does not register the load-more listener again, and getMyUpcomingAppointment
     * builds its ProgressDialog but does not show it.
     */
    private boolean isLoading;
    private ProgressDialog progressDialog;
    private TextView noText;
    /**
     * Offset of the page to request next. loadMore advances it by 10, and a swipeDown response
     * that carries status and message, or a swipeDown request that fails, takes the 10 back.
     */
    private int start_index=0;
    private FragmentTicketCallback callback;
    /**
     * Passed to getMyUpcomingAppointment: swipeUp always requests offset 0 and leaves start_index
     * alone, while swipeDown requests start_index and takes back the 10-step if the reply carries
     * no data.
     */
    private final Integer  swipeUp = 1;
    private final Integer swipeDown=0;
    /**
     * Sent as the "end" request parameter; it stays 10, the same step that loadMore adds to
     * start_index.
     */
    private int limit_index=10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names this screen in the session analytics library, once each time the fragment is
        // created.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_my_appointments));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_appointment, container, false);
        HashMap<String, Object> emptyValues = new HashMap<>();
        emptyValues.put("appointmentType", "upcoming");
        loadMoreListView = (LoadMoreListView) view.findViewById(R.id.loadMoreListView);
        noText = (TextView)view.findViewById(R.id.noTextValue);
        activity = getActivity();
        // The adapter starts with no cursor; onLoadFinished swaps in the cursor from the loader.
        upcomingAppointmentCursorAdapter = new UpcomingAppointmentCursorAdapter(getActivity(),null,0);
        loadMoreListView.setAdapter(upcomingAppointmentCursorAdapter);
        // Loader id 101 is also used by registerLoader, and that shared id is what lets
        // restartLoader replace this loader rather than add a second one.
        getLoaderManager().initLoader(101,null, new UpcomingAppointmentLoader());
        loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }

            // Runs on every scroll-state change. The listener is attached only when the list is
            // idle, has visible rows and isLoading is still false, so it is registered at most
            // once.
            private void isScrollCompleted() {
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    loadMoreListView.setOnLoadMoreListener(new EndlessScrollListener.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadMore();
                        }
                    });
                }
            }
        });

        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the position is a Cursor already moved to that row. The "service"
                // and "appointmentId" columns are the ones the response handler below writes into
                // ContentValues.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                HashMap<String, Object> o = new HashMap<>();
                String service_name = cursor.getString(cursor.getColumnIndex("service"));
                Log.d(TAG, "onItemClick: "+service_name);
                o.put("view_deatils",service_name);
                o.put("position","upcoming_tab");
                Utils.pushCleverTapEvent(o,"Appointment _management",getContext());
                Intent appDetailsIntent = new Intent(getActivity(), AppointmentDetailActivity.class);
                // The id passed on is the API's "id" field, which was stored in the appointmentId
                // column.
                appDetailsIntent.putExtra("appointment_id", cursor.getString(cursor.getColumnIndex("appointmentId")));

                startActivity(appDetailsIntent);
            }
        });

        return view;
    }

    /**
     * The offset moves before the request goes out. For example, 0 becomes 10 and requests 10
     * onward. If that response carries status and message, or the request fails, the offset
     * returns to 0.
     */
    private void loadMore() {
        start_index+=10;
        getMyUpcomingAppointment(swipeDown);
    }

    private void registerLoader() {
        getLoaderManager().restartLoader(101,null, new UpcomingAppointmentLoader());
    }

    /**
     * Any earlier dialog is dismissed before a new one is created, so the field only ever tracks
     * one dialog. The request runs on the Volley queue, and both callbacks end by calling
     * onLoadMoreComplete on the list and dismissing the dialog, unless the insert step throws.
     */
    private void getMyUpcomingAppointment(final int up_or_down) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        if (!isLoading) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // For example, if start_index is 20, a swipeUp call still sends start 0 and end 10, and
        // start_index stays at 20 for the next page request.
        int temp_start_index = start_index;
        if(up_or_down == swipeUp)
            temp_start_index=0;
        String url = "https://api.healthcare-app.example/patientapp/"+Constants.API_GET_UPCOMING_APPOINTMENT;
        try{
            JSONObject o = new JSONObject();
            o.put("patientId",App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            o.put("start",temp_start_index);
            o.put("end",limit_index);
            // The whole JSON object is URL-encoded and appended straight after the API path. If
            // building or encoding throws, the request goes to the path without any parameters.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        }catch (Exception e){}

        GetApi getApi = new GetApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that has both "status" and "message" strings is handled as a reply
                // without appointments. For a page request it only takes back the 10 that loadMore
                // added, so the same offset is asked for again next time.
                String response_status=null,response_message=null;
                try{
                    response_status = response.getString("status");
                    response_message = response.getString("message");
                }catch (Exception e){}
                if(response_message!=null && response_status!=null){
                    try{
                        if(up_or_down == swipeDown){
                            start_index-=10;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        progressDialog.dismiss();
                        return;
                    }
                }else {
                    // If "appointments" is missing, appt_array stays null, an empty list is
                    // inserted and the loader is still restarted.
                    JSONArray appt_array =null;
                    try{
                        appt_array = response.getJSONArray("appointments");
                    }catch (Exception e){}
                    try{
                        ArrayList<ContentValues> cons = new ArrayList<>();
                        if(appt_array!=null){
                            for(int j=0;j<appt_array.length();j++){
                                JSONObject apt_obj = appt_array.getJSONObject(j);
                                String id = apt_obj.optString("id");
                                String startDateTime = apt_obj.optString("startDateTime");
                                String patientPackageId = apt_obj.optString("patientPackageId");
                                String isTrial = apt_obj.optString("isTrial");
                                String clinician_name = apt_obj.optString("clinician_name");
                                String service_name = apt_obj.optString("service_name");
                                String cost = apt_obj.optString("cost");
                                String discount = apt_obj.optString("discount");
                                String status = apt_obj.optString("status");
                                String subscriptionType = apt_obj.optString("subscriptionType");
                                String rating = apt_obj.optString("rating");
                                String comment = apt_obj.optString("comment");
                                String clinician_id = apt_obj.optString("clinician_id");
                                String clinician_number = apt_obj.optString("clinician_number");
                                String address_id = apt_obj.optString("patient_address_id");
                                String subservices = apt_obj.optString("subservices");
                                String clinicianTrack = apt_obj.optString("clinician_track");
                                String serviceId = apt_obj.optString("serviceId");

                                // JSON keys are mapped to different column names; for example,
                                // clinician_name goes into servedby and patient_address_id into
                                // address_id. The timestamp is derived from startDateTime, and
                                // type is fixed to "upcoming", which is the value the loader query
                                // filters on.
                                ContentValues appCon = new ContentValues();
                                appCon.put("appointmentId",id);
                                appCon.put("startDateTime",startDateTime);
                                appCon.put("patientPackageId",patientPackageId);
                                appCon.put("isTrial",isTrial);
                                appCon.put("servedby",clinician_name);
                                appCon.put("service",service_name);
                                appCon.put("cost",cost);
                                appCon.put("discount",discount);
                                appCon.put("status",status);
                                appCon.put("subscription_type",subscriptionType);
                                appCon.put("rating",rating);
                                appCon.put("comment",comment);
                                appCon.put("timestamp", Utils.getTimeStamp(startDateTime));
                                appCon.put("type","upcoming");
                                appCon.put("clinician_id",clinician_id);
                                appCon.put("clinician_number",clinician_number);
                                appCon.put("address_id",address_id);
                                appCon.put("sub_services",subservices);
                                appCon.put("track",clinicianTrack);
                                appCon.put("service_id",serviceId);
                                cons.add(appCon);
                            }
                        }
                        // Uses SQLite's replace conflict strategy, so a row that clashes with an
                        // existing one on a table constraint replaces it instead of failing the
                        // insert.
                        App.getDb().insertMySubscriptionAppointments(cons, SQLiteDatabase.CONFLICT_REPLACE);
                        // Restarting the loader re-runs the SELECT, so the list picks up the rows
                        // just written.
                        registerLoader();
                    }catch (Exception e){
                        e.printStackTrace();
                        progressDialog.dismiss();
                        // Returning here skips onLoadMoreComplete, so only the dialog is dismissed
                        // when the parse or insert throws.
                        return;
                    }
                }
                try{
                    loadMoreListView.onLoadMoreComplete();
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // A failed page request takes back the 10 that loadMore added, so an offset of 10
               // returns to 0 and the same page is asked for again.
               if(up_or_down == swipeDown){
                   start_index-=10;
               }
               loadMoreListView.onLoadMoreComplete();
               progressDialog.dismiss();
            }
        },url);
        App.getVolleyQueue().add(getApi);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the first page again, so rows changed while the screen was away are
        // replaced in the table.
        getMyUpcomingAppointment(swipeUp);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared only if it still points to this fragment's activity, so a newer
        // view's activity is not wiped out.
        if (activity == getActivity()) {
            activity = null;
        }
    }

    /**
     * The request goes through ActivityCompat on the stored activity, so its result with code 103
     * reaches that activity's onRequestPermissionsResult rather than this fragment's. If no view
     * is alive the call does nothing.
     */
    public static void askingCallPermission() {
        if (activity == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.CALL_PHONE},103);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Loads every upcoming row from the local table, ordered by appointmentId descending, and
     * binds it to the adapter. The empty-text view or the list is shown depending on the row
     * count.
     */
    class UpcomingAppointmentLoader implements LoaderManager.LoaderCallbacks<Cursor>{
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String query = "SELECT * FROM table_mysubscription_appointment WHERE type='upcoming' ORDER BY appointmentId DESC";
            return  new SQLiteCursorLoader(getActivity(),App.getDb(),query,null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            upcomingAppointmentCursorAdapter.swapCursor(data);
            // With zero rows the list is hidden and the "No Upcoming Appointment" text is shown in
            // its place. Any later load that has rows reverses both.
            if(upcomingAppointmentCursorAdapter.getCursor().getCount()==0) {
                noText.setVisibility(View.VISIBLE);
                noText.setText("No Upcoming Appointment");
                loadMoreListView.setVisibility(View.GONE);
            }else {
                noText.setVisibility(View.GONE);
                loadMoreListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
          // Drops the adapter's reference to the cursor that the loader is about to release.
          upcomingAppointmentCursorAdapter.swapCursor(null);
        }
    }
}
