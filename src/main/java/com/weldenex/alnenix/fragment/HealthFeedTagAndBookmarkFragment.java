/*
 * Lists health feed articles page by page, either for one tag or, when the tag is "bookmark", for
 * the current user's bookmarks. `onCreate` reads the tag from the "obj" argument and replaces
 * spaces with hyphens. `onCreateView` sets the toolbar title and wires the adapter's load-more
 * callback. `fetchFeed` loads page 1, both initially and on pull-to-refresh, and resets `feedList`
 * and `PAGE`. Each load-more appends a null placeholder row, then `loadMoreData` requests page
 * `PAGE`, removes the placeholder and appends the parsed items. `loadMoreData` keeps a reference
 * to the list it started with and drops responses once a refresh has replaced that list.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.adapter.FeedListAdapter;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.XmlPullFeedParser;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HealthFeedTagAndBookmarkFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static view fields are reassigned on every `onCreateView`, and all instances share them.
     */
    public static TextView empty_msg;
    public static RecyclerView mRecyclerView;
    private FeedListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<HealthFeedModel> feedList = null;
    /**
     * The next page that load-more will request. Page 1 always comes from `fetchFeed`, which
     * resets this to 2.
     */
    private int PAGE = 2;
    public static FragmentDataPass activityCallback;
    private String feedTag = "";
    private String toolbarTitle = "";
    private HealthFeedActivity mParentActivity;

    public HealthFeedTagAndBookmarkFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (FragmentDataPass) activity;
        } catch (Exception ex) {
            Log.e("", "activity needs to implements fragment data pass" + ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        //Logging all the feed tag screens at once
        UXCam.tagScreenName(getString(R.string.uxcam_screen_health_feed));

        Bundle bundle = this.getArguments();
        try {
            // A null bundle or missing key throws on this line or the next, and the fallback tag
            // below is used. Spaces become hyphens for the URL, so "back pain" becomes
            // "back-pain".
            feedTag = bundle.getString("obj");
            if (feedTag.contains(" ")) {
                feedTag = feedTag.replace(" ", "-");
            }
        } catch (Exception e) {
            feedTag = "frozen-shoulder";
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // get fragment layout
        View view = inflater.inflate(R.layout.fragment_healthfeed_list, container, false);
        empty_msg = (TextView) view.findViewById(R.id.empty_msg);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.feedlist);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feed_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.alnenixColor);
        swipeRefreshLayout.setOnRefreshListener(this);
        mParentActivity = ((HealthFeedActivity) getActivity());
        // The tag is compared case-insensitively, so any casing of "bookmark" switches to bookmark
        // mode with a fixed title.
        if (feedTag.equalsIgnoreCase("bookmark")) {
            toolbarTitle = "Bookmarked Articles";
            mParentActivity.setToolbarTitle(toolbarTitle);
            adapter = new FeedListAdapter(getActivity(), false);
        } else {
            adapter = new FeedListAdapter(getActivity(), false);
            // Hyphens are turned back into spaces only in the displayed title. `feedTag` keeps
            // them for the request URL.
            toolbarTitle = Utils.camelCase(feedTag);
            if (toolbarTitle.contains("-")) {
                mParentActivity.setToolbarTitle(toolbarTitle.replace("-", " "));
            } else {
                mParentActivity.setToolbarTitle(toolbarTitle);
            }
        }
        // On the first creation `feedList` is null and a fetch starts. If the view is recreated
        // later, the retained list is rebound without a request.
        initRecylerView();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While the first page is loading or being refreshed, `feedList` is null and
                // load-more requests are ignored.
                if (feedList != null) {
                    // null entry acts as the loading row until the next page arrives
                    feedList.add(null);
                    adapter.notifyItemInserted(feedList.size() - 1);
                    // Post-increment requests the current value and then advances it: with `PAGE`
                    // at 2, page 2 is requested and `PAGE` becomes 3.
                    loadMoreData(PAGE++);
                }
            }
        });
        adapter.addOnScrollForHealthFeedTagAndBookmarkFragment();
        return view;
    }

    private void initRecylerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        if (feedList != null && feedList.size() > 0) {
            adapter.setData(feedList);
            mRecyclerView.setAdapter(adapter);
        } else {
            // Posting defers the first fetch to the layout's message queue, so it runs after
            // `onCreateView` has returned.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    fetchFeed(1);
                }
            });
        }
    }


    private String getFeedUrl(int page) {
        String lUrl;
        // Logged-in users get their `patient_id` added. Bookmark mode needs a user; without one
        // the tag is sent as an ordinary tag, e.g. page 3 of "back-pain" becomes
        // "?tag=back-pain&paged=3".
        if (App.getCurrentUser() != null) {
            if (feedTag.equalsIgnoreCase("bookmark")) {
                lUrl = Constants.healthfeedURL + "?patient_id=" + App.getCurrentUser().getPatientid() + "&action=bookmark&paged=" + page;
            } else {
                lUrl = Constants.healthfeedURL + "?tag=" + feedTag + "&patient_id=" + App.getCurrentUser().getPatientid() + "&paged=" + page;
            }
        } else {
            lUrl = Constants.healthfeedURL + "?tag=" + feedTag + "&paged=" + page;
        }

        return lUrl;
    }

    private void fetchFeed(final int page) {
        // Clearing `feedList` makes any load-more response still in flight fail its identity check
        // and be dropped. `PAGE` goes back to 2 for the fresh list.
        feedList = null;
        PAGE = 2;
        adapter.setLoaded();
        swipeRefreshLayout.setRefreshing(true);
        String URL = getFeedUrl(page);
        Logger.v("HEALTH_FEED_TAG", URL);
        StringRequest request = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        try {
                            // The page number is passed to the parser as well as to the URL.
                            XmlPullFeedParser xmlParser = new XmlPullFeedParser(false, "table_health_feed", true, false, page);
                            feedList = xmlParser.parse(response);
                            if (feedList != null && feedList.size() > 0) {
                                empty_msg.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(feedList);
                                adapter.notifyDataSetChanged();
                                mRecyclerView.setAdapter(adapter);
                            } else {
                                empty_msg.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network error on the first page shows the empty message, even if a
                        // list was displayed before.
                        swipeRefreshLayout.setRefreshing(false);
                        empty_msg.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }
        );
        App.getVolleyQueue().add(request);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.healthfeed_share).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        fetchFeed(1);
    }

    public void loadMoreData(final int page) {
        // Captures the identity of the current list so that responses arriving after a refresh can
        // be recognised as stale.
        final ArrayList<HealthFeedModel> requestList = feedList;

        String url = getFeedUrl(page);
        Logger.v("HEALTH_FEED_TAG_LOADMORE", url);
        StringRequest request = new StringRequest(url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stale responses are dropped without touching the new list or `PAGE`.
                        if (requestList != feedList) {
                            return;
                        }
                        // Removes the null placeholder. Notifying at the new size gives its old
                        // index: with 10 items plus the placeholder, index 10 is removed and
                        // position 10 is reported.
                        feedList.remove(feedList.size() - 1);
                        adapter.notifyItemRemoved(feedList.size());
                        try {
                            XmlPullFeedParser xmlParser = new XmlPullFeedParser(false, "table_health_feed", true, false, page);
                            ArrayList<HealthFeedModel> lFeeds = xmlParser.parse(response);
                            feedList.addAll(lFeeds);
                            // The inserted range starts where the old items end. For example, 10
                            // existing plus 10 new gives start 10 and count 10.
                            adapter.notifyItemRangeInserted(feedList.size() - lFeeds.size(), lFeeds.size());
                            if (lFeeds.size() > 0) {
                                adapter.setLoaded();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure the placeholder is already gone. `PAGE` is set
                            // back so the next load-more retries this page: if page 3 failed,
                            // `PAGE` goes from 4 back to 3.
                            PAGE = page;
                            adapter.setLoaded();
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the loading row is removed and PAGE is set back, so the
                        // next load-more asks for the same page again.
                        if (requestList != feedList) {
                            return;
                        }
                        feedList.remove(feedList.size() - 1);
                        adapter.notifyItemRemoved(feedList.size());
                        PAGE = page;
                        adapter.setLoaded();
                    }
                }
        );
        App.getVolleyQueue().add(request);
    }

}
