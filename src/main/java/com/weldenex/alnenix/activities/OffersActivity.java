/*
 * Lists offers kept in the local database and refreshes them from the server. onCreate shows the
 * stored offers at once if there are any, then always requests the current list. A successful
 * reply saves each offer as a row, re-queries the table after every insert and rebuilds the
 * adapter over the new cursor. Pull-to-refresh starts the same request but is enabled only while
 * the list is scrolled to its very top. Tapping a row reads it through the shared cursor field and
 * opens either the offer's deep link or the callback screen with the offer's details.
 */
package com.weldenex.alnenix.activities;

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

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.OfferAdapter;
import com.weldenex.alnenix.analytics.Analytics;
import com.weldenex.alnenix.api.OffersApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersActivity extends AlnenixActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private LoadMoreListView loadMoreListView;
    private LinearLayout zeroStateLayout;
    /**
     * Cursor behind the adapter and the click handler; replaced after each insert in loadOffers,
     * with the previous one closed, and closed in onDestroy.
     */
    private Cursor cur;
    private OfferAdapter offerAdapter;
    /**
     * Reset and refilled from the offer's template on each item click, then passed on as extras.
     */
    String offerTitle, offerMessage, button_text;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final String TAG = "OffersActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_screen);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_offers));
        initiateView();
        initializeActionBar();
        cur = App.getDb().getAllOffers();
        // Both branches request fresh offers. They differ only in the analytics segment and in
        // whether stored rows are shown while the request runs.
        if (cur != null && cur.getCount() > 0) {
            Analytics.TuneAddressSegment("offer_list",OffersActivity.this);
            offerAdapter = new OfferAdapter(getBaseContext(), cur);
            loadMoreListView.setAdapter(offerAdapter);
            loadOffers();
        } else {
            Analytics.TuneAddressSegment(" offerlist_invalid",OffersActivity.this);
            loadOffers();
        }
        initializeListScrollListener();
        initializeClickListener();
    }

    private void initiateView() {
        toolbar = findViewById(R.id.tool_bar);
        zeroStateLayout = findViewById(R.id.zerostateview);
        loadMoreListView = findViewById(R.id.list_view);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
    }

    @Override
    public void onRefresh() {
        // The indicator is cleared again in both the success and the error callback.
        swipeRefreshLayout.setRefreshing(true);
        loadOffers();
    }

    private void initializeListScrollListener() {
        loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is enabled only when row 0 is first and its top sits exactly at 0.
                // Scrolled by 5 px, getTop() is -5, so the swipe scrolls the list instead of
                // refreshing.
                boolean enable = false;
                // While the list has no child views, refresh stays disabled.
                if (loadMoreListView != null && loadMoreListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = loadMoreListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = loadMoreListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        // Registered here, after the scroll listener, so a pull can only start a load once both
        // are in place.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void loadOffers() {
        Analytics.TuneAddressSegment("offer_loaded",OffersActivity.this);
        OffersApi offersApi = new OffersApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                swipeRefreshLayout.setRefreshing(false);
                Log.e("", "onResponse Notification API in activity" + response);
                // Called on every successful reply, before the status is read or the offers are
                // parsed.
                App.getDb().deleteOffer();
                // A reply without a readable status keeps the empty string and takes the else
                // branch.
                String status = "";
                try {
                    status = response.getString("status");
                } catch (Exception e) {
                }
                try {
                    // getString also returns a numeric status as text, so both 500 and "500"
                    // match.
                    if (status.equalsIgnoreCase("500")) {
                        Log.i("", "in if ");
                        zeroStateLayout.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        Log.i("", "in else ");
                        zeroStateLayout.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        // A reply without an "offers" array throws here; the catch then shows the
                        // empty state while the list stays visible.
                        JSONArray array = response.getJSONArray("offers");
                        for (int i = 0; i < array.length(); i++) {
                            // A new one-element list per offer, so each insert writes a single
                            // row.
                            ArrayList<ContentValues> cons = new ArrayList<ContentValues>();
                            ContentValues appCon = new ContentValues();

                            JSONObject jsonobject = array.getJSONObject(i);
                            // "_id" and "template" are required: if either is missing,
                            // getJSONObject or getString throws, which ends the loop. Rows already
                            // inserted stay, and the empty state is shown.
                            JSONObject idObject = jsonobject.getJSONObject("_id");
                            // The optString fallbacks are stored whenever the key is absent from
                            // the offer.
                            String offer_id = idObject.optString("$id","1");
                            String offer_type = jsonobject.optString("type", "app");
                            String offer_coupon = jsonobject.optString("coupon", "ABCD");
                            String offer_start_date = jsonobject.optString("start_date", "20-11-2014");
                            String offer_end_date = jsonobject.optString("end_date", "20-11-2015");
                            String offer_deeplink = jsonobject.optString("deep_link", "alnenix://app/callback");
                            String offer_imageURL = jsonobject.optString("image_url", "www.google.com/dummy.png");
                            String template = jsonobject.getString("template");
                            String service_id = jsonobject.optString("service_id", "0");
                            // Default link; the click handler treats this value as opening the
                            // callback screen instead of a link.
                            String finaldeeplink = "alnenix://app/callback";
                            // A link is stored only if its trimmed length is over one character.
                            // Otherwise the callback link is stored, as for an offer without one.
                            if (offer_deeplink != null && offer_deeplink.trim().length() > 1) {
                                // web links to the site are rewritten to the app's own scheme
                                if (offer_deeplink.startsWith("http://www.homecare.example/")) {
                                    finaldeeplink = offer_deeplink.replace("http://www.homecare.example", "alnenix://app");
                                } else {
                                    finaldeeplink = offer_deeplink;
                                }

                            }
                            appCon.put("offer_id", offer_id);
                            appCon.put("offer_type", offer_type);
                            appCon.put("offer_coupon", offer_coupon);
                            appCon.put("offer_startdate", offer_start_date);
                            appCon.put("offer_enddate", offer_end_date);
                            appCon.put("offer_deeplink", finaldeeplink);
                            appCon.put("offer_imageurl", offer_imageURL);
                            appCon.put("offer_template", template);
                            appCon.put("offer_serviceid", service_id);
                            cons.add(appCon);
                            // A row that conflicts with an existing one replaces it instead of
                            // failing the insert.
                            App.getDb().insertOffers(cons, SQLiteDatabase.CONFLICT_REPLACE);
                            Cursor oldCur = cur;
                            // The table is re-queried after every insert, so the list grows one
                            // row at a time and gets a fresh adapter each time.
                            cur = App.getDb().getAllOffers();
                            if (cur.getCount() == 0) {
                                zeroStateLayout.setVisibility(View.VISIBLE);
                                loadMoreListView.setVisibility(View.GONE);
                            } else {
                                offerAdapter = new OfferAdapter(getBaseContext(), cur);
                                loadMoreListView.setAdapter(offerAdapter);
                                offerAdapter.notifyDataSetChanged();
                            }
                            // The old cursor is closed only after the new one is in place, and
                            // only if the query returned a different object.
                            if (oldCur != null && oldCur != cur) {
                                oldCur.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("", "e " + e);
                    zeroStateLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                try {

                    // Both branches show the empty state; a no-connection error is also logged.
                    if (error instanceof NoConnectionError) {
                        zeroStateLayout.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                        Log.wtf("Health Diagnostic No Internet Connection error", error);
                    } else {
                        zeroStateLayout.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "Exception Patients API: " + e);
                    zeroStateLayout.setVisibility(View.VISIBLE);
                    loadMoreListView.setVisibility(View.GONE);
                }
            }
        });
        App.getVolleyQueue().add(offersApi);
    }

    private void initializeActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Offers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen directly. True is returned for every item.
                finish();
                break;
        }
        return true;
    }

    private void initializeClickListener() {
        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("offers_value", "true");
                Utils.pushCleverTapEvent(propertyMap, "home_screen", getBaseContext());
                Analytics.TuneAddressSegment("offer_selected",OffersActivity.this);
                // Rows map to cursor positions. If the position cannot be reached, only the
                // analytics calls above run.
                if (cur != null && cur.moveToPosition(position)) {
                    String offerendDate = cur.getString(cur.getColumnIndex("offer_enddate"));
                    String offerType = cur.getString(cur.getColumnIndex("offer_type"));
                    String deeplink = cur.getString(cur.getColumnIndex("offer_deeplink"));
                    String imglink = cur.getString(cur.getColumnIndex("offer_imageurl"));
                    String templateraw = cur.getString(cur.getColumnIndex("offer_template"));
                    String serviceId = cur.getString(cur.getColumnIndex("offer_serviceid"));
                    // Any of the title, message and button text not read from the template stays
                    // null.
                    offerTitle = null;
                    offerMessage = null;
                    button_text = null;
                    // getString throws on the first missing key, so any later keys stay null. For
                    // example, a template without "message" yields a title but a null message and
                    // button text.
                    try {
                        JSONObject tempobj = new JSONObject(templateraw);
                        offerTitle = tempobj.getString("title");
                        offerMessage = tempobj.getString("message");
                        button_text = tempobj.getString("button_text");
                    } catch (Exception e) {

                    }
                    // A null link, or the callback link in any letter case, opens the callback
                    // screen. Any other link is opened as a view intent that starts a new task and
                    // clears the current one.
                    if (deeplink != null && !deeplink.equalsIgnoreCase("alnenix://app/callback")) {
                        Uri uri = Uri.parse(deeplink);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Analytics.TuneAddressSegment("offer_selected",OffersActivity.this);
                        // These extra keys are the ones OfferCallBackActivity reads in onCreate.
                        Intent intent = new Intent(OffersActivity.this, OfferCallBackActivity.class);
                        intent.putExtra("offerTitle", offerTitle);
                        intent.putExtra("offerMessage", offerMessage);
                        intent.putExtra("offerImage", imglink);
                        intent.putExtra("offerEndDate", offerendDate);
                        intent.putExtra("offerType", offerType);
                        intent.putExtra("buttonText", button_text);
                        intent.putExtra("serviceId",serviceId);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever cursor is current when the screen goes away.
        if (cur != null) {
            cur.close();
        }
    }
}
