/*
 * Shows a patient's subscription appointments in one list: upcoming ones when the argument "flag"
 * is 0 and completed ones when it is 1. onResume fetches a page from the server with Volley.
 * getMySubscriptionAppointment turns the returned appointments into rows and writes them to the
 * local appointment table. registerLoader then re-queries that table through a loader whose
 * callbacks swap the cursor into the adapter. Paging lives in start_index, which loadMore advances
 * by 10 and the response handlers step back when a page brings no data.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.AppointmentCursorAdapter;
import com.weldenex.alnenix.api.GetApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.LoadMoreListView;
import com.weldenex.alnenix.utils.SQLiteCursorLoader;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.widget.EndlessScrollListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentFragment extends Fragment {

    /**
     * Set true the first time the list settles with items visible, and this class never clears it,
     * so the load-more listener is attached once and later fetches no longer show the progress
     * dialog.
     */
    private boolean isLoading;
    LoadMoreListView loadMoreListView;
    public int currentFirstVisibleItem;
    public int currentVisibleItemCount;
    private int currentScrollState;
    private AppointmentCursorAdapter upcomingAppointmentCursorAdapter,completedAppointmentCursorAdapter ;
    private TextView noText;
    /**
     * Offset of the next page to request; it moves in steps of 10 to match limit_index, e.g. 0,
     * then 10, then 20 after two load-mores.
     */
    private int start_index=0;
    /**
     * Markers for getMySubscriptionAppointment: swipeUp refetches from offset 0, while swipeDown
     * fetches at start_index and lets an empty or failed reply undo the advance.
     */
    private final Integer swipeUp = 1;
    private final Integer swipeDown = 0;

    private int limit_index = 10 ;

    private ProgressDialog progressDialog;

    /**
     * Copied from the arguments in onCreateView; it decides which adapter exists and which loader
     * registerLoader restarts.
     */
    private int flag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subscription_appointment, container, false);
        loadMoreListView = (LoadMoreListView)view.findViewById(R.id.loadMoreListView);
        noText= (TextView)view.findViewById(R.id.noTextValue);

        // getInt yields 0 when the key is missing, which selects the upcoming list; getArguments
        // must not be null here.
        flag = getArguments().getInt("flag");

        switch(flag){
            case 0 :

                // The adapter starts without a cursor and receives one only when the loader's
                // onLoadFinished swaps it in.
                upcomingAppointmentCursorAdapter = new AppointmentCursorAdapter(getActivity(), null, 0);
                loadMoreListView.setAdapter(upcomingAppointmentCursorAdapter);

                break;

            case 1 :

                completedAppointmentCursorAdapter = new AppointmentCursorAdapter(getActivity(), null, 0);
                loadMoreListView.setAdapter(completedAppointmentCursorAdapter);

                break;

            // Any other flag leaves the list without an adapter, and registerLoader starts no
            // loader for it either.
            default :
        }


        loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the latest values are kept; isScrollCompleted reads them once scrolling
                // stops.
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }

            private void isScrollCompleted() {
                // Both conditions must hold, items on screen and the list at rest, so a fling
                // still in progress does not arm load-more.
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;

                        loadMoreListView
                                .setOnLoadMoreListener(new EndlessScrollListener.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        loadMore();
                                    }
                                });
                    }
                }
            }
        });

        return view;
    }

    /**
     * Advances the offset by one page before fetching, so the request asks for the next 10 rows;
     * the response or error handler takes the 10 back if the page yields nothing.
     */
    private void loadMore() {

        start_index+=10;
        getMySubscriptionAppointment(swipeDown);

    }

    class UpcomingAppointmentLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String query = "";
            // CONDITION is a placeholder that is replaced by the filter below before the loader
            // runs.
            query="SELECT * FROM table_mysubscription_appointment WHERE CONDITION";
            String condition = "";

            // Compared with the timestamp column, which getMySubscriptionAppointment fills with
            // the appointment time in epoch milliseconds, so only appointments later than now and
            // not cancelled are listed.
            long times = System.currentTimeMillis();
            condition="timestamp >'" + times + "' AND status!='cancelled'";


            // replaceAll gives a dollar sign and a backslash special meaning in the replacement;
            // the condition contains neither, so it is inserted literally.
            query = query.replaceAll("CONDITION", condition);
            Log.v("appointment",query);
            return new SQLiteCursorLoader(getActivity(), App.getDb(), query, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty result hides the list and shows the empty-state text in its place.
            upcomingAppointmentCursorAdapter.swapCursor(data);

            if(data.getCount()==0){
                noText.setVisibility(View.VISIBLE);
                noText.setText("No Upcoming Appointments");
                loadMoreListView.setVisibility(View.GONE);
            }else{
                noText.setVisibility(View.GONE);
                loadMoreListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            upcomingAppointmentCursorAdapter.swapCursor(null);
        }
    }

    class CompletedAppointmentLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String query = "";
            query="SELECT * FROM table_mysubscription_appointment WHERE CONDITION";
            String condition = "";

            // Only rows whose status is exactly 'successful' count as completed.
            condition="status in ('successful' ) ";

            query = query.replaceAll("CONDITION", condition);

            return new SQLiteCursorLoader(getActivity(), App.getDb(), query, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            completedAppointmentCursorAdapter.swapCursor(data);
            if(data.getCount()==0){
                noText.setVisibility(View.VISIBLE);
                noText.setText("No Completed Appointments");
                loadMoreListView.setVisibility(View.GONE);
            }else{
                noText.setVisibility(View.GONE);
                loadMoreListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            completedAppointmentCursorAdapter.swapCursor(null);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches page 0 at most once a minute: a stored value 45,000 ms old requests nothing,
        // while 61,000 ms triggers a fetch; with no stored value the fetch always happens.
        if(App.getPref().isContains("appointment_timestamp")){
            long currentTimestamp = System.currentTimeMillis();
            long lastTimestamp = App.getPref().getLong("appointment_timestamp", 0);

            if((currentTimestamp - lastTimestamp) > 60 * 1000)
                getMySubscriptionAppointment(swipeUp);
        }else
            getMySubscriptionAppointment(swipeUp);
    }

    /**
     * Uses restartLoader, so every completed fetch re-runs the query; for the upcoming list this
     * also recomputes "now" in the filter.
     */
    private void registerLoader() {

            switch(flag){
                case 0 :
                    getLoaderManager().restartLoader(101, null, new UpcomingAppointmentLoader());
                    break;

                case 1 :
                    getLoaderManager().restartLoader(102, null, new CompletedAppointmentLoader());
                    break;


            }

    }

    private void getMySubscriptionAppointment(final int up_or_down) {
        // A new dialog is built on each call and the response handlers dismiss it, but it is shown
        // only while isLoading is false.
        progressDialog = new ProgressDialog(getActivity());
        if (! isLoading) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        // Working copy of the offset; swipeUp requests from 0 without changing start_index itself.
        int temp_start_index = start_index;

        if(up_or_down == swipeUp){
            temp_start_index =0;
        }


        /* create the url from the patient, app key and paging range */
        String temp_url = Constants.API_GET_URL_APPOINTMENT;
        String final_url = "https://api.homecare.example/patientapp/" + temp_url;

        // The parameters travel as URL-encoded JSON appended to the endpoint path, and "end"
        // always carries limit_index (10), e.g. {"start":20,"end":10} after two load-mores. If
        // building or encoding throws, the exception is ignored and the request goes out to the
        // bare endpoint.
        try {
            JSONObject object = new JSONObject();
            object.put("patientId", App.getCurrentUser().getPatientid());
            object.put("appKey", App.getCurrentUser().getAppkey());
            object.put("start", temp_start_index);
            object.put("end", limit_index);

            final_url += URLEncoder.encode(object.toString(), "UTF-8");
            // The encoded parameters carry the app key, so only the endpoint is logged
            Log.d("URL", temp_url);

        } catch (Exception e) {
        }



        // Volley delivers both callbacks on the main thread, so they update views and fields
        // directly.
        GetApi getApi = new GetApi(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // For fetching next values on scroll.
                loadMoreListView.onLoadMoreComplete();

                // Parse Response

                String response_status =null;
                String response_message = null;


                // Each field is read on its own, so a missing "status" or "message" becomes null
                // instead of stopping the parse.
                try {

                    response_status = response
                            .getString("status");
                } catch (Exception e) {
                    response_status = null;
                }
                try {

                    response_message = response
                            .getString("message");
                } catch (Exception e) {
                    response_message = null;
                }

                // A reply carrying both fields is a server message rather than data; nothing is
                // stored, but the loader below still runs and redisplays the stored rows.
                if (response_message != null && response_status != null) {

                    // A status message instead of appointments: undo the load-more step
                    if(up_or_down==swipeDown){
                        start_index=start_index-10;
                    }

                } else {

                    /*
                     * Get appointment array to insert into database.
                     */

                    JSONArray appt_array = null;
                    // A missing "appointments" array leaves appt_array null, so an empty batch is
                    // inserted and the loader still refreshes.
                    try{
                     appt_array = response
                            .getJSONArray("appointments");
                    }catch(Exception e){
                    }


                    try {

                        ArrayList<ContentValues> cons = new ArrayList<ContentValues>();

                        if (appt_array != null) {
                            for (int j = 0; j < appt_array.length(); j++) {
                                JSONObject apt_obj = appt_array.getJSONObject(j);

                                // These reads discard their values but throw if a required key is
                                // missing. That jumps to the catch below and drops the whole page,
                                // not just the faulty entry.
                                apt_obj.getInt("id");
                                apt_obj.getString("service");
                                apt_obj.getString("type");

                              String costText =  apt_obj
                                        .getString("cost");

                                // Check for double value to convert text to double
                                if (!"null".equalsIgnoreCase(costText)) {
                                    Double.valueOf(costText);
                                }

                                String balanceText = apt_obj.getString("balance");

                                // Check for double value to convert text to double
                                if (!"null".equalsIgnoreCase(balanceText)) {
                                    Double.valueOf(balanceText);
                                }

                                apt_obj.getString("status");
                                String displayDate = apt_obj
                                        .getString("date");
                                String displayTime = apt_obj
                                        .getString("time");
                                apt_obj.optString("dateTime");


                                apt_obj.getString("servedBy");
                                apt_obj.getString("rating");
                                apt_obj.getString("comment");

                                apt_obj.getString("service_id");
                                apt_obj.optString("subservices", " ");

                                apt_obj.getString("address_id");


                                // Parse and format the appointment date and time.
                                Date date = Utils.parseAppointmentDate(displayDate, displayTime);
                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                                df.format(date);

                                ContentValues appCon = new ContentValues();
                                appCon.put("appointmentId", apt_obj.getInt("id"));
                                appCon.put("service", apt_obj.getString("service"));
                                appCon.put("type", apt_obj.getString("type"));
                                appCon.put("cost", costText);
                                appCon.put("status", apt_obj.getString("status"));
                                // Date and time are joined with one space into a single display
                                // string.
                                appCon.put("startDateTime", displayDate + " " + displayTime);
                                appCon.put("timestamp", date.getTime());
                                appCon.put("servedby", apt_obj.getString("servedBy"));
                                appCon.put("rating", apt_obj.getString("rating"));
                                appCon.put("comment", apt_obj.getString("comment"));
                                appCon.put("service_id", apt_obj.getString("service_id"));
                                appCon.put("sub_services", apt_obj.optString("subservices", " "));
                                appCon.put("address_id", apt_obj.getString("address_id"));
                                // optString yields an empty string when the key is absent, so this
                                // field never fails the page.
                                appCon.put("patientPackageId", apt_obj.optString("patientPackageId"));
                                cons.add(appCon);
                            }
                        }

                        // Store the same into the Appointment Table

                        App.getDb().insertMySubscriptionAppointments(cons, SQLiteDatabase.CONFLICT_REPLACE);

                    } catch (Exception e) {
                        // On any parse or insert failure the dialog is closed and the method
                        // returns before the loader is restarted, so the list keeps showing its
                        // previous rows.
                        e.printStackTrace();
                        progressDialog.dismiss();
                        return;
                    }
                }

                // Register Loader to fetch the stored appointments
                try{
                    // Reached after a successful insert and after a server message; the dialog is
                    // dismissed whether or not restarting the loader throws.
                    registerLoader();
                    progressDialog.dismiss();
                }
                catch(Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed and any load-more advance is taken back, so the next
                // scroll asks for the same page again.
                loadMoreListView.onLoadMoreComplete();
                if(up_or_down==swipeDown){
                    start_index=start_index-10;
                }
                progressDialog.dismiss();

            }
        }, final_url);

        // The request is queued on the shared app queue and this method returns at once; all
        // further work happens in the callbacks above.
        App.getVolleyQueue().add(getApi);

    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
