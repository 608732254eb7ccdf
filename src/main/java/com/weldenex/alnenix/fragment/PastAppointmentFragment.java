/*
 * Shows the patient's past appointments in a paged list backed by a local SQLite table. Each
 * resume requests the first page from the server. When the list first comes to rest, a load-more
 * listener is installed, and each load-more asks for a further page by advancing start_index by
 * 10. A successful reply is written into table_mysubscription_appointment and the loader is
 * restarted, so the list shows the table's rows rather than the reply itself. Tapping a row opens
 * AppointmentDetailActivity for its appointmentId, and a static Activity reference lets
 * askingCallPermission request the call permission from outside the instance.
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
import com.weldenex.alnenix.adapter.PastAppointmentCursorAdapter;
import com.weldenex.alnenix.api.GetApi;
import com.weldenex.alnenix.app.App;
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

public class PastAppointmentFragment extends Fragment {

    /**
     * Fed only by the loader's cursor, so the list stays empty until the first onLoadFinished.
     */
    private PastAppointmentCursorAdapter pastAppointmentCursorAdapter;

    LoadMoreListView loadMoreListView;
    /**
     * Last state reported by onScrollStateChanged; it is only compared against SCROLL_STATE_IDLE.
     */
    private int currentScrollState;
    /**
     * Updated by onScroll; while it is zero, isScrollCompleted never installs the load-more
     * listener.
     */
    public int currentVisibleItemCount;
    public int currentFirstVisibleItem;
    /**
     * Becomes true the first time the list comes to rest with items visible; while true,
     * getMyPastAppointment creates its dialog without showing it.
     */
    private boolean isLoading;
    /**
     * Replaced on each request after the previous one is dismissed, so the response handlers
     * dismiss the latest dialog.
     */
    private ProgressDialog progressDialog;
    private TextView noText;
    /**
     * Offset of the last page asked for by loadMore; a swipeUp request sends 0 without changing
     * it.
     */
    private int start_index = 0;
    /**
     * Static so the static askingCallPermission can reach it. It is null until onCreateView has
     * run and again after onDestroyView.
     */
    private static Activity activity;
    /**
     * Direction flags for getMyPastAppointment; they are unboxed when compared with its int
     * argument.
     */
    private final Integer swipeUp = 1, swipeDown = 0;
    /**
     * Sent as the end field of every request and never changed in this class.
     */
    private int limit_index = 10;
    private String TAG = "PastApptFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_my_appointments));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subscription_appointment, container, false);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("appointmentType", "past");
        loadMoreListView = view.findViewById(R.id.loadMoreListView);
        noText = view.findViewById(R.id.noTextValue);
        // Kept for the static askingCallPermission and cleared in onDestroyView.
        activity = getActivity();
        // Starts with no cursor; registerLoader supplies one once data has been stored.
        pastAppointmentCursorAdapter = new PastAppointmentCursorAdapter(getActivity(), null, 0);
        loadMoreListView.setAdapter(pastAppointmentCursorAdapter);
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

            // Installs the load-more listener once the list is idle with at least one visible
            // item, for example after a fling stops. Setting isLoading first stops later idle
            // states from installing it again.
            private void isScrollCompleted() {
                if (currentVisibleItemCount > 0
                        && currentScrollState == SCROLL_STATE_IDLE
                        && !isLoading) {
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is cursor-based, so the item is its cursor positioned on row i; the
                // column names match the keys that onResponse writes.
                Cursor list_cursor = (Cursor) adapterView.getItemAtPosition(i);
                HashMap<String, Object> map = new HashMap<>();
                String service_name = list_cursor.getString(list_cursor.getColumnIndex("service"));
                Log.d(TAG, "onItemClick: " + service_name);
                map.put("view_deatils", service_name);
                map.put("position", "past_tab");
                Utils.pushCleverTapEvent(map, "Appointment _management", getContext());
                Intent detailIntent = new Intent(getActivity(), AppointmentDetailActivity.class);
                // appointmentId holds the server's id, copied from each reply entry's id field.
                detailIntent.putExtra("appointment_id", list_cursor.getString(list_cursor.getColumnIndex("appointmentId")));
                startActivity(detailIntent);
            }
        });
        return view;
    }

    private void loadMore() {
        // Advances before the fetch; it is undone if the server answers with status and message,
        // or the request fails.
        start_index = start_index + 10;
        // swipeDown makes getMyPastAppointment send the advanced start_index: 10 on the first
        // load-more, 20 on the next.
        getMyPastAppointment(swipeDown);
    }


    private void registerLoader() {
        // restartLoader re-runs the query on every call, so rows inserted just before appear; id
        // 100 keeps a single loader for this fragment.
        getLoaderManager().restartLoader(100, null, new PastAppointmentLoader());
    }

    class PastAppointmentLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects only rows tagged type='past', which onResponse sets on every row it inserts.
            String my_query = "SELECT * FROM table_mysubscription_appointment" + " " + "WHERE type='past'" + " " + "ORDER BY appointmentId DESC";
            return new SQLiteCursorLoader(getActivity(), App.getDb(), my_query, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            pastAppointmentCursorAdapter.swapCursor(data);
            // An empty result swaps the list for the "No Past Appointment" text; any row brings
            // the list back.
            if (data.getCount() == 0) {
                noText.setVisibility(View.VISIBLE);
                noText.setText("No Past Appointment");
                loadMoreListView.setVisibility(View.GONE);
            } else {
                noText.setVisibility(View.GONE);
                loadMoreListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Releases the adapter's cursor when the loader is reset.
            pastAppointmentCursorAdapter.swapCursor(null);
        }
    }


    private void getMyPastAppointment(final int up_or_down) {
        // Dismisses any dialog left from an earlier request before creating a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        // The dialog is shown only until isLoading is set; after that, requests run without a
        // visible dialog.
        if (isLoading == false) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        final int temp_start_index;
        // swipeUp always asks from offset 0; swipeDown uses start_index as advanced by loadMore.
        temp_start_index = up_or_down == swipeUp ? 0 : start_index;


        String url = "https://api.carehome.example/patientapp/" + Constants.API_GET_PAST_APPOINTMENT;

        try {
            JSONObject object = new JSONObject();
            object.put("patientId", App.getCurrentUser().getPatientid());
            object.put("appKey", App.getCurrentUser().getAppkey());
            object.put("start", temp_start_index);
            object.put("end", limit_index);

            // The JSON is URL-encoded and appended straight to the endpoint, for example
            // patientId, appKey, start 0 and end 10. If building or encoding throws, the request
            // goes to the bare endpoint.
            String val = URLEncoder.encode(object.toString(), "UTF-8");
            url = url + val;
        } catch (Exception e) {
        }


        GetApi getApi = new GetApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Ends the load-more state on every reply, whatever the reply contains.
                loadMoreListView.onLoadMoreComplete();

                String status = null, message = null;
                // A missing key leaves its value null, which sends the reply to the data branch
                // below.
                try {
                    status = json.getString("status");
                    message = json.getString("message");
                } catch (Exception e) {

                }
                try {
                    // A reply carrying both status and message is treated as having no
                    // appointments. Nothing is written, and a load-more's offset is rolled back,
                    // for example from 20 to 10, so the next load-more asks for the same page
                    // again.
                    if (message != null && status != null) {

                        if (up_or_down == swipeDown) {
                            start_index = start_index - 10;
                        }

                    } else {

                        JSONArray appointments_array = null;
                        try {
                            // A missing appointments array still leads to an insert of an empty
                            // list and a loader restart.
                            appointments_array = json.getJSONArray("appointments");
                        } catch (Exception e) {

                        }
                        ArrayList<ContentValues> cons = new ArrayList<>();

                        if (appointments_array != null) {
                            for (int m = 0; m < appointments_array.length(); m++) {
                                JSONObject appt_obj = appointments_array.getJSONObject(m);
                                // optString yields an empty string for an absent key, so a partial
                                // entry is still stored instead of failing the whole reply.
                                String id = appt_obj.optString("id");
                                String startDateTime = appt_obj.optString("startDateTime");
                                String patientPackageId = appt_obj.optString("patientPackageId");
                                String isTrial = appt_obj.optString("isTrial");
                                String clinician_name = appt_obj.optString("clinician_name");
                                String service_name = appt_obj.optString("service_name");
                                String cost = appt_obj.optString("cost");
                                String discount = appt_obj.optString("discount");
                                String status_temp = appt_obj.optString("status");
                                String subscriptionType = appt_obj.optString("subscriptionType");
                                String rating = appt_obj.optString("rating");
                                String comment = appt_obj.optString("comment");
                                String clinician_id = appt_obj.optString("clinician_id");
                                String clinician_number = appt_obj.optString("clinician_number");
                                String address_id = appt_obj.optString("patient_address_id");
                                String subServices = appt_obj.optString("subservices");


                                ContentValues appCon = new ContentValues();
                                appCon.put("appointmentId", id);
                                appCon.put("startDateTime", startDateTime);
                                appCon.put("patientPackageId", patientPackageId);
                                appCon.put("isTrial", isTrial);
                                appCon.put("servedby", clinician_name);
                                appCon.put("service", service_name);
                                appCon.put("cost", cost);
                                appCon.put("discount", discount);
                                appCon.put("status", status_temp);
                                appCon.put("subscription_type", subscriptionType);
                                appCon.put("rating", rating);
                                appCon.put("comment", comment);
                                // Derived from startDateTime by Utils.getTimeStamp.
                                appCon.put("timestamp", Utils.getTimeStamp(startDateTime));
                                // The tag that the loader's query selects on.
                                appCon.put("type", "past");
                                appCon.put("clinician_id", clinician_id);
                                appCon.put("clinician_number", clinician_number);
                                appCon.put("address_id", address_id);
                                appCon.put("sub_services", subServices);
                                cons.add(appCon);

                            }
                        }
                        // CONFLICT_REPLACE lets incoming rows that clash with stored ones replace
                        // them, for example the offset-0 page fetched again on each resume.
                        App.getDb().insertMySubscriptionAppointments(cons, SQLiteDatabase.CONFLICT_REPLACE);
                        registerLoader();
                    }
                    progressDialog.dismiss();


                } catch (Exception e) {
                    // A parse or database failure only dismisses the dialog; the offset is not
                    // rolled back on this path.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same rollback as the status/message reply, so a failed load-more asks for the
                // same page next time.
                if (up_or_down == swipeDown) {
                    start_index = start_index - 10;
                }
                loadMoreListView.onLoadMoreComplete();
                progressDialog.dismiss();
            }
        }, url);
        App.getVolleyQueue().add(getApi);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume fetches the first page again, so returning to the screen refreshes the
        // stored rows.
        getMyPastAppointment(swipeUp);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only if it still points at this fragment's activity, so a
        // reference set by another instance is left in place.
        if (activity == getActivity()) {
            activity = null;
        }
    }

    public static void askingCallPermission() {
        if (activity == null) {
            return;
        }
        // 103 is the request code that the permission result will carry.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 103);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
