/*
 * Home screen fragment showing a trending health feed list with offer and upcoming-appointment
 * cards, refreshed by pull-to-refresh and once when the view is created. refreshHomeData fires two
 * or three network requests and sets API_COUNT to that number; each successful response calls
 * hideProgress, which counts down and stops the spinner at zero, while error handlers stop it at
 * once. Feed rows are always shown from the local database list, not from the parsed response.
 * Swiping a row left toggles a like and right toggles a bookmark: the model and icon change, the
 * database column is updated, the list reloads and the action is posted to the server.
 */
package com.weldenex.alnenix.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.HomeFeedListAdapter;
import com.weldenex.alnenix.api.OffersApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.UpcomingAppointmentApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.AppointmentModel;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.pojo.Offer;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.XmlPullFeedParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseHomeFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Passed to the feed parser as its fourth argument, so this screen's feed requests always
     * parse with false there.
     */
    private static final boolean FROM_HEALTHFEED_FRAGMENT = false;
    private final String TAG = "HomeFragment";
    public RecyclerView mRecyclerView;
    View view;
    private HomeFeedListAdapter adapter;
    /**
     * Feed list last loaded by updatelistview; it is overwritten with the database list right
     * after each parse.
     */
    private ArrayList<HealthFeedModel> feedList = null;
    private AppointmentModel upComingAppointment = null;
    private Offer offer = null;
    /**
     * List behind the adapter, reloaded from the database before each swipe so a swiped position
     * can be looked up in it.
     */
    private ArrayList<HealthFeedModel> mFeedList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Number of outstanding requests in the current refresh; assigned, not incremented, by
     * refreshHomeData, so a refresh always starts from a fresh count.
     */
    private int API_COUNT = 0;
    private Paint p = new Paint();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance and attached in initFeedRecylerView, so a
        // recreated view reuses it and its data.
        adapter = new HomeFeedListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        super.setView(view);


        return view;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.healthfeed_list);
        // Nested scrolling is turned off so the list scrolls along with its parent instead of on
        // its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        swipeRefreshLayout = view.findViewById(R.id.feed_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.alnenixColor);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Must run after swipeRefreshLayout is assigned, because it posts refreshHomeData, which
        // uses the refresh layout straight away.
        initFeedRecylerView();

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

    }

    /**
     * Swipe handler for feed rows: drag is off (no move flags) and left or right swipes are
     * allowed. The icon drawables are built lazily on first draw, since they need the activity's
     * resources.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        Drawable rightbackground;
        Drawable rightxMark;
        boolean rightinitiated;

        Drawable leftbackground;
        Drawable leftxMark;
        boolean leftinitiated;

        int rightxMarkMargin;
        int leftxMarkMargin;

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Rows cannot be reordered; returning false ignores any move.
            return false;
        }

        private void rightinit() {
            rightbackground = new ColorDrawable(Color.TRANSPARENT);
            rightxMark = ContextCompat.getDrawable(getActivity(), R.drawable.like);
            rightxMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
            rightinitiated = true;
        }

        private void leftinit() {
            leftbackground = new ColorDrawable(Color.TRANSPARENT);
            leftxMark = ContextCompat.getDrawable(getActivity(), R.drawable.bookmark);
            leftxMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
            leftinitiated = true;
        }


        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The load-more row gets 0, so it cannot be swiped and never reaches onSwiped, where
            // holders are cast to the normal row type.
            return (viewHolder instanceof HomeFeedListAdapter.LoadMoreStoriesViewHolder) ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Both actions treat this adapter position as an index into the database feed list, so
            // they rely on the adapter rows being in that list's order.
            int position = viewHolder.getAdapterPosition();

            if (direction == ItemTouchHelper.LEFT) {
                Log.d(TAG, "onSwiped: left : " + position);
                articleLike(position, viewHolder);

                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("health_feed", "swipe_like");
                Utils.pushCleverTapEvent(propertyMap, "home_screen", getActivity());
            } else if (direction == ItemTouchHelper.RIGHT) {
                Log.d(TAG, "onSwiped: right : " + position);
                articleBookmark(position, viewHolder);

                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("health_feed", "swipe_bookmark");
                Utils.pushCleverTapEvent(propertyMap, "home_screen", getActivity());
            }
        }


        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only draws during a swipe; other action states go straight to the default drawing
            // below.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();
                // A holder with no adapter position (for example, one being removed) gets no
                // background or icon and also skips the default drawing for this frame.
                if (viewHolder.getAdapterPosition() == -1) return;
                // dX > 0 means a swipe to the right, which bookmarks, so the bookmark icon is
                // drawn at the left edge; otherwise the like icon is drawn at the right edge.
                if (dX > 0) {
                    if (!leftinitiated) leftinit();
                    leftbackground.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                    leftbackground.draw(c);
                    int intrinsicWidth = leftxMark.getIntrinsicWidth();
                    int intrinsicHeight = leftxMark.getIntrinsicWidth();
                    int xMarkLeft = itemView.getLeft() + leftxMarkMargin;
                    int xMarkRight = itemView.getLeft() + leftxMarkMargin + intrinsicWidth;
                    // Centres the icon vertically, e.g. a row from top 100 to bottom 300 with a 48
                    // px icon gives top 100 + (200 - 48) / 2 = 176 and bottom 224.
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    leftxMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                    leftxMark.draw(c);
                } else {
                    if (!rightinitiated) rightinit();
                    // dX is negative here, so the background spans from right + dX to the right
                    // edge, the strip uncovered by the moving row.
                    rightbackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    rightbackground.draw(c);
                    int intrinsicWidth = rightxMark.getIntrinsicWidth();
                    int intrinsicHeight = rightxMark.getIntrinsicWidth();
                    // Keeps the icon a margin in from the right edge, e.g. right 1080, margin 16,
                    // width 48 gives left 1016 and right 1064.
                    int xMarkLeft = itemView.getRight() - rightxMarkMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - rightxMarkMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    rightxMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                    rightxMark.draw(c);
                }
            }
            // The default drawing moves the row by dX, so the background and icon painted above
            // show in the gap it leaves.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    };

    /**
     * Toggles the current user's like on the swiped article. A logged-in swipe updates the count,
     * icon, database and server; a logged-out swipe only shows a toast and redraws the list.
     */
    private void articleLike(int position, RecyclerView.ViewHolder viewHolder) {
        String feedCount;
        Log.d(TAG, "swipe articleLike: ");
        mFeedList = App.getDb().getTrendingHealthFeedListHome();

        // The cast holds for swipeable rows, since getSwipeDirs keeps the load-more holder from
        // being swiped.
        HomeFeedListAdapter.ViewHolder viewHolder1 = (HomeFeedListAdapter.ViewHolder) viewHolder;
        HealthFeedModel data = mFeedList.get(position);
        if (App.getCurrentUser() != null) {
            Tune.getInstance().measureEvent(
                    new TuneEvent("article_like_swipe").withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge())
                            .withAttribute5(App.getCurrentUser().getAreaName()));

            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put("health_feed", "article_liked");

            // A feed_mylike of "1" means already liked; any other value, including null, counts as
            // not liked and takes the like branch.
            if (data.getFeed_mylike() != null && data.getFeed_mylike().equalsIgnoreCase("1")) {

                if (data.getFeed_like() != null) {
                    // Like counts are stored as strings, e.g. "5" becomes "4"; a non-numeric count
                    // would throw NumberFormatException here.
                    feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) - 1);
                    data.setFeed_like(feedCount);
                }
                viewHolder1.articleLikeIv.setImageResource(R.drawable.like);
                // null, not "0", marks not-liked, matching the check above.
                data.setFeed_mylike(null);
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", data.getFeed_id());
                params.put("action", "like");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                // Only the unlike request carries decrease=true; the like request in the other
                // branch leaves it out.
                params.put("decrease", "true");

                // Writes 0 to the database column and reloads the adapter, whose refresh also
                // brings the swiped-away row back into view.
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 0);
                postAction(new JSONObject(params), "Article un-liked", propertyMap);
            } else {
                data.setFeed_mylike("1");

                if (data.getFeed_like() != null) {
                    feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) + 1);
                    data.setFeed_like(feedCount);
                } else {
                    // A missing count starts at "1" for the first like.
                    data.setFeed_like("1");
                }
                viewHolder1.articleLikeIv.setImageResource(R.drawable.liked);
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", data.getFeed_id());
                params.put("action", "like");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());

                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                postAction(new JSONObject(params), "Article liked", propertyMap);
            }
        } else {
            Tune.getInstance().measureEvent(
                    new TuneEvent("article_like_swipe")
                            .withAttribute2(Utils.getDeviceId(getActivity())));
            Toast.makeText(getActivity(), "Please login to like article.", Toast.LENGTH_SHORT).show();
            // Redraws all rows so the swiped row returns to its place, since nothing was removed
            // from the data.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the analytics event first, then queues a POST of the action JSON. Local state has
     * already changed, and nothing here undoes it if the request fails.
     */
    private void postAction(JSONObject jsonObject, final String message, HashMap<String, Object> propertyMap) {
        Log.d(TAG, "postAction: ");
        Utils.pushCleverTapEvent(propertyMap, "home_screen", getActivity());
        PostApi api = new PostApi(Request.Method.POST, Constants.healthFeedSaveAction, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a status key shows no toast at all; a status
                            // other than success shows the generic error.
                            if (response.has("status")) {
                                if (response.optString("status").equalsIgnoreCase("success")) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Some error occured",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors are ignored, so the local like or bookmark stays as set.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        App.getVolleyQueue().add(api);
    }

    /**
     * Bookmark counterpart of articleLike, using feed_bookmark and the feed_mybookmark column;
     * there is no count to adjust, and both server posts pass an empty analytics property map.
     */
    private void articleBookmark(int position, RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "swipe: bookmark");
        mFeedList = App.getDb().getTrendingHealthFeedListHome();
        HealthFeedModel data = mFeedList.get(position);

        HomeFeedListAdapter.ViewHolder viewHolder1 = (HomeFeedListAdapter.ViewHolder) viewHolder;

        if (App.getCurrentUser() != null) {
            Tune.getInstance().measureEvent(
                    new TuneEvent("article_bookmark_swipe").withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge())
                            .withAttribute5(App.getCurrentUser().getAreaName()));

            // "1" means bookmarked; null or any other value takes the bookmark branch.
            if (data.getFeed_bookmark() != null && data.getFeed_bookmark().equalsIgnoreCase("1")) {
                Log.d(TAG, "onClick: unbookmark");
                data.setFeed_bookmark(null);
                viewHolder1.articleBookmarkIv.setImageResource(R.drawable.bookmark);
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", data.getFeed_id());
                params.put("action", "bookmark");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                params.put("decrease", "true");
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 0);
                postAction(new JSONObject(params), "Article is un-bookmarked", new HashMap<String, Object>());
            } else {

                Log.d(TAG, "onClick: bookmark");
                viewHolder1.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
                data.setFeed_bookmark("1");
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", data.getFeed_id());
                params.put("action", "bookmark");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 1);
                postAction(new JSONObject(params), "Article saved for later read", new HashMap<String, Object>());
            }
        } else {
            Tune.getInstance().measureEvent(
                    new TuneEvent("article_bookmark_swipe")
                            .withAttribute2(Utils.getDeviceId(getActivity())));
            Toast.makeText(getActivity(), "Please login to bookmark", Toast.LENGTH_SHORT).show();
            // Redraws the list so the swiped row slides back for a logged-out user.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes count (0 or 1) into the given column of the article with this id, then reloads the
     * whole home feed list into the adapter.
     */
    public void postlocalLikeNBookmark(String id, String column_name, int count) {
        App.getDb().updateHealthFeed(id, column_name, count);
        setData(App.getDb().getTrendingHealthFeedListHome());
    }

    /**
     * Replaces mFeedList with the given list and rebinds every row.
     */
    public void setData(ArrayList<HealthFeedModel> pFeedList) {
        mFeedList = pFeedList;
        adapter.setData(mFeedList);
        adapter.notifyDataSetChanged();
    }

    private void initFeedRecylerView() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);


        // Posting to the refresh layout runs the first refresh on the UI thread after the current
        // layout pass, once the view is attached, so the spinner set in refreshHomeData can show.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshHomeData();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public void onRefresh() {
        // Called by the pull-to-refresh gesture.
        refreshHomeData();
    }

    public void refreshHomeData() {
        // The spinner is turned off by hideProgress once API_COUNT reaches zero, or by any
        // request's error handler.
        swipeRefreshLayout.setRefreshing(true);
        if (App.getCurrentUser() != null) {
            // Three successful replies are needed to stop the spinner here: offers, feed page 1
            // and the upcoming appointment.
            API_COUNT = 3;
            fetchOffer();
            fetchFeed(1);
            fetchUpcomingAppointment();
        } else {
            // Without a user there is no appointment request, so the card is hidden and only two
            // replies are counted.
            upcomingCard.setVisibility(View.GONE);
            API_COUNT = 2;
            fetchFeed(1);
            fetchOffer();
        }


    }

    /**
     * Requests one page of the trending feed as text; this class always asks for page 1.
     */
    private void fetchFeed(final int page) {

        final String URL = Utils.getTrendingFeedUrl(page);
        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Counts the reply before parsing, so a parse failure still lets the spinner stop.
                hideProgress();
                try {
                    XmlPullFeedParser xmlParser = new XmlPullFeedParser(true, "table_health_feed", true, FROM_HEALTHFEED_FRAGMENT, page);
                    // If parsing throws, the list is not reloaded and keeps its earlier rows.
                    feedList = xmlParser.parse(response);
                    updatelistview();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // On a network error the list is still filled from the database, so earlier stored
                // rows stay visible.
                updatelistview();
            }
        });
        App.getVolleyQueue().add(request);

    }

    /**
     * Only called when App.getCurrentUser() is non-null, since both ids are read from it unchecked.
     */
    private void fetchUpcomingAppointment() {

        // The request JSON is URL-encoded and appended to this path rather than sent as a body.
        String url = "https://api.homecare.example/patientapp/" + Constants.API_GET_UPCOMING_APPOINTMENT;
        try {

            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            // start 0 and end 1 are sent with the user's ids in the request JSON.
            o.put("start", 0);
            o.put("end", 1);

            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;

        } catch (Exception e) {
            // If building or encoding the JSON fails, the request is still sent to the bare path.
            e.printStackTrace();
        }

        UpcomingAppointmentApi api = new UpcomingAppointmentApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                // The response body is not read here; the card is filled from the upcoming
                // appointment stored in the database, or hidden when there is none.
                upComingAppointment = App.getDb().getUpcomingAppointmentForHome();
                if (upComingAppointment != null) {
                    setUpcomingAppointmentCard(upComingAppointment);
                } else {
                    upcomingCard.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, url);
        App.getVolleyQueue().add(api);

    }

    /**
     * Fetches offers, parses each one into an Offer and shows the offer card when at least one was
     * parsed, else hides it.
     */
    private void fetchOffer() {
        OffersApi api = new OffersApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "hideProgress: " + response);
                hideProgress();
                List<Offer> offers = new ArrayList<Offer>();
                String status = "";
                try {
                    // A missing status leaves "" and falls through to parsing the offers array.
                    status = response.getString("status");
                } catch (Exception e) {
                }
                try {
                    // A status of "500" hides the card; no offers are added, so the check below
                    // hides it again.
                    if (status.equalsIgnoreCase("500")) {
                        offerCard.setVisibility(View.GONE);
                    } else {
                        JSONArray array = response.getJSONArray("offers");
                        for (int i = 0; i < array.length(); i++) {
                            // The offer field ends up holding the last offer parsed.
                            offer = new Offer();
                            JSONObject jsonobject = array.getJSONObject(i);
                            // A missing _id or template object throws and ends the loop, keeping
                            // only the offers added before it.
                            JSONObject idObject = jsonobject.getJSONObject("_id");
                            //Retrieve the id string
                            offer.setOffer_id(idObject.optString("$id"));
                            offer.setOffer_type(jsonobject.optString("type"));
                            offer.setOffer_coupon(jsonobject.optString("coupon"));
                            offer.setOffer_startdate(jsonobject.optString("start_date"));
                            offer.setOffer_enddate(jsonobject.optString("end_date"));
                            offer.setOffer_img(jsonobject.optString("image_url"));
                            offer.setService_id(jsonobject.optString("service_id"));
                            JSONObject templateObj = jsonobject.getJSONObject("template");
                            offer.setOffer_title(templateObj.optString("title"));
                            offer.setOffer_message(templateObj.optString("message"));
                            offer.setOffer_btn_text(templateObj.optString("button_text"));
                            String offer_deeplink = jsonobject.optString("deep_link");
                            String finaldeeplink = "";
                            // Links of one character or less after trimming are stored as "".
                            if (null != offer_deeplink && 1 < offer_deeplink.trim().length()) {
                                if (offer_deeplink.startsWith("http://www.homecare.example/")) {
                                    // A link on the web host is rewritten to the app's own scheme,
                                    // keeping its path, so it opens inside the app.
                                    finaldeeplink = offer_deeplink.replace("http://www.homecare.example", "alnenix://app");
                                } else {
                                    finaldeeplink = offer_deeplink;
                                }
                            }
                            offer.setOffer_deeplink(finaldeeplink);
                            offers.add(offer);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!offers.isEmpty()) {
                    setOfferCard(offers);
                } else {
                    offerCard.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        App.getVolleyQueue().add(api);
    }

    /**
     * Called by each successful reply; e.g. with API_COUNT 3, the third call brings it to 0 and
     * stops the spinner.
     */
    private void hideProgress() {
        Log.d(TAG, "hideProgress: " + API_COUNT);
        API_COUNT--;
        // <= 0 rather than == 0, so counts left below zero still stop the spinner.
        if (API_COUNT <= 0) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void updatelistview() {

        // Always shows the database list, which is why the parsed result assigned in fetchFeed is
        // replaced here.
        feedList = App.getDb().getTrendingHealthFeedListHome();
        adapter.setData(feedList);
        adapter.notifyDataSetChanged();

    }
}
