/*
 * Shows a scrolling list of health-feed articles, where null list entries become either a progress
 * row or a "more stories" card. A scroll listener asks an OnLoadMoreListener for the next page
 * when the user nears the end. The isLoading flag then blocks further requests until the host
 * calls setLoaded or notifyDataChanged. Article rows show the title, image, like and bookmark
 * state. A like or bookmark tap changes the model, writes the flag through postlocalLikeNBookmark
 * to the local database and the list, sends it to the server through postAction, and records
 * analytics events. Tapping an article or the "more stories" card opens HealthFeedActivity.
 */
package com.weldenex.alnenix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedCategory;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.RoundCornerTransformation;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingFeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FeedListAdapter";
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder inflates a layout for ITEM,
     * LOADING and LOADMORE_STORIES, and onBindViewHolder binds both ITEM and ITEM_THIN as article
     * rows.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_ITEM_THIN = 2;
    private final int VIEW_TYPE_LOADMORE_STORIES = 3;
    public static final int HEALTHFEED_FEEDBACK_AFTER_LOGIN = 4;
    private static final boolean FROM_HEALTHFEED_FRAGMENT = false;

    private final int LIKE = 1;
    private final int BOOKMARK = 2;
    boolean isMoreDataAvailable=true;
    /**
     * The most recently bound article holder, overwritten on every article bind. getPosition reads
     * its adapter position, so the field is null until the first article row has been bound.
     */
    ViewHolder holder;
    /**
     * Rating counters read from preferences in the constructor; each keeps 5 when its key is
     * absent.
     */
    long updatepos=5;
    long updatediff=5;
    Dialog dialog;

    /**
     * The list handed in by setData, kept by reference. Click handlers change its models in place,
     * and postlocalLikeNBookmark rebinds from it. Null entries are placeholder rows, not articles.
     */
    private ArrayList<HealthFeedModel> mFeedList = new ArrayList<>();
    private Context mContext;
    public Activity mActivity;
    private int lastPosition = -1;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold=9;
    /**
     * Refreshed on each downward scroll and compared with visibleThreshold to decide whether to
     * request another page.
     */
    private int lastVisibleItem=0, totalItemCount=0;
    /**
     * A single listener; setOnLoadMoreListener and setLoadMoreListener both replace it.
     */
    private OnLoadMoreListener mOnLoadMoreListener;

    private ArrayList<FeedCategory> horizontalList;

    /**
     * True from the moment a page is requested until setLoaded or notifyDataChanged clears it.
     * While true it blocks new requests and makes null entries render as the progress row.
     */
    private boolean isLoading;

    /**
     * The context must be an Activity, because it is cast to one on the next lines; any other
     * Context throws ClassCastException.
     */
    public TrendingFeedListAdapter(Context pContext) {
        this.mContext = pContext;
        this.mActivity = (Activity)pContext;
        // isContains guards each read, so a missing key keeps the initial value of 5; the getLong
        // default of 5 matches it.
        if(App.getPref().isContains("rating_count"))//has rate count
            updatepos = App.getPref().getLong("rating_count",5);
        if(App.getPref().isContains("rating_count_diff"))//rate diff count
            updatediff= App.getPref().getLong("rating_count_diff",5);

    }

    /**
     * The RecyclerView must use a LinearLayoutManager, since the cast fails otherwise. Each call
     * adds one more scroll listener, and every listener checks the same isLoading flag.
     */
    public void addOnScrollListener(RecyclerView mRecylerview) {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecylerview.getLayoutManager();
            mRecylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls (positive dy) are checked, so scrolling up, or a
                    // callback with dy of 0, never requests a page.
                    if (dy>0)
                    {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        // Worked example: with 20 items and the last visible row at position 11,
                        // 20 <= 11 + 9 holds and a page is requested; at position 10, 20 <= 19
                        // fails. A null entry already in the list means a placeholder row is
                        // showing, so no request is made.
                        if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && mOnLoadMoreListener != null
                                && !mFeedList.contains(null)) {
                            mOnLoadMoreListener.onLoadMore();
                            // Set after the callback returns. Until setLoaded or notifyDataChanged
                            // resets it, later scrolls skip the request.
                            isLoading=true;
                        }
                    }


                }

            });

    }

    /**
     * Picks the layout from the view type: the article card, the progress row, or the more-stories
     * card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed,parent,false);
            vh = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.loadmore_progress,parent,false);
            vh = new LoadingViewHolder(view);
        }else if(viewType==VIEW_TYPE_LOADMORE_STORIES)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_load_stories, parent,false);
            vh = new LoadMoreStoriesViewHolder(view);
        }


        return vh;
    }

    /**
     * Binds an article row (title, icons, click handlers and image) or wires up the more-stories
     * card. Progress rows need no binding.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pholder, int position) {
       // This is null for placeholder rows; it is only dereferenced inside the article branch and
       // by its click handlers.
       final HealthFeedModel data = mFeedList.get(position);
        if (getItemViewType(position) == VIEW_TYPE_ITEM_THIN || getItemViewType(position) == VIEW_TYPE_ITEM) {
            final ViewHolder holder = (ViewHolder)pholder;
            // Kept so that getPosition can report this row's position later.
            this.holder = holder;

            try {
                // re-decode the title bytes as UTF-8
                String title = data.getFeed_title();
                // Any character outside ISO-8859-1 becomes '?' in this step. Both charsets are
                // standard in Java, but the checked UnsupportedEncodingException must still be
                // caught; if it were thrown, the icons below would not be set.
                byte b[] = title.getBytes("ISO-8859-1");
                title = new String(b, "UTF-8");
                holder.articleTitle.setText(Html.fromHtml(title).toString());

                // Icons are set only for a logged-in user. Only the string "1" counts as set, so
                // null, "0" or any other value shows the empty icon.
                if(App.getCurrentUser()!=null) {
                    if (data.getFeed_mylike() != null) {
                        if (data.getFeed_mylike().equalsIgnoreCase("1")) {
                            holder.articleLikeIv.setImageResource(R.drawable.liked);
                        } else {
                            holder.articleLikeIv.setImageResource(R.drawable.like);
                        }
                    } else {
                        holder.articleLikeIv.setImageResource(R.drawable.like);
                    }

                    if (data.getFeed_bookmark() != null) {
                        if (data.getFeed_bookmark().equalsIgnoreCase("1")) {
                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
                        } else {
                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmark);
                        }
                    } else {
                        holder.articleBookmarkIv.setImageResource(R.drawable.bookmark);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (data.getFeed_attribution() == null) {
                try {
                    URL url = new URL(data.getFeed_link());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // Tapping the card rebinds the previously tapped row and the tapped row, records
            // analytics, bumps the read count through Utils.setHealthFeedCount, and then opens the
            // article.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // expandedPosition starts at -1, so the first tap has no earlier row to
                    // refresh.
                    if(expandedPosition>=0)
                    {
                        Log.d(TAG, "exppos"+expandedPosition);
                        notifyItemChanged(expandedPosition);
                    }
                    // The position is read at click time rather than captured at bind time,
                    // because rows may have shifted since this one was bound.
                    expandedPosition=pholder.getAdapterPosition();
                    notifyItemChanged(expandedPosition);
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("health_feed", "article_read");
                    Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);
                    // With a logged-in user the event carries the patient id, device id, gender,
                    // age and area; without one it carries only the device id.
                    if (App.getCurrentUser() != null) {

                        Tune.getInstance().measureEvent(new TuneEvent("article_read")
                                .withAttribute1(App.getCurrentUser().getPatientid())
                                .withAttribute2(Utils.getDeviceId(mContext))
                                .withAttribute3(App.getCurrentUser().getGender())
                                .withAttribute4(App.getCurrentUser().getAge())
                                .withAttribute5(App.getCurrentUser().getAreaName()));

                    } else {
                        Tune.getInstance().measureEvent(new TuneEvent("article_read")
                                .withAttribute2(Utils.getDeviceId(mContext))
                        );

                    }
                    Log.d(TAG, "onClick: healthfeed article clicked");
                    Utils.setHealthFeedCount();
                    // Gson serializes the whole model to a string stored under "data". The
                    // receiver therefore gets a JSON string nested inside the outer object, with
                    // "type" set to "readmore".
                    Gson gson = new Gson();
                    String modelData = gson.toJson(data);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("data",modelData);
                        obj.put("type","readmore");
                        // HealthFeedActivity receives the wrapper as the "obj" string extra. If
                        // building it throws JSONException, the error is logged and no activity is
                        // started.
                        Intent intent = new Intent(mContext, HealthFeedActivity.class);
                        intent.putExtra("obj", obj.toString());
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Share builds a plain-text ACTION_SEND intent. The re-decoded title is the subject,
            // and the body is the title and the feed comment separated by a newline.
            holder.articleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The broad catch means any failure here, such as a null title, is logged and
                    // nothing is shared.
                    try {
                        if (App.getCurrentUser() != null) {

                            Tune.getInstance().measureEvent(new TuneEvent("article_share_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));

                        } else {
                            Tune.getInstance().measureEvent(new TuneEvent("article_share_button")
                                            .withAttribute2(Utils.getDeviceId(mContext))

                            );

                        }
                        String title = data.getFeed_title();
                        byte b[] = title.getBytes("ISO-8859-1");
                        title = new String(b, "UTF-8");

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, title+"\n"+data.getFeed_comment());
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        sendIntent.setType("text/plain");
                        mContext.startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Bookmark toggles optimistically. The icon and the model change first, then the local
            // database and the list, then the server request is queued. The onErrorResponse
            // callback in postAction is empty, so nothing reverts on failure.
            holder.articleBookmarkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: bookmark clicked");
                    if(App.getCurrentUser()!=null) {
                        // A stored "1" means bookmarked, so this tap removes it. Null or any other
                        // value counts as not bookmarked, and the tap adds it.
                        if (data.getFeed_bookmark() != null) {
                            if (data.getFeed_bookmark().equalsIgnoreCase("1")) {
                                Log.d(TAG, "onClick: unbookmark");
                                // Cleared to null here; postlocalLikeNBookmark then writes "0" to
                                // every entry with this id. Both values render the empty bookmark
                                // icon.
                                data.setFeed_bookmark(null);
                                holder.articleBookmarkIv.setImageResource(R.drawable.bookmark);

                                HashMap<String, String> params = new HashMap<>();
                                params.put("post_id", data.getFeed_id());
                                params.put("action", "bookmark");
                                params.put("patient_id", App.getCurrentUser().getPatientid());
                                params.put("app_key", App.getCurrentUser().getAppkey());
                                // The "decrease" flag is sent only when removing. Adding sends the
                                // same fields without it.
                                params.put("decrease", "true");
                                // Updates the database and the list and rebinds every row before
                                // the request is queued.
                                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 0);
                                JSONObject jsonObject = new JSONObject(params);
                                postAction(jsonObject,"Article is un-bookmarked",new HashMap<String, Object>());
                                Tune.getInstance().measureEvent(new TuneEvent("article_unbookmark_button")
                                        .withAttribute1(App.getCurrentUser().getPatientid())
                                        .withAttribute2(Utils.getDeviceId(mContext))
                                        .withAttribute3(App.getCurrentUser().getGender())
                                        .withAttribute4(App.getCurrentUser().getAge())
                                        .withAttribute5(App.getCurrentUser().getAreaName()));
                            } else {
                                Log.d(TAG, "onClick: bookmark");
                                holder.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
                                data.setFeed_bookmark("1");
                                HashMap<String, String> params = new HashMap<>();
                                params.put("post_id", data.getFeed_id());
                                params.put("action", "bookmark");
                                params.put("patient_id", App.getCurrentUser().getPatientid());
                                params.put("app_key", App.getCurrentUser().getAppkey());
                                postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 1);
                                JSONObject jsonObject = new JSONObject(params);
                                postAction(jsonObject,"Article saved for later read",new HashMap<String, Object>());
                                Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button")
                                        .withAttribute1(App.getCurrentUser().getPatientid())
                                        .withAttribute2(Utils.getDeviceId(mContext))
                                        .withAttribute3(App.getCurrentUser().getGender())
                                        .withAttribute4(App.getCurrentUser().getAge())
                                        .withAttribute5(App.getCurrentUser().getAreaName()));

                            }
                        } else {
                            Log.d(TAG, "onClick: bookmark");
                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
                            data.setFeed_bookmark("1");

                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "bookmark");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 1);
                            JSONObject jsonObject = new JSONObject(params);
                            postAction(jsonObject,"Article saved for later read",new HashMap<String, Object>());
                            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));

                        }
                    }
                    else {
                        // Without a login the tap is still recorded, with only the device id, and
                        // nothing else changes apart from the toast.
                        Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button")
                                .withAttribute2(Utils.getDeviceId(mContext))

                        );
                        Toast.makeText(mContext, "Please login to bookmark", Toast.LENGTH_SHORT).show();

                    }
                }
            });

                // Like follows the same steps as bookmark but also keeps the displayed count in
                // feed_like, a numeric string.
                holder.articleLikeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: like clicked");
                        if(App.getCurrentUser()!=null) {
                            // This property map is passed to postAction, which pushes it before
                            // sending. Bookmark taps pass an empty map instead.
                            HashMap<String, Object> propertyMap = new HashMap<>();
                            propertyMap.put("health_feed", "article_liked");

                            if (data.getFeed_mylike() != null) {
                                if (data.getFeed_mylike().equalsIgnoreCase("1")) {
                                    if (data.getFeed_like() != null) {
                                        // Example: feed_like "12" becomes "11" on unlike. A null
                                        // count is left unchanged.
                                        String feedCount = (String.valueOf(Integer.parseInt(data.getFeed_like()) - 1));
                                        data.setFeed_like(feedCount);
                                    }
                                    holder.articleLikeIv.setImageResource(R.drawable.like);
                                    data.setFeed_mylike(null);

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("post_id", data.getFeed_id());
                                    params.put("action", "like");
                                    params.put("patient_id", App.getCurrentUser().getPatientid());
                                    params.put("app_key", App.getCurrentUser().getAppkey());
                                    params.put("decrease", "true");
                                    postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 0);
                                    JSONObject jsonObject = new JSONObject(params);
                                    postAction(jsonObject,"Article un-liked",propertyMap);
                                    Tune.getInstance().measureEvent(new TuneEvent("article_unlike_button")
                                            .withAttribute1(App.getCurrentUser().getPatientid())
                                            .withAttribute2(Utils.getDeviceId(mContext))
                                            .withAttribute3(App.getCurrentUser().getGender())
                                            .withAttribute4(App.getCurrentUser().getAge())
                                            .withAttribute5(App.getCurrentUser().getAreaName()));

                                } else {
                                    data.setFeed_mylike("1");
                                    if (data.getFeed_like() != null) {
                                        // Example: "12" becomes "13". With no count yet, the first
                                        // like sets "1".
                                        String feedCount = (String.valueOf(Integer.parseInt(data.getFeed_like()) + 1));
                                        data.setFeed_like(feedCount);
                                    } else {
                                        data.setFeed_like("1");
                                    }
                                    holder.articleLikeIv.setImageResource(R.drawable.liked);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("post_id", data.getFeed_id());
                                    params.put("action", "like");
                                    params.put("patient_id", App.getCurrentUser().getPatientid());
                                    params.put("app_key", App.getCurrentUser().getAppkey());
                                    postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                                    JSONObject jsonObject = new JSONObject(params);
                                    postAction(jsonObject,"Article liked",propertyMap);
                                    Tune.getInstance().measureEvent(new TuneEvent("article_like_button")
                                            .withAttribute1(App.getCurrentUser().getPatientid())
                                            .withAttribute2(Utils.getDeviceId(mContext))
                                            .withAttribute3(App.getCurrentUser().getGender())
                                            .withAttribute4(App.getCurrentUser().getAge())
                                            .withAttribute5(App.getCurrentUser().getAreaName()));

                                }
                            } else {
                                // A null like flag counts as not liked, so this takes the same
                                // path as liking.
                                data.setFeed_mylike("1");
                                if (data.getFeed_like() != null) {
                                    String feedCount = (String.valueOf(Integer.parseInt(data.getFeed_like()) + 1));
                                    data.setFeed_like(feedCount);
                                } else {
                                    data.setFeed_like("1");
                                }
                                holder.articleLikeIv.setImageResource(R.drawable.liked);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("post_id", data.getFeed_id());
                                params.put("action", "like");
                                params.put("patient_id", App.getCurrentUser().getPatientid());
                                params.put("app_key", App.getCurrentUser().getAppkey());
                                postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                                JSONObject jsonObject = new JSONObject(params);
                                postAction(jsonObject,"Article liked",propertyMap);
                                Tune.getInstance().measureEvent(new TuneEvent("article_like_button")
                                        .withAttribute1(App.getCurrentUser().getPatientid())
                                        .withAttribute2(Utils.getDeviceId(mContext))
                                        .withAttribute3(App.getCurrentUser().getGender())
                                        .withAttribute4(App.getCurrentUser().getAge())
                                        .withAttribute5(App.getCurrentUser().getAreaName()));
                            }
                        }else {
                            Tune.getInstance().measureEvent(new TuneEvent("article_like_button")
                                    .withAttribute2(Utils.getDeviceId(mContext))
                            );
                            Toast.makeText(mContext, "Please login to like article.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            // Picasso loads the image with rounded corners. It shows placeholder_bg while loading
            // and grey_background if the load fails.
            App.picasso.load(data.getFeed_image())
                        .transform(new RoundCornerTransformation(20,0))
                        .placeholder(R.drawable.placeholder_bg)
                        .error(R.drawable.grey_background)
                        .into(holder.articleImage);




        }

        // The more-stories card opens HealthFeedActivity with no extras, unlike the article tap,
        // which passes "obj".
        if(getItemViewType(position)==VIEW_TYPE_LOADMORE_STORIES)
        {
            final LoadMoreStoriesViewHolder holder = (LoadMoreStoriesViewHolder)pholder;
            holder.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("health_feed", "more_stories");
                    Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);
                    Intent intent = new Intent(mContext, HealthFeedActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }
    /**
     * Adapter position of the last tapped article row, or -1 before the first tap; only the card
     * click handler reads and writes it.
     */
    private int expandedPosition = -1;

    /**
     * Pushes the analytics map, then queues a POST of pObj to Constants.healthFeedSaveAction on
     * the app's Volley queue. The reply only decides which toast appears.
     */
    private void postAction(JSONObject pObj, final String message,final HashMap<String,Object> propertyMap){
        Log.d( TAG,"postAction: ");
        Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);
        PostApi api = new PostApi(Request.Method.POST, Constants.healthFeedSaveAction, pObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without "status" shows nothing. "success" in any letter case shows
                    // the caller's message; any other status shows a generic error. Exceptions in
                    // this handler are swallowed.
                    if (response.has("status")) {
                        if (response.optString("status").equalsIgnoreCase("success"))
                        {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, "Some error occured", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored, so the local change made before the call
            // stays in place.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getVolleyQueue().add(api);
    }
    /**
     * Writes the flag to the local database first, then to every list entry with a matching id, so
     * duplicates are all updated. The count is stored as the string "0" or "1". Null entries and
     * entries without an id are skipped. Any other exception is swallowed after the database
     * write and stops the loop part way.
     * setData then rebinds every row.
     */
    public void postlocalLikeNBookmark(String id,String column_name,int count)
    {

        App.getDb().updateHealthFeed(id,column_name,count);
        try {
            for (HealthFeedModel hm : mFeedList) {
                if (hm != null && hm.getFeed_id() != null && hm.getFeed_id().equalsIgnoreCase(id)) {
                    // Any column name other than "feed_mylike" is written to the bookmark field.
                    if (column_name.equalsIgnoreCase("feed_mylike")) {
                        hm.setFeed_mylike(count + "");
                    } else {
                        hm.setFeed_bookmark(count + "");
                    }
                }
            }
            // The same list is passed back, so notifyDataSetChanged rebinds every visible row with
            // the new flags.
            setData(mFeedList);
        }catch (Exception e)
        {}
    }
    /**
     * Stores the caller's list itself, not a copy, so later changes by either side are shared.
     * notifyDataSetChanged then rebinds all rows.
     */
    public void setData(ArrayList<HealthFeedModel> pFeedList) {
        this.mFeedList = pFeedList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFeedList == null ? 0 : mFeedList.size();
    }
    /**
     * Returns the adapter position of the last bound article holder. Before any article row is
     * bound, that holder is null.
     */
    public int getPosition(){
        return holder.getAdapterPosition();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry is the loading row while a page loads, and the "more stories" card
        // once the feed has no more pages. Any other entry is an article.
        return(mFeedList.get(position)!=null? VIEW_TYPE_ITEM : isLoading ? VIEW_TYPE_LOADING : VIEW_TYPE_LOADMORE_STORIES);
    }

    /**
     * Plays the drop-in animation only for positions beyond the highest one animated so far, so
     * scrolling back up does not replay it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * The id is the position itself, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called by the host once a page has arrived. It re-enables load requests and makes null
     * entries resolve to the more-stories card when they are next bound.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Holds only the progress layout; nothing is bound to it.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The card found by more_stories_cv is the tap target that opens the full feed.
     */
    public static class LoadMoreStoriesViewHolder extends RecyclerView.ViewHolder
    {
        CardView loadMore;
        public LoadMoreStoriesViewHolder(View itemView) {
            super(itemView);
            loadMore = (CardView)itemView.findViewById(R.id.more_stories_cv);
        }
    }


    /**
     * Caches the views of an article row: container takes the open-article tap, and the three
     * icons take the like, bookmark and share taps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView articleImage;
        public TextView articleTitle;
        public ImageView articleLikeIv;
        public ImageView articleBookmarkIv;
        public ImageView articleShare;
        LinearLayout container,feedback;
        CardView healthRate;
        TextView message;
        RatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            articleImage = (ImageView) itemView.findViewById(R.id.iv_article_image);
            articleTitle = (TextView) itemView.findViewById(R.id.tv_article_title);
            articleLikeIv = (ImageView) itemView.findViewById(R.id.like_iv);
            articleBookmarkIv =(ImageView) itemView.findViewById(R.id.bookmark_iv);
            articleShare = (ImageView) itemView.findViewById(R.id.share_iv);
            container = (LinearLayout) itemView.findViewById(R.id.container);

        }
    }

    /**
     * Clears the loading flag, the same as setLoaded, and refreshes the last item.
     */
    public void notifyDataChanged(){
        isLoading = false;
        notifyItemChanged(mFeedList.size() - 1);
    }

    /**
     * Same effect as setOnLoadMoreListener: replaces the single listener.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.mOnLoadMoreListener = loadMoreListener;
    }

    /**
     * Implemented by the host to fetch and append the next page. It is called while isLoading is
     * still false, and further requests stay blocked until setLoaded or notifyDataChanged runs.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }



}
