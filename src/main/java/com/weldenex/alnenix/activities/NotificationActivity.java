/*
 * Shows the user's notifications as a list backed by a local database cursor, with pull-to-refresh
 * and tap-to-open. A logged-in user triggers a server fetch whose results are written into the
 * local table and then re-read into the list; a logged-out user sees only what the table already
 * holds. The shared field cur is the adapter's data source and the item-click lookup, so it is
 * closed before each replacement and in onDestroy. Either a zero-state layout or the list is made
 * visible depending on the outcome, and a tapped row opens either its deep link or
 * NotificationDetailActivity.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.NotificationAdapter;
import com.weldenex.alnenix.api.NotificationApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.LoadMoreListView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AlnenixActivity implements SwipeRefreshLayout.OnRefreshListener {
    private NotificationAdapter notificationAdapter;
    private LoadMoreListView loadMoreListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout zeroStateLayout;
    /**
     * Shared by the adapter and the click listener; whenever it is replaced, the adapter is
     * rebuilt on the new cursor in the same step so both read the same rows.
     */
    private Cursor cur;
    private Toolbar toolbar;
    /**
     * Created only on the logged-in path, and dismissed in both the success and error callbacks.
     */
    ProgressDialog mProgressDialog;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_screen);
        initiateView();
        initializeActionBar();
        // Runs before the scroll and click listeners are attached, so a logged-out user sees local
        // rows immediately.
        loadNotification(Utils.isPatientLoggedIn());
        initializeListScrollListener();
        initializeClickListener();
    }

    private void initiateView() {
        toolbar = findViewById(R.id.tool_bar);
        zeroStateLayout = findViewById(R.id.zerostateview);
        loadMoreListView = findViewById(R.id.list_view);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
    }

    /**
     * A swipe repeats the same load path; each callback turns the spinner off, and the logged-out
     * path does not touch it.
     */
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadNotification(Utils.isPatientLoggedIn());
    }

    private void initializeListScrollListener() {
        loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // Pull-to-refresh is allowed only when the first row sits exactly at the top. When
                // the list has no children, enable stays false, so a swipe is disabled while the
                // list is empty.
                if (loadMoreListView != null && loadMoreListView.getChildCount() > 0) {
                    enable = loadMoreListView.getFirstVisiblePosition() == 0 && loadMoreListView.getChildAt(0).getTop() == 0;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(NotificationActivity.this);
    }

    /**
     * isLogin selects between a network fetch that also writes to the local table and a purely
     * local read of that table.
     */
    private void loadNotification(boolean isLogin) {
        if (isLogin) {
            mProgressDialog = new ProgressDialog(NotificationActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();

            NotificationApi notificationApi = new NotificationApi((new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    swipeRefreshLayout.setRefreshing(false);
                    Log.e("", "onResponse Notification API in activity" + response);
                    // Starting from "" rather than null lets a missing status fall into the else
                    // branch without a null check.
                    String status = "";

                    try {
                        status = response.getString("status");
                    } catch (Exception e1) {
                    }

                    try {
                        // A "500" status means no notifications and shows the zero state without
                        // touching the database.
                        if (status.equalsIgnoreCase("500")) {
                            Log.i("", "in if ");
                            zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                            loadMoreListView.setVisibility(ListView.GONE);
                        } else {
                            Log.i("", "in else ");
                            zeroStateLayout.setVisibility(LinearLayout.GONE);
                            // A missing "notifications" array throws into the catch below, which
                            // shows the zero state but does not hide the list.
                            JSONArray array = response.getJSONArray("notifications");

                            for(int i = 0; i < array.length(); ++i) {
                                // One row is inserted per iteration, and CONFLICT_REPLACE
                                // overwrites a stored row that conflicts with the incoming one
                                // instead of failing.
                                ArrayList<ContentValues> cons = new ArrayList();
                                ContentValues appCon = new ContentValues();
                                JSONObject jsonobject = array.getJSONObject(i);
                                String notificationTitle = jsonobject.getString("title");
                                String notificationId = jsonobject.getString("id");
                                String notificationType = jsonobject.getString("type");
                                String notificationMessage = jsonobject.getString("message");
                                String notifiedAt = jsonobject.getString("updated_on");
                                appCon.put("ex_title", notificationTitle);
                                appCon.put("ex_createdat", notifiedAt);
                                appCon.put("ex_message", notificationMessage);
                                appCon.put("ex_id", notificationId);
                                appCon.put("ex_type", notificationType);
                                cons.add(appCon);
                                App.getDb().insertExtNotification(cons, SQLiteDatabase.CONFLICT_REPLACE);
                                if (cur != null) {
                                    cur.close();
                                }
                                // The cursor is reopened and the adapter rebuilt after every
                                // insert, so once the loop ends the list reflects every row in the
                                // table, not just the fetched ones.
                                cur = App.getDb().getAllExtNotifications();
                                if (cur.getCount() == 0) {
                                    zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                                    loadMoreListView.setVisibility(ListView.GONE);
                                } else {
                                    notificationAdapter = new NotificationAdapter(getBaseContext(), cur);
                                    loadMoreListView.setAdapter(notificationAdapter);
                                    loadMoreListView.setVisibility(ListView.VISIBLE);
                                }
                            }
                            // With an empty array the loop never runs, so this is the only place
                            // that shows the zero state for that case.
                            if (array.length() == 0) {
                                zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                                loadMoreListView.setVisibility(ListView.GONE);
                            }
                        }
                    } catch (Exception e1) {
                        // Any parse failure, such as an item lacking "title", stops the loop,
                        // leaving the rows inserted before it in the table.
                        Log.e("", "e " + e1);
                        zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                    }

                    // Dismissed after the list update, whether or not parsing succeeded.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                }
            }), new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    try {
                        // Both branches show the same zero state; a missing connection is only
                        // logged differently.
                        if (error instanceof NoConnectionError) {
                            zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                            loadMoreListView.setVisibility(ListView.GONE);
                            Log.wtf("Health Diagnostic No Internet Connection error", error);
                        } else {
                            zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                            loadMoreListView.setVisibility(ListView.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("", "Exception Patients API: " + e);
                        zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                        loadMoreListView.setVisibility(ListView.GONE);
                    }

                }
            });
            App.getVolleyQueue().add(notificationApi);
        } else {
            // The offline path closes the previous cursor before replacing it, matching the online
            // path.
            if (cur != null) {
                cur.close();
            }
            cur = App.getDb().getAllExtNotifications();
            if (cur.getCount() == 0) {
                zeroStateLayout.setVisibility(LinearLayout.VISIBLE);
                loadMoreListView.setVisibility(ListView.GONE);
            } else {
                zeroStateLayout.setVisibility(LinearLayout.GONE);
                notificationAdapter = new NotificationAdapter(getBaseContext(), cur);
                loadMoreListView.setAdapter(notificationAdapter);
                loadMoreListView.setVisibility(ListView.VISIBLE);
            }
        }

    }

    private void initializeActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home case falls through to default, so every menu item is reported as
                // handled.
                finish();
            default:
                return true;

        }

    }

    private void initializeClickListener() {
        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // moveToPosition repositions the same cursor the adapter reads, and it returns
                // false if the row is gone, in which case the click does nothing.
                if (cur != null && cur.moveToPosition(position)) {
                    String notificationTitle = cur.getString(cur.getColumnIndex("ex_title"));
                    String notificationMessage = cur.getString(cur.getColumnIndex("ex_message"));
                    String notificationCreatedAt = cur.getString(cur.getColumnIndex("ex_createdat"));
                    String notificationType = cur.getString(cur.getColumnIndex("ex_type"));
                    String deeplink = cur.getString(cur.getColumnIndex("ex_deeplink"));
                    String imageUrl = cur.getString(cur.getColumnIndex("ex_imageurl"));
                    // Any stored link other than the generic in-app notify link is handed to the
                    // system as a VIEW intent; a null link or the generic one opens the detail
                    // screen.
                    if (deeplink != null && !deeplink.equalsIgnoreCase("alnenix://app/notify")) {
                        Uri uri = Uri.parse(deeplink);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            // parse reads only the leading date part, so a value with trailing
                            // time text is cut back to yyyy-MM-dd; if parsing fails, the stored
                            // string is passed unchanged.
                            notificationCreatedAt = formatter.format(formatter.parse(notificationCreatedAt));
                        } catch (Exception e) {
                        }

                        intent.putExtra("notificationTitle", notificationTitle);
                        intent.putExtra("notificationMessage", notificationMessage);
                        intent.putExtra("notificationCreatedAt", notificationCreatedAt);
                        intent.putExtra("notificationType", notificationType);
                        startActivity(intent);
                    }

                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The last cursor the list used is released here, since no other close happens after the
        // final reload.
        if (cur != null) {
            cur.close();
        }
    }
}
