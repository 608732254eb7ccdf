/*
 * Shows the current user's service tickets from the local table_ticket table and refreshes that
 * table from a paged POST API. onResume asks for the first page. Each reply's tickets are written
 * to the table, and registerLoader then re-queries every stored row and swaps the result into the
 * adapter. When a scroll comes to rest, load-more is armed; each load-more raises start_index by
 * 10 and asks for the next page. start_index goes back down by 10 when a load-more gets a
 * status/message reply or fails. Tapping a row sends its request_id to the host activity through
 * FragmentTicketCallback.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.adapter.TicketCursorAdapter;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentTicketCallback;
import com.weldenex.alnenix.utils.LoadMoreListView;
import com.weldenex.alnenix.utils.SQLiteCursorLoader;
import com.weldenex.alnenix.widget.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListFragment extends Fragment {
    private static final String TAG = "TicketListFragment";

    /**
     * Cursor-backed adapter that starts with no cursor and gets a new one each time TicketLoader
     * finishes.
     */
    private TicketCursorAdapter mTicketAdapter;


    private TextView noText;
    /**
     * Offset of the last page asked for by load-more, sent as "start". A refresh (swipeUp) sends 0
     * but leaves this field unchanged.
     */
    private int start_index = 0;
    /**
     * These are compared with the int argument of getMyTickets, so they are unboxed there: 1 means
     * refresh from offset 0, and 0 means next page.
     */
    private final Integer swipeUp = 1;
    private final Integer swipeDown = 0;
    /**
     * Sent unchanged as "end" with every request, so the second load-more sends start=20 and
     * end=10.
     */
    private int limit_index = 10;
    LoadMoreListView loadMoreListView;
    /**
     * Set to true when a scroll arms load-more, and nothing in this class sets it back to false.
     * getMyTickets also reads it to decide whether to show its dialog.
     */
    private boolean isLoading;
    private int currentScrollState;
    private ProgressDialog progressDialog;
    /**
     * Last values reported by onScroll, read by isScrollCompleted when the scroll state changes.
     */
    public int currentFirstVisibleItem;
    public int currentVisibleItemCount;

    private FragmentTicketCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The cast fails when the host does not implement FragmentTicketCallback. The
            // exception is only logged, so callback stays null.
            callback= (FragmentTicketCallback) context;
        }catch (Exception e){
            Log.e(TAG,"activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Tags the screen for UXCam. The next line needs the host activity to be a RequestHistory,
        // otherwise the cast throws ClassCastException.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_service_requested));
        ((RequestHistory)getActivity()).setToolbarTitle("Service Requested");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_subscription_appointment, container, false);

        loadMoreListView = (LoadMoreListView) mRootView.findViewById(R.id.loadMoreListView);
        noText = (TextView) mRootView.findViewById(R.id.noTextValue);
        // No cursor yet; the list stays empty until the loader delivers one.
        mTicketAdapter = new TicketCursorAdapter(getActivity(), null, 0);
        loadMoreListView.setAdapter(mTicketAdapter);


        // Tracks scroll position and state so that load-more is armed only after the list has
        // settled with at least one visible item.
        loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }

            private void isScrollCompleted() {
                // A finished scroll arms the load-more listener once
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // For a cursor adapter the item is the cursor moved to row i, so the request_id
                // column read here belongs to the tapped row.
                Cursor item = (Cursor) adapterView.getItemAtPosition(i);
                callback.passData(item.getString(item.getColumnIndex("request_id")));
            }
        });
        return mRootView;
    }


    /**
     * Example: from 0, the first call raises start_index to 10 and requests start=10, end=10.
     */
    private void loadMore() {
        start_index = start_index + 10;
        getMyTickets(swipeDown);

    }
    private void registerLoader() {
        // restartLoader throws away any loader with id 100 and builds a new one, so the query runs
        // again against the rows just written instead of returning the previous cursor.
        getLoaderManager().restartLoader(100, null, new TicketLoader());
    }

    class TicketLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads every stored ticket, not only the page just fetched, so rows from earlier
            // pages remain in the list.
            String query = "SELECT * FROM table_ticket ORDER BY created DESC";
            return new SQLiteCursorLoader(getActivity(), App.getDb(), query, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mTicketAdapter.swapCursor(data);
            // An empty table hides the list and shows the "No Ticket Request" text; any rows
            // switch the views back.
            if (data.getCount() == 0) {
                noText.setVisibility(View.VISIBLE);
                noText.setText("No Ticket Request");
                loadMoreListView.setVisibility(View.GONE);
            } else {
                noText.setVisibility(View.GONE);
                loadMoreListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader's data is reset.
            mTicketAdapter.swapCursor(null);
        }

    }
    private void getMyTickets(final int up_or_down){
        try {
            // Closes any earlier dialog first, so repeated calls do not stack dialogs.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity());
            // The dialog is shown only while isLoading is false, which means before any scroll has
            // armed load-more.
            if (!isLoading) {
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // A refresh always asks for offset 0; a load-more uses the offset loadMore just set,
            // for example 10.
            int temp_start_index = start_index;

            if (up_or_down == swipeUp) {
                temp_start_index = 0;
            }

            final HashMap<String, String> params = new HashMap<>();
            String url = "https://api.example/patientapp/lead/tickets?version=6";


            try {
                // With no current user, patientId and appKey are left out and only deviceId, start
                // and end are sent.
                if (App.getCurrentUser() != null) {
                    params.put("patientId", App.getCurrentUser().getPatientid());
                    params.put("appKey", App.getCurrentUser().getAppkey());
                }
                params.put("deviceId", App.deviceId);
                params.put("start", "" + temp_start_index);
                params.put("end", "" + limit_index);
                Log.d("URL", url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The params map becomes the JSON body of a POST, and the callbacks below run when
            // Volley delivers the result.
            PostApi api = new PostApi(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {

                    // Ends the list's load-more state whatever the reply contains.
                    loadMoreListView.onLoadMoreComplete();
                    String response_status = null;
                    String response_message = null;

                    // getString throws when a key is missing, and the exception is swallowed. A
                    // body without both "status" and "message" therefore takes the ticket-parsing
                    // branch.
                    try {
                        response_status = result.getString("status");
                        response_message = result.getString("message");
                    } catch (Exception e) {

                    }

                    if (response_message != null && response_status != null) {
                        try {
                            // In this branch the reply carries no tickets, so a load-more winds
                            // start_index back by 10, for example from 20 to 10.
                            if (up_or_down == swipeDown) {
                                start_index = start_index - 10;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            return;
                        }
                    } else {
                        JSONArray tickets = null;
                        ContentValues appCon;
                        try {
                            // A missing "tickets" array leaves tickets null, and an empty list is
                            // then passed to insertMyTickets.
                            tickets = result.getJSONArray("tickets");
                        } catch (Exception e) {

                        }
                        try {
                            ArrayList<ContentValues> cons = new ArrayList<>();
                            JSONObject ticketObj;
                            if (tickets != null) {
                                for (int i = 0; i < tickets.length(); i++) {
                                    ticketObj = tickets.getJSONObject(i);
                                    appCon = new ContentValues();

                                    // optString returns an empty string for absent keys, so every
                                    // column gets a string value even when the server omits a
                                    // field.
                                    appCon.put("request_id", ticketObj.optString("id"));

                                    appCon.put("patient_name", ticketObj.optString("name"));
                                    appCon.put("age", ticketObj.optString("age"));
                                    appCon.put("gender", ticketObj.optString("gender"));
                                    appCon.put("service", ticketObj.optString("service"));
                                    appCon.put("cost", ticketObj.optString("cost"));
                                    appCon.put("equipment_comment", ticketObj.optString("comment"));
                                    appCon.put("created", ticketObj.optString("createdOn"));
                                    appCon.put("date", ticketObj.optString("preferredDate"));
                                    appCon.put("time", ticketObj.optString("preferredTime"));
                                    appCon.put("ticket_status", ticketObj.optString("ticket_status"));
                                    appCon.put("email", ticketObj.optString("email"));
                                    appCon.put("phone", ticketObj.optString("mobile_number"));
                                    appCon.put("service_id", ticketObj.optString("serviceIds"));
                                    appCon.put("sub_status", ticketObj.optString("sub_status"));
                                    cons.add(appCon);
                                }

                            }
                            // Passes SQLiteDatabase.CONFLICT_REPLACE, the SQLite policy that
                            // replaces a conflicting row instead of failing the insert.
                            App.getDb().insertMyTickets(cons, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            return;
                        }
                    }
                    try {
                        // Both successful branches end here: reload the list from the table, then
                        // close the dialog.
                        registerLoader();
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error start_index is rolled back, so a failed loadMore page
                    // is requested again on the next scroll.
                    if (up_or_down == swipeDown) {
                        start_index = start_index - 10;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Log.e(TAG, "Volley Error : " + volleyError);
                }
            });
            // The request runs asynchronously; getMyTickets returns before either callback fires.
            App.getVolleyQueue().add(api);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the first page from offset 0, including when returning from
        // another screen.
        getMyTickets(swipeUp);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog so it does not stay on screen while the fragment is paused.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
