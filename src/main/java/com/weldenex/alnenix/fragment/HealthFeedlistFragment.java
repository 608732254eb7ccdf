/*
 * Shows a paged health feed in a RecyclerView with pull-to-refresh, infinite scrolling and swipe
 * gestures that like or bookmark an article. onCreateView wires the list and then initFeed loads
 * page 2 through fetchFeed, whose XmlPullFeedParser result replaces feedList, the list the adapter
 * also renders. Scrolling near the end appends a null placeholder row and calls loadMoreData with
 * PAGE, which fetchFeed resets to 3. A left swipe runs articleLike and a right swipe runs
 * bookmarkArticle; each updates the row model, icon and local database through
 * postlocalLikeNBookmark before postAction sends the change to the server.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.TrendingFeedListAdapter;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.XmlPullFeedParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered as its own SwipeRefreshLayout listener, so a pull-down calls onRefresh and reloads
 * from page 2.
 */
public class HealthFeedlistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HealthFeedlistFragment";
    private static final boolean FROM_HEALTHFEED_FRAGMENT = false;
    public RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first successful fetch; null entries inside it are placeholder rows (loading
     * or end of feed), not articles.
     */
    private ArrayList<HealthFeedModel> feedList = null;
    /**
     * Next page number for load-more; 3 because fetchFeed always loads page 2 first.
     */
    private int PAGE = 3;
    private TrendingFeedListAdapter adapter;
    private Paint p = new Paint();
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter is built here rather than in onCreateView, so it outlives view recreation
        // and is reattached to each new RecyclerView.
        adapter = new TrendingFeedListAdapter(getActivity());
        UXCam.tagScreenName(getString(R.string.uxcam_screen_health_feed));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_healthfeed_list2, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.feedlist);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feed_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.alnenixColor);
        swipeRefreshLayout.setOnRefreshListener(this);
        // initFeed must run before the scroll listener is added, because it sets the layout
        // manager and adapter on the RecyclerView.
        initFeed();

        adapter.addOnScrollListener(mRecyclerView);
        adapter.setOnLoadMoreListener(new TrendingFeedListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored until the first fetch has produced a list, since there is nothing to
                // append to.
                if (feedList != null) {
                    feedList.add(null);
                    adapter.notifyItemInserted(feedList.size() - 1);
                    // Passes the current value and then increments, e.g. after a refresh the first
                    // load-more requests page 3 and leaves PAGE at 4.
                    loadMoreData(PAGE++);
                }
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        return view;
    }


    /**
     * Allows swiping in both horizontal directions and no dragging; onMove returns false so rows
     * never reorder.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        private Drawable leftxMark, leftbackground;
        private boolean leftinitiated;
        private int leftxMarkMargin;

        private Drawable rightxMark, rightbackground;
        private boolean rightinitiated;
        private int rightxMarkMargin;

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // Placeholder rows are null, so returning 0 makes them unswipeable; the bounds check
            // covers positions of -1 while a row is being removed.
            if (feedList != null && position >= 0 && position < feedList.size() && feedList.get(position) == null) {
                return 0;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        // Created lazily on the first swipe in each direction because it needs the attached
        // activity for resources.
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

        // The row model is changed and the list rebound inside articleLike or bookmarkArticle,
        // which also returns the swiped row to its place.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();

            // A left swipe likes and a right swipe bookmarks, matching the icons onChildDraw shows
            // on the side the row slides away from.
            if (direction == ItemTouchHelper.LEFT) {
                Log.d(TAG, "onSwiped: left : "+position);
                articleLike(position, viewHolder);
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("health_feed", "swipe_like");
                Utils.pushCleverTapEvent(propertyMap, "user_activity",getActivity());
            }

            else if(direction == ItemTouchHelper.RIGHT) {
                Log.d(TAG, "onSwiped: right : "+position);
                bookmarkArticle(position, viewHolder);
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("health_feed", "swipe_like");
                Utils.pushCleverTapEvent(propertyMap, "user_activity",getActivity());
            }
        }


        // While a swipe is in progress, draws a transparent background and an icon in the space
        // the row uncovers, then lets super translate the row itself.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                 View itemView = viewHolder.itemView;

                // Positive dX means the row moves right, uncovering its left edge, where the
                // bookmark icon is drawn.
                if(dX > 0){
                    if (!leftinitiated) {
                        leftinit();

                    }
                    leftbackground.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                    leftbackground.draw(c);

                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = leftxMark.getIntrinsicWidth();
                    int intrinsicHeight = leftxMark.getIntrinsicWidth();

                    int xMarkLeft = itemView.getLeft() + leftxMarkMargin;
                    int xMarkRight = itemView.getLeft() + leftxMarkMargin + intrinsicWidth;
                    // Centres the icon vertically, e.g. a 200 px row with a 48 px icon gets a top
                    // offset of (200 - 48) / 2 = 76.
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    leftxMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                    leftxMark.draw(c);
                }

                else {
                    if (!rightinitiated) {
                        rightinit();
                    }
                    // Negative dX moves the row left, so right + dX is the left edge of the
                    // uncovered strip on the right.
                    rightbackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    rightbackground.draw(c);

                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = rightxMark.getIntrinsicWidth();
                    int intrinsicHeight = rightxMark.getIntrinsicWidth();

                    // The icon sits rightxMarkMargin in from the row's right edge.
                    int xMarkLeft = itemView.getRight() - rightxMarkMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - rightxMarkMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    rightxMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                    rightxMark.draw(c);
                }
            }
            // Runs on every frame, swipe or not, so the row's translation is still applied.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    };

    /**
     * Toggles the bookmark on the swiped row: a value of "1" means bookmarked, while null or "0"
     * means not bookmarked.
     */
    private void bookmarkArticle(int position, RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "swipe: bookmark");
        HealthFeedModel data = feedList.get(position);
        TrendingFeedListAdapter.ViewHolder feedViewHolder = (TrendingFeedListAdapter.ViewHolder) viewHolder;
        // Only a logged-in user can bookmark; the guest path shows a toast and rebinds the list.
        if (App.getCurrentUser() != null) {

            /**
             * Tune event
             */
            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_swipe").withAttribute1(App.getCurrentUser().getPatientid())
                    .withAttribute2(Utils.getDeviceId(getActivity()))
                    .withAttribute3(App.getCurrentUser().getGender())
                    .withAttribute4(App.getCurrentUser().getAge())
                    .withAttribute5(App.getCurrentUser().getAreaName()));
            /**
             * Check is the article bookmarked or not
             * if bookmarked delete bookmark
             * else save as bookmark
             */
            if (data.getFeed_bookmark() != null && data.getFeed_bookmark().equalsIgnoreCase("1")) {
                // setFeed_bookmark(null) is overwritten with "0" by postlocalLikeNBookmark just
                // below, so later checks rely only on the equals-"1" test.
                Log.d(TAG, "swipe: unbookmark");
                data.setFeed_bookmark(null);
                feedViewHolder.articleBookmarkIv.setImageResource(R.drawable.bookmark);
                HashMap<String, String> params = new HashMap<>();

                params.put("post_id", data.getFeed_id());
                params.put("action", "bookmark");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                // The extra decrease flag is sent only when undoing, telling the server to reverse
                // the action.
                params.put("decrease", "true");
                // The local database and list are updated before the request and are not rolled
                // back if the server call fails.
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 0);
                postAction(new JSONObject(params), "Article is un-bookmarked", new HashMap<String, Object>());
            } else {
                Log.d(TAG, "swipe: bookmark");
                feedViewHolder.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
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
            /**
             * Tune event
             */
            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_swipe").withAttribute2(Utils.getDeviceId(getActivity())));
            Toast.makeText(getActivity(), "Please login to bookmark", Toast.LENGTH_SHORT).show();
            // Rebinding the list makes ItemTouchHelper redraw the swiped row in place instead of
            // leaving it off-screen.
            setData(feedList, 0);
        }
    }


    /**
     * Toggles the like on the swiped row and adjusts the shown like count, held as a string, by
     * one in either direction.
     */
    private void articleLike(int position, RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "articleLike: ");
        HealthFeedModel data = feedList.get(position);
        TrendingFeedListAdapter.ViewHolder feedViewHolder = (TrendingFeedListAdapter.ViewHolder) viewHolder;
        if (App.getCurrentUser() != null) {
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put("health_feed", "article_liked");
            /**
             * Tune event
             */
            Tune.getInstance().measureEvent(new TuneEvent("article_like_swipe").withAttribute1(App.getCurrentUser().getPatientid())
                    .withAttribute2(Utils.getDeviceId(getActivity()))
                    .withAttribute3(App.getCurrentUser().getGender())
                    .withAttribute4(App.getCurrentUser().getAge())
                    .withAttribute5(App.getCurrentUser().getAreaName()));
            if (data.getFeed_mylike() != null && data.getFeed_mylike().equalsIgnoreCase("1")) {
                // Assumes feed_like parses as an integer, since the article is currently liked. A
                // null count stays null; a non-numeric count throws here.
                if (data.getFeed_like() != null) {
                    String feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) - 1);
                    data.setFeed_like(feedCount);
                }
                // Icon and state are changed immediately, before the server replies.
                feedViewHolder.articleLikeIv.setImageResource(R.drawable.like);
                data.setFeed_mylike(null);
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", data.getFeed_id());
                params.put("action", "like");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                params.put("decrease", "true");
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 0);
                postAction(new JSONObject(params), "Article un-liked", propertyMap);
            } else {
                // feed_mylike becomes "1" here and postlocalLikeNBookmark writes "1" again with
                // count 1.
                data.setFeed_mylike("1");
                if (data.getFeed_like() != null) {
                    // For example, a count of "12" becomes "13"; a null count starts at "1".
                    String feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) + 1);
                    data.setFeed_like(feedCount);
                } else {
                    data.setFeed_like("1");
                }
                feedViewHolder.articleLikeIv.setImageResource(R.drawable.liked);
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", data.getFeed_id());
                params.put("action", "like");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                // The toast text passed to postAction is shown only if the server reports success.
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                postAction(new JSONObject(params), "Article liked", propertyMap);

            }
        } else {
            /**
             * Tune event
             */
            Tune.getInstance().measureEvent(new TuneEvent("article_like_swipe").withAttribute2(Utils.getDeviceId(getActivity())));
            Toast.makeText(getActivity(), "Please login to like article.", Toast.LENGTH_SHORT).show();
            // Same snap-back rebind as the guest bookmark path.
            setData(feedList, 0);
        }
    }


    /**
     * Function to send the like/bookmark action to the server
     */
    private void postAction(JSONObject jsonObject, final String message, HashMap<String, Object> propertyMap) {
        // Sends one like or bookmark action as a JSON POST through the shared Volley queue after
        // logging the given analytics properties under "home_screen".
        Log.d(TAG, "postAction: ");
        Utils.pushCleverTapEvent(propertyMap, "home_screen",getActivity());
        PostApi api = new PostApi(
                Request.Method.POST,
                Constants.healthFeedSaveAction,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a status key shows nothing; any status other than
                            // "success" shows a generic error toast.
                            if (response.has("status")) {
                                if (response.optString("status").equalsIgnoreCase("success")) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else {

                                    Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored, so the optimistic local change stays as it is.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getVolleyQueue().add(api);
    }


    /**
     * Writes the new like or bookmark value for one feed id to the local database, mirrors it into
     * the matching list row as "0" or "1", and rebinds the list.
     */
    public void postlocalLikeNBookmark(String id, String column_name, int count) {
        Log.d(TAG, "postlocalLikeNBookmark: ");

        App.getDb().updateHealthFeed(id, column_name, count);
        try {
            int i = 0;
            // i ends as the 1-based index of the match, so setData scrolls to that row; with no
            // match it ends as the list size and scrolls to the last row.
            for (HealthFeedModel hm : feedList) {
                i++;
                // A null placeholder row throws here; the catch then skips the rebind, but the
                // database write above has already happened.
                if (hm.getFeed_id().equalsIgnoreCase(id)) {
                    if (column_name.equalsIgnoreCase("feed_mylike")) {
                        hm.setFeed_mylike(count + "");
                    } else {
                        hm.setFeed_bookmark(count + "");
                    }
                    break;
                }
            }
            setData(feedList, i);
        } catch (Exception e) {

        }
    }

    /**
     * Hands the list to the adapter, reattaches it and scrolls to pos - 1, so callers pass a
     * 1-based position.
     */
    public void setData(ArrayList<HealthFeedModel> pFeedList, int pos) {
        adapter.setData(pFeedList);
        adapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.scrollToPosition(pos - 1);
    }

    /**
     * Sets up the list's layout manager and adapter and schedules the first load.
     */
    private void initFeed() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        // Posting defers the first fetch until the refresh layout is attached, so
        // setRefreshing(true) inside fetchFeed shows the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                fetchFeed(2);
            }
        });
    }

    /**
     * Reloads the feed from the given page and replaces feedList with the parsed result instead of
     * appending to it.
     */
    private void fetchFeed(final int page) {
        // Restarts paging so the next load-more after a refresh asks for page 3 again.
        PAGE = 3;
        adapter.setLoaded();
        swipeRefreshLayout.setRefreshing(true);
        String URL = Utils.getTrendingFeedUrl(page);
        Logger.v("HEALTH_FEED", URL);
        StringRequest request = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {
                        // The spinner is stopped before parsing, so it also stops when parsing
                        // fails.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        try {
                            XmlPullFeedParser xmlParser = new XmlPullFeedParser(true, "table_health_feed", true, FROM_HEALTHFEED_FRAGMENT, page);
                            // A parse exception leaves the previous feedList and adapter data in
                            // place.
                            feedList = xmlParser.parse(response);
                            adapter.setData(feedList);
                            adapter.notifyDataSetChanged();
                            mRecyclerView.setAdapter(adapter);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        // getActivity is checked here because a late reply may arrive after the
                        // fragment has detached.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Unable to load feed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
        App.getVolleyQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 2, the same page the initial load uses.
        fetchFeed(2);
    }

    /**
     * Function to load more articles from server
     */
    public void loadMoreData(final int page) {
        // Fetches one more page and appends it after removing the placeholder row that onLoadMore
        // added.
        String url = Utils.getTrendingFeedUrl(page);
        Logger.v("HEALTH_FEED_LOADMORE", url);
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        if (feedList != null) {
                            // The placeholder is the last item, so after removal its old index
                            // equals the new size, e.g. 10 articles plus the null row gives 11
                            // items, and row 10 is removed.
                            feedList.remove(feedList.size() - 1);
                            adapter.notifyItemRemoved(feedList.size());
                            try {
                                XmlPullFeedParser xmlParser = new XmlPullFeedParser(true, "table_health_feed", true, FROM_HEALTHFEED_FRAGMENT, page);
                                ArrayList<HealthFeedModel> lFeeds = xmlParser.parse(response);
                                // New rows are inserted from the old end, so with 10 rows and 5
                                // parsed items the range 10 to 14 is notified.
                                int start = feedList.size();
                                feedList.addAll(lFeeds);
                                adapter.notifyItemRangeInserted(start, lFeeds.size());
                                // An empty page ends the feed: a null row is appended and shows
                                // as the "more stories" card.
                                if (lFeeds.size() == 0) {
                                    feedList.add(null);
                                    adapter.notifyItemInserted(feedList.size() - 1);
                                }
                                // setLoaded is called only after a successful parse; if parsing
                                // throws, the placeholder has already been removed but setLoaded
                                // is not called.
                                adapter.setLoaded();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Drops the placeholder so no loading row is left behind. PAGE is set back
                        // to the failed page, so the next load-more retries it.
                        feedList.remove(feedList.size() - 1);
                        adapter.notifyItemRemoved(feedList.size());
                        PAGE = page;
                        adapter.setLoaded();
                    }
                });
        // Both listeners run later on the main thread, and each one changes feedList and the
        // adapter.
        App.getVolleyQueue().add(request);
    }
}
