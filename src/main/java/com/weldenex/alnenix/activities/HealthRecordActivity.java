/*
 * Shows the current user's diagnostic records from the local database in a load-more list, starts
 * a download of a record's file when a row is tapped, and offers a button that opens the booking
 * screen. Each onResume registers two broadcast receivers and then queues a history request. Its
 * success and error callbacks both ignore the response body, re-query
 * App.getDb().getAllDiagnostic(), put the new cursor into a fresh adapter and close the previous
 * cursor. The click handler reads download links from that same cursor field, which ties it to the
 * callbacks. A nested receiver passes connectivity status strings to updateTheTextView on the UI
 * thread.
 */
package com.weldenex.alnenix.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.HealthRecordListAdapter;
import com.weldenex.alnenix.api.HealthRecordApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.NotificationModel;
import com.weldenex.alnenix.receivers.DownloadReceiver;
import com.weldenex.alnenix.utils.LoadMoreListView;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class HealthRecordActivity extends AlnenixActivity {

    private static final String TAG = HealthRecordActivity.class.getSimpleName();

    private RelativeLayout zeroStateRelativeLayout;
    private ImageView zeroStateImage;
    private TextView zeroStateText;
    private DownloadManager downloadManager;
    private LoadMoreListView listView;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private long downloadReference;
    private DownloadReceiver downloadReceiver;
    private Button buttonBookAppointment;
    /**
     * Cursor behind the current list adapter, replaced on each load and read by the item click
     * handler, so it must stay open while its adapter is attached; it stays null until the first
     * callback runs.
     */
    private Cursor cursor;
    /**
     * Link of the last tapped row, kept in a field so the permission callback, which runs later,
     * can still reach it.
     */
    private String diagnosticUrl;
    /**
     * Receives "internet-disconnected" broadcasts, but only between onResume and onPause.
     */
    HealthRecordActivity.MyReceiver myReciever;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_health_records));
        initializeView();
        initializeActionBar();
        // Created once here, but registered in every onResume and unregistered in every onPause.
        downloadReceiver = new DownloadReceiver();
        // Inherited banner view that updateTheTextView shows or hides; if the layout lacks it, the
        // field is null and status updates are only logged.
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        // The Handler is built on the main thread here, so work posted to it from the receiver
        // runs on the UI thread.
        myReciever = new  HealthRecordActivity.MyReceiver(new Handler());

        initializeItemListener();
        initializeBookingListener();
    }

    private void initializeView() {
        zeroStateRelativeLayout = (RelativeLayout) findViewById(R.id.zerostatediagnostic);
        zeroStateImage = (ImageView) findViewById(R.id.zerostateresulticon);
        zeroStateText = (TextView) findViewById(R.id.zerostatetext);
        listView = (LoadMoreListView) findViewById(R.id.list_view);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        buttonBookAppointment = (Button) findViewById(R.id.btn_book_appointment);
    }

    private void initializeActionBar() {
        toolbar.setTitle("Health Records");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Called from every onResume, so coming back to the screen reloads the list and shows the
     * progress dialog again.
     */
    private void loadHealthReacords() {
        String url = "https://api.clinic.example/patientapp/cases/history?data=";

        // Logged before the credentials are appended to the query
        Log.v(TAG, url);

        // If building or encoding the JSON fails, the exception is only logged and the request is
        // still sent with the bare prefix.
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            o.put("start", 0);
            o.put("end", 100);

            // Encoding turns the braces, quotes and colons of the JSON text into percent escapes,
            // e.g. { becomes %7B, so the whole object fits in one query value.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
            Log.e("", "Ex : " + e);
        }

        // A dialog from an earlier call, e.g. a second onResume before the first response, is
        // dismissed before the field is replaced, so it is not left on screen with no reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        final HealthRecordApi healthRecordApi = new HealthRecordApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "Inside OnResponse");
                try {
                    // Hidden first and shown again only if the refreshed cursor has no rows.
                    zeroStateRelativeLayout.setVisibility(View.GONE);
                    // The previous cursor is kept so it can be closed only after the new adapter
                    // takes over; closing it first would leave the attached adapter reading a
                    // closed cursor.
                    Cursor oldCursor = cursor;
                    cursor = App.getDb().getAllDiagnostic();
                    if (cursor.getCount() == 0) {
                        zeroStateRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    HealthRecordListAdapter healthRecordListAdapter = new HealthRecordListAdapter(HealthRecordActivity.this, cursor);
                    listView.setAdapter(healthRecordListAdapter);
                    // The identity check skips closing when the query returns the very cursor now
                    // in use.
                    if (oldCursor != null && oldCursor != cursor) {
                        oldCursor.close();
                    }
                } catch (Exception ex) {
                    zeroStateRelativeLayout.setVisibility(View.VISIBLE);
                    ex.printStackTrace();
                }
                // Placed after the try/catch so the dialog goes away whether or not the refresh
                // threw.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "Inside OnErrorResponse");
                try {
                    Cursor oldCursor = cursor;
                    // With no connection the list still shows whatever the database holds; only
                    // when it holds nothing are the zero-state image and text switched to the
                    // connection-error message.
                    if (error instanceof NoConnectionError) {
                        cursor = App.getDb().getAllDiagnostic();
                        if (cursor.getCount() == 0) {
                            zeroStateRelativeLayout.setVisibility(View.VISIBLE);
                            Log.wtf("Health Diagnostic No Internet Connection error", error);
                            zeroStateImage.setImageDrawable(ContextCompat.getDrawable(HealthRecordActivity.this, R.drawable.internetconnectionerror));
                            zeroStateText.setText("Lost Connection to Server ! Please check your Internet Connection");
                            // An adapter is still set on the empty cursor so the list drops rows
                            // from the previous cursor, which is closed below.
                            listView.setAdapter(new HealthRecordListAdapter(HealthRecordActivity.this, cursor));
                        } else {
                            HealthRecordListAdapter healthRecordListAdapter = new HealthRecordListAdapter(HealthRecordActivity.this, cursor);
                            listView.setAdapter(healthRecordListAdapter);
                            zeroStateRelativeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        cursor = App.getDb().getAllDiagnostic();
                        if (cursor.getCount() == 0) {
                            Log.wtf(" Subscription No Internet Connection error", error);
                            zeroStateRelativeLayout.setVisibility(View.VISIBLE);
                            listView.setAdapter(new HealthRecordListAdapter(HealthRecordActivity.this, cursor));
                        } else {
                            HealthRecordListAdapter healthRecordListAdapter = new HealthRecordListAdapter(HealthRecordActivity.this, cursor);
                            listView.setAdapter(healthRecordListAdapter);
                            zeroStateRelativeLayout.setVisibility(View.GONE);
                        }
                    }
                    if (oldCursor != null && oldCursor != cursor) {
                        oldCursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "Exception Patients API: " + e);
                }
                progressDialog.dismiss();
            }
        }, url);

        // Volley delivers both callbacks on the main thread, which is why they can touch views
        // directly.
        App.getVolleyQueue().add(healthRecordApi);

    }

    private void initializeItemListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position is also the cursor position; a position the cursor cannot reach
                // makes moveToPosition return false, and the tap is ignored.
                if (cursor != null) {
                    if (cursor.moveToPosition(position)) {
                        diagnosticUrl = cursor.getString(cursor.getColumnIndex("downloadurl"));
                        String diagnosticName = cursor.getString(cursor.getColumnIndex("name"));
                        if(isPermissionGranted(HealthRecordActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            // The file name is the text after the last slash, e.g.
                            // .../reports/r1.pdf gives r1.pdf; a link with no slash gives the
                            // whole link, since lastIndexOf returns -1 and substring starts at 0.
                            Utils.startDownloadManger(HealthRecordActivity.this, diagnosticUrl, diagnosticUrl.substring(diagnosticUrl.lastIndexOf('/') + 1));

                        }else {


                            // Without the storage permission the download starts only from
                            // permissionGranted; both refusal paths show a snackbar anchored on
                            // the zero-state text view.
                            askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    Utils.startDownloadManger(HealthRecordActivity.this, diagnosticUrl,diagnosticUrl.substring(diagnosticUrl.lastIndexOf('/') + 1));
                                }

                                @Override
                                public void permissionDenied() {
                                    Utils.showSnackBar("Permission required to Download the reports.", zeroStateText);

                                }

                                @Override
                                public void permissionForeverDienid() {
                                    Utils.showSnackBar("Permission required to Download the reports.Please give permission from settings.",zeroStateText);

                                }
                            });
                        }
                    }

                }
            }
        });
    }

    /**
     * Returns true for every item, so no menu item is passed on to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each receiver registered here has a matching unregisterReceiver call in onPause.
        registerReceiver(myReciever,
                new IntentFilter("internet-disconnected"));
        loadHealthReacords();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so these calls rely on onResume having registered both.
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(myReciever);
    }

    private void showNotification(String title, String message, PendingIntent contentIntent) {
        NotificationModel notificationModel = new NotificationModel();
        notificationModel.setTitle(title);
        notificationModel.setMessage(message);
        Utils.showNotification(getApplicationContext(), notificationModel, contentIntent);
    }

    /**
     * Sends a nested Bundle under the "deep_link" extra with a fixed service name, id and type for
     * DescriptionActivity to read.
     */
    private void initializeBookingListener() {
        buttonBookAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("service_name", "Services");
                b.putInt("service_id", 2000);
                b.putInt("service_type", 5);
                Intent intent = new Intent(HealthRecordActivity.this, DescriptionActivity.class);
                intent.putExtra("deep_link", b);
                startActivity(intent);
            }
        });
    }

    /**
     * Matches the status case-insensitively: "connected" sets App.isNetAvailable to true and hides
     * the banner, "disconnected" sets it to false and shows it, and any other string changes
     * nothing. A null t would throw on toLowerCase, but MyReceiver passes only non-null values.
     */
    @Override
    public void updateTheTextView(String t) {
        Log.v(TAG, "in update text view " + t);

        if (tv_toolbarNotification != null) {
            switch (t.toLowerCase()) {
                case "connected": {
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);
                    break;

                }
                case "disconnected": {
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);

                }
                break;
            }
        } else {

            Log.v(TAG,"view is null");
        }


    }

    /**
     * Reads the "status" extra and posts the banner update to the handler; a broadcast without
     * that extra is only logged.
     */
    public class MyReceiver extends BroadcastReceiver {
        private final Handler handler; // Handler used to execute code on the UI thread

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive() : ");
            // Declared final so the posted Runnable can capture it.
            final String status = intent.getStringExtra("status");
            Log.v(TAG, "status : " + status);
            if (status != null) {
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            updateTheTextView(status);
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                Log.v(TAG, "null is status");

            }

        }
    }
}
