/*
 * Shows a paged, swipeable list of health articles or, when no interest category is stored, a grid
 * for choosing categories. fetchFeed loads page 1 into feedList and resets the paging counter,
 * while loadMoreData appends later pages behind a null placeholder row. Both parse XML replies and
 * pass the list to one shared FeedListAdapter. Swiping a row left likes it and swiping right
 * bookmarks it: the model, the local database and the server are updated in that order, and then
 * setData rebinds the adapter. Category choices, from the inline grid or the filter dialog, go
 * through saveCategory, which rewrites the category table, broadcasts the new tab count and posts
 * the selection. The options menu shows either a save item or a filter item, depending on whether
 * any category is selected.
 */
package com.weldenex.alnenix.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.CategoryAdapter;
import com.weldenex.alnenix.adapter.FeedListAdapter;
import com.weldenex.alnenix.api.HealthFeedCategoryApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.FeedCategory;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.XmlPullFeedParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthFeedForYouFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HealthFeedForYouFragmen";
    /**
     * Static, so every instance of the fragment shares this field, and it holds the list view
     * inflated most recently. setData and the network callbacks all reach the list through it.
     */
    public static RecyclerView mRecyclerView;
    public RecyclerView mCatRecyclerView;
    public CategoryAdapter catadapter;
    Gson gson;
    /**
     * Categories as last read from the database. Each reload replaces the whole list, and
     * saveCategory reads the is_selected flags it stores from here.
     */
    public ArrayList<FeedCategory> feedCategories = new ArrayList<>();
    /**
     * Shared by getCategoryData and saveCategory. Each new dialog replaces the reference, and the
     * response callbacks dismiss whichever dialog it points at then.
     */
    public ProgressDialog progressDialog;
    private FeedListAdapter adapter;
    /**
     * Loaded articles. This is null while a page-1 fetch is in flight or after its parse failed,
     * and onLoadMore, onSwiped and the load-more callbacks all check for that. During a load-more
     * the list ends in a null placeholder row.
     */
    private ArrayList<HealthFeedModel> feedList;
    /**
     * The list last passed to setData. The swipe handlers point it at feedList before indexing
     * into it.
     */
    private ArrayList<HealthFeedModel> mFeedList;
    private LinearLayout categoryLayout;
    private RecyclerView mCategoriesRecyler;
    private Button categorySaveBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page for load-more. fetchFeed loads page 1 and resets this to 2. Each load-more uses
     * the current value and then increments it, and a failed load-more rewinds it.
     */
    private int PAGE = 2;
    private static final boolean FROM_HEALTHFEED_FRAGMENT = false;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can switch which items are visible.
     */
    private Menu menu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gson = new Gson();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu.clear removes every item already in the menu before this fragment's items are
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.user_healthfeed_menu, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.healthfeed_filter:
                showFilterDialog();
                break;
            case R.id.home_save:
                Log.d(TAG, "onOptionsItemSelected: ");
                // The save item is visible only in category-picking mode (see
                // onPrepareOptionsMenu). After saving, the grid is hidden and page 1 of the feed
                // is fetched, even if the selection is still empty.
                saveCategory(feedCategories);
                menu.findItem(R.id.home_save).setVisible(false);
                menu.findItem(R.id.healthfeed_filter).setVisible(true);
                categoryLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                fetchFeed(1);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showFilterDialog() {
        Log.d(TAG, "showFilterDialog: ");
        // The dialog has its own grid but reuses catadapter, so the inline category grid and the
        // dialog share one adapter and one data set.
        final Dialog dialog = new Dialog(getActivity(), R.style.healthfeed_filter_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_healthfeed_filter);
        initCategory(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dismiss listener runs on every dismissal: the save button, the back key or a touch
        // outside. Each time, feedCategories is replaced by the stored list, so the adapter shows
        // the saved selections again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                feedCategories = App.getDb().getHealthFeedCategoryList();
                catadapter.setData(feedCategories);
            }
        });

        // The window is anchored top-left at full width, with a vertical offset and a custom
        // window animation.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.y = 2000;
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.show();
    }

    /**
     * Binds the dialog's grid to a fresh database read. Utils.calculateNoOfColumns gives the
     * column count for the current activity.
     */
    private void initCategory(final Dialog pDialog) {
        Log.d(TAG, "initCategory: ");
        mCategoriesRecyler = (RecyclerView) pDialog.findViewById(R.id.category_list);
        categorySaveBtn = (Button) pDialog.findViewById(R.id.category_save_btn);
        feedCategories = App.getDb().getHealthFeedCategoryList();
        mCategoriesRecyler.setLayoutManager(new GridLayoutManager(getActivity(), Utils.calculateNoOfColumns(getActivity())));
        catadapter.setData(feedCategories);
        mCategoriesRecyler.setAdapter(catadapter);
        // Analytics events are sent before saving. The patient attributes are attached only when a
        // user is logged in; otherwise only the device id is sent.
        categorySaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                HashMap < String, Object > propertyMap = new HashMap < > ();
                propertyMap.put("health_feed", "health_interest_added");
                Utils.pushCleverTapEvent(propertyMap, "user_activity", getContext());
                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent("article_filter")
                            .withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge())
                            .withAttribute5(App.getCurrentUser().getAreaName())
                    );
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("article_filter")
                            .withAttribute2(Utils.getDeviceId(getActivity())));
                }
                saveCategory(feedCategories);
                // An empty selected-category string means every interest was deselected. In that
                // case the cached feed rows are deleted, and feedList is cleared so swipes and
                // load-more stop acting. The inline category grid is then shown in place of the
                // feed.
                if (App.getDb().getSelectedCategory().equalsIgnoreCase("")) {

                    feedList = null;
                    App.getDb().deleteHealthFeed("table_health_feed");
                    swipeRefreshLayout.setVisibility(View.GONE);
                    categoryLayout.setVisibility(View.VISIBLE);
                    initCatRecylerView();

                } else {
                    // With at least one category selected, the feed is refetched from page 1 for
                    // the new interests.
                    fetchFeed(1);
                }
                pDialog.dismiss();
            }
        });
    }

    /**
     * Handles swipes only, since the drag flags are 0. A rightward swipe reveals a bookmark icon
     * at the left edge and a leftward swipe reveals a like icon at the right edge. onSwiped then
     * acts on the row.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        Drawable leftxMark, rightxMark;
        Drawable leftbackground, rightbackground;
        int leftxMarkMargin, rightxMarkMargin;
        boolean leftinitiated, rightinitiated;

        // The drawables and margin are loaded on the first swipe in each direction, because
        // getActivity is needed for them. The initiated flags stop them from being reloaded on
        // every frame.
        private void rightinit() {

            rightbackground = new ColorDrawable(Color.TRANSPARENT);
            rightxMark = ContextCompat.getDrawable(getActivity(), R.drawable.like);
            rightxMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
            rightinitiated = true;
        }

        // initialize  background
        private void leftinit() {
            leftbackground = new ColorDrawable(Color.TRANSPARENT);
            leftxMark = ContextCompat.getDrawable(getActivity(), R.drawable.bookmark);
            leftxMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
            leftinitiated = true;
        }

        // not important, we don't want drag & drop
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only swipe frames get the icon drawing; other action states go straight to the
            // default drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // dX > 0 means the row is moving right. A dX of exactly 0 takes the else branch,
                // which draws the like icon behind a zero-width background.
                if (dX > 0) {
                    if (!leftinitiated) {
                        leftinit();
                    }
                    // The background spans the area opened on the left, from the row's left edge
                    // to x = dX.
                    leftbackground.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                    leftbackground.draw(c);

                    // The icon is sized as a square of its intrinsic width and centred vertically.
                    // Example: row top 100, height 200, icon width 48, margin 16 and left 0 give x
                    // 16..64, and y from 100 + (200 - 48) / 2 = 176 to 224.
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = leftxMark.getIntrinsicWidth();
                    int intrinsicHeight = leftxMark.getIntrinsicWidth();

                    int xMarkLeft = itemView.getLeft() + leftxMarkMargin;
                    int xMarkRight = itemView.getLeft() + leftxMarkMargin + intrinsicWidth;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    leftxMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    leftxMark.draw(c);

                } else {
                    if (!rightinitiated) {
                        rightinit();
                    }
                    // dX is negative here, so right + dX is where the exposed area begins. For
                    // example, right 1080 and dX -300 give a background from 780 to 1080.
                    rightbackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    rightbackground.draw(c);

                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = rightxMark.getIntrinsicWidth();
                    int intrinsicHeight = rightxMark.getIntrinsicWidth();

                    // Mirrors the left case from the right edge: with right 1080, margin 16 and
                    // width 48, the icon spans 1016..1064.
                    int xMarkLeft = itemView.getRight() - rightxMarkMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - rightxMarkMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    rightxMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    rightxMark.draw(c);
                }
            }
            // The icons go onto the canvas before the default call, which translates the row by
            // dX.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The position is read before the row's view holder is rebound. It indexes feedList
            // directly; while a refresh has cleared feedList the swipe is undone.
            int position = viewHolder.getAdapterPosition();
            if (feedList == null) {
                adapter.notifyDataSetChanged();
                return;
            }
            // LEFT likes and RIGHT bookmarks. The analytics push below happens even when the user
            // is logged out and the action is refused.
            if (swipeDir == ItemTouchHelper.LEFT) {
                Log.d(TAG, "onSwiped: left : " + position);
                articleLike(position, viewHolder);
                HashMap < String, Object > propertyMap = new HashMap < > ();
                propertyMap.put("health_feed", "swipe_like");
                Utils.pushCleverTapEvent(propertyMap, "user_activity", getActivity());

            } else if (swipeDir == ItemTouchHelper.RIGHT) {
                Log.d(TAG, "onSwiped: right : " + position);
                bookmarkArticle(position, viewHolder);
                HashMap < String, Object > propertyMap = new HashMap < > ();
                propertyMap.put("health_feed", "swipe_bookmark");
                Utils.pushCleverTapEvent(propertyMap, "user_activity", getActivity());
            }
        }
    };

    /**
     * Toggles the bookmark on the swiped row. For a logged-in user the icon and model change
     * first. Then postlocalLikeNBookmark stores 0 or 1 in feed_mybookmark and rebinds, and
     * postAction sends the change, where decrease=true marks a removal.
     */
    private void bookmarkArticle(final int position, final RecyclerView.ViewHolder viewHolder) {

        Log.d(TAG, "swipe: bookmark");

        mFeedList = feedList;
        final HealthFeedModel data = mFeedList.get(position);
        final FeedListAdapter.ViewHolder feedViewHolder = (FeedListAdapter.ViewHolder) viewHolder;
        if (App.getCurrentUser() != null) {
            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_swipe")
                    .withAttribute1(App.getCurrentUser().getPatientid())
                    .withAttribute2(Utils.getDeviceId(getActivity()))
                    .withAttribute3(App.getCurrentUser().getGender())
                    .withAttribute4(App.getCurrentUser().getAge())
                    .withAttribute5(App.getCurrentUser().getAreaName())
            );
            // Only the string "1" counts as bookmarked. Null, "0" or any other value takes the
            // bookmark branch.
            if (data.getFeed_bookmark() != null && data.getFeed_bookmark().equalsIgnoreCase("1")) {
                Log.d(TAG, "swipe: unbookmark");
                // Set to null here, but postlocalLikeNBookmark then writes "0" into the first
                // model in the list with this feed id.
                data.setFeed_bookmark(null);
                feedViewHolder.bookmarkIv.setImageResource(R.drawable.bookmark);
                HashMap < String, String > params = new HashMap < > ();
                params.put("post_id", data.getFeed_id());
                params.put("action", "bookmark");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                params.put("decrease", "true");
                // The database and the list are updated before the request is sent, so the row
                // shows the new state whatever the server replies.
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 0);
                postAction(new JSONObject(params), "Article is un-bookmarked", new HashMap < String, Object > ());

            } else {
                Log.d(TAG, "swipe: bookmark");
                feedViewHolder.bookmarkIv.setImageResource(R.drawable.bookmarked);
                data.setFeed_bookmark("1");
                HashMap < String, String > params = new HashMap < > ();
                params.put("post_id", data.getFeed_id());
                params.put("action", "bookmark");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 1);
                postAction(new JSONObject(params), "Article saved for later read", new HashMap < String, Object > ());

            }
        } else {

            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_swipe")
                    .withAttribute2(Utils.getDeviceId(getActivity())));
            // Rebinding the adapter redraws the swiped row in place without changing any data.
            Toast.makeText(getActivity(), "Please login to bookmark", Toast.LENGTH_SHORT).show();
            setData(mFeedList, 0);
        }
    }

    private Paint p = new Paint();


    /**
     * The adapters are created once per fragment instance, before onCreateView, so they keep their
     * data if the view is created again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
        adapter = new FeedListAdapter(getActivity());
        catadapter = new CategoryAdapter(getActivity());
        UXCam.tagScreenName(getString(R.string.uxcam_screen_health_feed));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthfeed_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.feedlist);
        mCatRecyclerView = (RecyclerView) view.findViewById(R.id.catlist);
        categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feed_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.alnenixColor);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The view opens in feed mode when a non-empty selected category is stored; otherwise it
        // opens in category-picking mode.
        feedCategories = App.getDb().getHealthFeedCategoryList();
        if (App.getDb().getSelectedCategory() != null && App.getDb().getSelectedCategory().length() > 0) {
            categoryLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            initFeedRecylerView();
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.VISIBLE);
            initCatRecylerView();
        }

        // The swipe helper is attached in both modes, because the feed list view is part of the
        // layout either way.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        return view;
    }

    /**
     * Toggles the like on the swiped row and keeps the shown like count in step. As in
     * bookmarkArticle, the model and icon change first, then the database and the list, then the
     * server.
     */
    private void articleLike(final int position, final RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "articleLike: ");
        mFeedList = feedList;
        final HealthFeedModel data = mFeedList.get(position);
        final FeedListAdapter.ViewHolder feedViewHolder = (FeedListAdapter.ViewHolder) viewHolder;
        if (App.getCurrentUser() != null) {
            // postAction pushes this same analytics property for both a like and an un-like.
            HashMap < String, Object > propertyMap = new HashMap < > ();
            propertyMap.put("health_feed", "article_liked");
            Tune.getInstance().measureEvent(new TuneEvent("article_like_swipe")
                    .withAttribute1(App.getCurrentUser().getPatientid())
                    .withAttribute2(Utils.getDeviceId(getActivity()))
                    .withAttribute3(App.getCurrentUser().getGender())
                    .withAttribute4(App.getCurrentUser().getAge())
                    .withAttribute5(App.getCurrentUser().getAreaName())
            );
            // Only "1" counts as liked. After an un-like the model holds "0" (written by
            // postlocalLikeNBookmark), which reads as not liked on the next swipe.
            if (data.getFeed_mylike() != null && data.getFeed_mylike().equalsIgnoreCase("1")) {
                // The un-like path decrements feed_like, so "12" becomes "11". A null count stays
                // null; a non-numeric count throws here.
                if (data.getFeed_like() != null) {
                    String feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) - 1);
                    data.setFeed_like(feedCount);
                }
                feedViewHolder.likeIv.setImageResource(R.drawable.like);
                data.setFeed_mylike(null);
                HashMap < String, String > params = new HashMap < > ();
                params.put("post_id", data.getFeed_id());
                params.put("action", "like");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                params.put("decrease", "true");
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 0);
                postAction(new JSONObject(params), "Article un-liked", propertyMap);
            } else {
                data.setFeed_mylike("1");
                if (data.getFeed_like() != null) {
                    // Liking adds one, so "12" becomes "13"; a null count becomes "1" instead.
                    String feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) + 1);
                    data.setFeed_like(feedCount);
                } else {
                    data.setFeed_like("1");
                }
                feedViewHolder.likeIv.setImageResource(R.drawable.liked);
                HashMap < String, String > params = new HashMap < > ();
                params.put("post_id", data.getFeed_id());
                params.put("action", "like");
                params.put("patient_id", App.getCurrentUser().getPatientid());
                params.put("app_key", App.getCurrentUser().getAppkey());
                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                postAction(new JSONObject(params), "Article liked", propertyMap);
            }
        } else {
            Tune.getInstance().measureEvent(new TuneEvent("article_like_swipe")
                    .withAttribute2(Utils.getDeviceId(getActivity())));
            Toast.makeText(getActivity(), "Please login to like article.", Toast.LENGTH_SHORT).show();
            setData(mFeedList, 0);
        }
    }

    /**
     * Stores one flag in the database row for this feed id, copies it into the first matching
     * model in mFeedList and rebinds the list. i ends as the 1-based index of the match: a match
     * at index 4 gives i = 5, and setData subtracts one to scroll to that row. With no match, i
     * equals the list size. An exception in the loop, such as a null feed id, is logged and the
     * rebind is skipped.
     */
    private void postlocalLikeNBookmark(String id, String column_name, int count) {
        Log.d(TAG, "postlocalLikeNBookmark: ");
        App.getDb().updateHealthFeed(id, column_name, count);
        try {
            int i = 0;
            for (HealthFeedModel hm : mFeedList) {
                ++i;
                if (hm.getFeed_id().equalsIgnoreCase(id)) {
                    if (column_name.equalsIgnoreCase("feed_mylike")) {
                        hm.setFeed_mylike(count + "");
                    } else {
                        hm.setFeed_bookmark(count + "");
                    }
                    break;
                }
            }
            setData(mFeedList, i);
        } catch (Exception e) {
            Log.e(TAG, "postlocalLikeNBookmark: " + e.getMessage());
        }
    }


    /**
     * Replaces the adapter's data and sets the adapter again, which rebinds every visible row, and
     * then scrolls. pos is 1-based, so pos - 1 is the adapter position.
     */
    public void setData(ArrayList<HealthFeedModel> pFeedList, int pos) {
        Log.d(TAG, "setData: ");
        this.mFeedList = pFeedList;
        adapter.setData(mFeedList);
        adapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.scrollToPosition(pos - 1);
    }

    /**
     * Runs whenever the menu is shown or invalidated: category mode offers Save and feed mode
     * offers Filter. The try block covers a menu that lacks these items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            if (App.getDb().getSelectedCategory() != null && App.getDb().getSelectedCategory().length() > 0) {
                menu.findItem(R.id.home_save).setVisible(false);
                menu.findItem(R.id.healthfeed_filter).setVisible(true);
            } else {
                menu.findItem(R.id.home_save).setVisible(true);
                menu.findItem(R.id.healthfeed_filter).setVisible(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reuses a list that is already loaded when the view is created again; otherwise page 1 is
     * fetched. The fetch is posted to the refresh layout's queue, so it runs after onCreateView
     * has returned.
     */
    private void initFeedRecylerView() {
        if (feedList != null) {
            adapter.setData(feedList);
            mRecyclerView.setAdapter(adapter);
        } else {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    fetchFeed(1);
                }
            });
        }
        // Load-more is set up in both cases. Each trigger appends a null placeholder, which
        // loadMoreData's callbacks remove, and requests PAGE before incrementing it. Nothing
        // happens while feedList is null.
        adapter.addOnScrollForHealthFeedlistFragment();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (feedList != null) {
                    feedList.add(null);
                    adapter.notifyItemInserted(feedList.size() - 1);
                    loadMoreData(PAGE++);
                }
            }
        });
    }

    /**
     * Uses the stored categories if there are any. A null or empty list calls getCategoryData,
     * which fills the grid when the server replies.
     */
    private void initCatRecylerView() {
        if (feedCategories != null && feedCategories.size() > 0) {
            mCatRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.calculateNoOfColumns(getActivity())));
            catadapter.setData(feedCategories);
            mCatRecyclerView.setAdapter(catadapter);
        } else {
            getCategoryData();
        }
    }

    /**
     * Restarts the feed from page 1. Clearing feedList makes load-more replies already in flight,
     * and any swipes, ignore the old list. PAGE returns to 2 and the adapter's loading state is
     * reset. The page argument is also passed on to the parser.
     */
    private void fetchFeed(final int page) {
        feedList = null;
        PAGE = 2;
        adapter.setLoaded();
        swipeRefreshLayout.setRefreshing(true);
        String URL = Utils.getFeedUrl(page);
        Logger.v("HEALTH_FEED", URL);
        StringRequest request = new StringRequest(
                URL,
                new Response.Listener < String > () {

                    @Override
                    public void onResponse(String response) {
                        // The refresh indicator is stopped before parsing, so a parse failure does
                        // not leave it running. In that case feedList stays null until the next
                        // refresh.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        try {
                            // loadMoreData builds the parser with the same arguments, differing
                            // only in the page.
                            XmlPullFeedParser xmlParser = new XmlPullFeedParser(true, "table_health_feed", false, true, page);
                            feedList = xmlParser.parse(response);

                            adapter.setData(feedList);
                            adapter.notifyDataSetChanged();
                            mRecyclerView.setAdapter(adapter);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getActivity is checked because the error can arrive after the fragment
                        // is detached, when it returns null.
                        swipeRefreshLayout.setRefreshing(false);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        App.getVolleyQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1.
        fetchFeed(1);
    }

    /**
     * Fetches one more page and appends it after removing the placeholder row added by onLoadMore.
     * Example: 10 articles plus the placeholder; removal leaves 10 and notifies position 10. A
     * 5-item page then brings the size to 15 and notifies 5 items inserted from position 10.
     */
    public void loadMoreData(final int page) {
        // The list this page belongs to; a refresh (fetchFeed) replaces it.
        final ArrayList<HealthFeedModel> list = feedList;
        String url = Utils.getFeedUrl(page);
        Logger.v("HEALTH_FEED_LOADMORE", url);
        StringRequest request = new StringRequest(
                url,
                new Response.Listener < String > () {

                    @Override
                    public void onResponse(String response) {
                        // A page that arrives after a refresh started is dropped rather than
                        // appended to the new list, whether or not the refreshed list has come.
                        if (feedList == list) {
                            feedList.remove(feedList.size() - 1);
                            adapter.notifyItemRemoved(feedList.size());
                            try {
                                XmlPullFeedParser xmlParser = new XmlPullFeedParser(true, "table_health_feed", false, true, page);
                                ArrayList<HealthFeedModel> lFeeds = xmlParser.parse(response);
                                feedList.addAll(lFeeds);
                                adapter.notifyItemRangeInserted(feedList.size() - lFeeds.size(), lFeeds.size());
                                // setLoaded is called only when the page returned at least one
                                // article.
                                if (lFeeds.size() > 0) {
                                    adapter.setLoaded();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the list is replaced by a refresh while loading more
                        if (feedList == list) {
                            // The placeholder is removed on failure too, so the list again ends
                            // with a real article.
                            feedList.remove(feedList.size() - 1);
                            adapter.notifyItemRemoved(feedList.size());
                            // Rewinding PAGE makes the next load-more request the same page again:
                            // a failed page 3 leaves PAGE at 3 rather than 4.
                            PAGE = page;
                            adapter.setLoaded();
                        }
                    }
                }
        );

        App.getVolleyQueue().add(request);

    }

    /**
     * Shows a progress dialog, then requests the categories. The JSON array in the reply is not
     * read; on success the grid is filled from the database instead. An error only closes the
     * dialog.
     */
    private void getCategoryData() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Fetching Interests");
        progressDialog.show();
        HealthFeedCategoryApi api = new HealthFeedCategoryApi(new Response.Listener < JSONArray > () {
            @Override
            public void onResponse(JSONArray response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                feedCategories = App.getDb().getHealthFeedCategoryList();
                // With no stored categories the grid is left without an adapter.
                if (feedCategories.size() > 0) {
                    mCatRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.calculateNoOfColumns(getActivity())));
                    catadapter.setData(feedCategories);
                    mCatRecyclerView.setAdapter(catadapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        App.getVolleyQueue().add(api);

    }

    /**
     * Rewrites the whole category table from the given list and reads it back. It then tells
     * listeners, through a local broadcast, how many tabs to show: "2" when any category is
     * selected and "1" otherwise.
     */
    private void saveCategory(ArrayList<FeedCategory> mFeedCategory) {
        Log.d(TAG, "saveCategory: ");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Saving your Interest.");
        progressDialog.show();
        // Each category's name, image, id and selection flag are copied. Nothing is filtered out,
        // so unselected categories are stored too.
        ArrayList<ContentValues> values = new ArrayList<>();
        for (FeedCategory category : mFeedCategory) {
            Log.d(TAG, "saveCategory: " + category.getCat_name());
            Log.d(TAG, "saveCategory id: " + category.getCat_id());
            Log.d(TAG, "is selected: " + category.is_selected());
            ContentValues con = new ContentValues();
            con.put("feed_cat_name", category.getCat_name());
            con.put("feed_cat_image", category.getCat_image());
            con.put("feed_cat_id", category.getCat_id());
            con.put("feed_cat_selected", category.is_selected());
            values.add(con);

        }
        // Deleting first drops any stored rows that are missing from the list, and
        // CONFLICT_REPLACE resolves duplicate keys within the batch.
        App.getDb().deleteHealthFeedCategory();
        App.getDb().insertHealthCategory(values, SQLiteDatabase.CONFLICT_REPLACE);
        feedCategories = App.getDb().getHealthFeedCategoryList();
        catadapter.setData(feedCategories);
        Intent intent = new Intent("categoryupdated");
        if (App.getDb().getSelectedCategory().length() > 0) {
            intent.putExtra("tabcount", "2");
        } else {
            intent.putExtra("tabcount", "1");
        }
        Log.d(TAG, "onOptionsItemSelected: sending broadcast");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // For a logged-in user the selection is posted, and that request's callbacks close the
        // progress dialog; otherwise the dialog closes at once. An empty selection is sent as
        // clear=true instead of a category_id.
        if (App.getCurrentUser() != null) {
            HashMap < String, String > params = new HashMap < > ();
            params.put("patient_id", App.getCurrentUser().getPatientid());
            params.put("app_key", App.getCurrentUser().getAppkey());
            if (App.getDb().getSelectedCategory().equalsIgnoreCase("")) {
                params.put("clear", "true");
            } else {
                params.put("category_id", App.getDb().getSelectedCategory());
            }
            postAction(new JSONObject(params));
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Posts a like or bookmark change to the feed-action endpoint, after pushing the given
     * analytics properties. message is shown only when the reply's status is "success". A reply
     * with no status shows nothing, and the error listener does nothing, so the local changes
     * already made remain.
     */
    private void postAction(JSONObject jsonObject, final String message, HashMap < String, Object > propertyMap) {
        Log.d(TAG, "postAction: ");
        Utils.pushCleverTapEvent(propertyMap, "user_activity", getActivity());
        PostApi api = new PostApi(Request.Method.POST, Constants.healthFeedSaveAction, jsonObject, new Response.Listener < JSONObject > () {
            @Override
            public void onResponse(JSONObject response) {
                try {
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
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getVolleyQueue().add(api);
    }

    /**
     * Posts the category selection built by saveCategory and closes its progress dialog on either
     * outcome. A reply with status "success" shows a confirmation; any other status shows a
     * generic error.
     */
    private void postAction(JSONObject pObj) {
        PostApi api = new PostApi(Request.Method.POST, Constants.healthfeedCategorySaveURL, pObj, new Response.Listener < JSONObject > () {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response.has("status")) {
                        String status = response.optString("status");
                        String message = response.optString("message");
                        if (status.equalsIgnoreCase("success")) {
                            Toast.makeText(getActivity(), "Interest saved", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        App.getVolleyQueue().add(api);
    }
}
