/*
 * Shows health-feed articles in a RecyclerView, built from a list of HealthFeedModel in which a
 * null entry becomes a "more stories" card. Binding an article fills its title, its like and
 * bookmark icons (only for a logged-in user) and its image, and wires the taps. A card tap opens
 * HealthFeedActivity with the model as JSON. Like and bookmark taps change the model and icon at
 * once, write the flag to the local database through postlocalLikeNBookmark (which reloads the
 * list through setData), and send the action to the server through postAction. The list field is
 * the state shared by binding, the taps and setData.
 */
package com.weldenex.alnenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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

/**
 * Serves two kinds of rows: full article cards for non-null entries and a single-button card for
 * null entries.
 */
public class HomeFeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FeedListAdapter";

    /**
     * View type codes that onCreateViewHolder matches to a layout; the item, more-stories and
     * rating codes each have their own branch there.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_ITEM_THIN = 2;
    private final int VIEW_TYPE_LOADMORE_STORIES = 3;
    private final int VIEW_TYPE_RATING = 4;

    private final int LIKE = 1;
    private final int BOOKMARK = 2;


    private static final boolean FROM_HEALTHFEED_FRAGMENT = false;
    public static final int HEALTHFEED_FEEDBACK_AFTER_LOGIN = 4;


    /**
     * Kept for inflating layouts and for starting activities from the click handlers.
     */
    private Context mContext;
    /**
     * Backing list for every row; setData swaps in a new list instead of editing this one.
     */
    private ArrayList<HealthFeedModel> mFeedList;
    /**
     * -1 means no row is expanded; the card click handler checks this before refreshing that row.
     */
    private int expandedPosition = -1;
    public Activity mActivity;
    ViewHolder holder;
    /**
     * Return slot shared by every onCreateViewHolder call, so it still holds the last holder that
     * was created.
     */
    RecyclerView.ViewHolder vh;



    /**
     * Starts with an empty list, so getItemCount is 0 until setData is called.
     */
    public HomeFeedListAdapter(Context pContext) {
        mFeedList = new ArrayList<>();
        this.mContext = pContext;
        // The cast requires the caller to pass an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity)pContext;
        // Field initializers run before this body, so updatepos and updatediff start at 5 and are
        // overwritten only when the preference key exists.
        if (App.getPref().isContains("rating_count"))
            updatepos=App.getPref().getLong("rating_count",5);
        if (App.getPref().isContains("rating_count_diff"))
            updatediff=App.getPref().getLong("rating_count_diff",5);


    }

    /**
     * A null entry in the feed list stands for the "more stories" card.
     */
    @Override
    public int getItemViewType(int position) {

        // Every non-null entry maps to the full article card.
        return mFeedList.get(position) == null ? VIEW_TYPE_LOADMORE_STORIES : VIEW_TYPE_ITEM;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        // Each branch inflates with attachToRoot false, because RecyclerView attaches the row view
        // itself.
        if (viewType == VIEW_TYPE_ITEM) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed_new, parent, false);
             vh = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADMORE_STORIES) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_load_stories, parent, false);
             vh = new HomeFeedListAdapter.LoadMoreStoriesViewHolder(view);
        }
        else if(viewType == VIEW_TYPE_RATING){
            View view = LayoutInflater.from(mContext).inflate(R.layout.healhfeed_rate, parent, false);
            vh = new HomeFeedListAdapter.RatingViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pholder, final int position) {

        Log.d(TAG, "onBindViewHolder: ");
        // For a more-stories row this is null; it is used only inside the article branch.
        final HealthFeedModel data = mFeedList.get(position);

        if (this.getItemViewType(position) == VIEW_TYPE_ITEM) {
            final ViewHolder holder = (ViewHolder) pholder;

            try {
                // Takes the title's chars as ISO-8859-1 bytes and reads those bytes as UTF-8,
                // which turns UTF-8 text that was read as Latin-1 back into the right letters; for
                // example "Ã©" (bytes C3 A9) becomes "é".
                String title = new String(data.getFeed_title().getBytes("ISO-8859-1"), "UTF-8");
                // Html.fromHtml resolves tags and entities, and toString keeps only the plain
                // text, so markup never shows in the title.
                holder.articleTitle.setText(Html.fromHtml(title).toString());

                // Both flags are strings where only "1" (any case) counts as set; null or any
                // other value shows the empty icon.
                if(App.getCurrentUser()!=null){
                    if (data.getFeed_mylike() != null) {
                        if (data.getFeed_mylike().equalsIgnoreCase("1"))
                            holder.articleLikeIv.setImageResource(R.drawable.liked);
                        else
                            holder.articleLikeIv.setImageResource(R.drawable.like);
                    } else {
                        holder.articleLikeIv.setImageResource(R.drawable.like);
                    }

                    if (data.getFeed_bookmark() != null) {
                        if (data.getFeed_bookmark().equalsIgnoreCase("1"))
                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
                        else
                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmark);
                    } else {
                        holder.articleBookmarkIv.setImageResource(R.drawable.bookmark);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                // The link is parsed only when there is no attribution; a malformed link is logged
                // and binding continues.
                if (data.getFeed_attribution() == null) {
                    URL url = new URL(data.getFeed_link());

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


            // Listeners are set anew on every bind, so a recycled holder always acts on the model
            // of its current position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandedPosition >= 0) {
                        Log.d(TAG, "exppos" + expandedPosition);
                        notifyItemChanged(expandedPosition);
                    }
                    notifyItemChanged(expandedPosition);


                    // Records the article read as an analytics event before opening the article
                    // screen.
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("health_feed", "article_read");
                    Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);

                    Tune.getInstance().measureEvent(new TuneEvent("article_read").withAttribute2(Utils.getDeviceId(mContext)));

                    Log.d(TAG, "onClick: healthfeed article clicked");

                    Utils.setHealthFeedCount();


                    // Gson serializes the whole bound model into a string, which goes under "data"
                    // in a wrapper object with type "readmore"; the activity gets the wrapper as
                    // the string extra "obj".
                    Gson gson = new Gson();
                    String modelData = gson.toJson(data);

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("data", modelData);
                        obj.put("type", "readmore");

                        Intent intent = new Intent(mContext, HealthFeedActivity.class);
                        intent.putExtra("obj", obj.toString());
                        // The context is an Activity, so the new screen starts in the current task
                        // without extra intent flags.
                        mContext.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Toggles the bookmark optimistically: the model and icon change first, then the local
            // row and the server request follow.
            holder.articleBookmarkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Log.d(TAG, "onClick: bookmark clicked");

                    if (App.getCurrentUser() != null) {

                        //Already Bookmarked
                        if (data.getFeed_bookmark() != null && data.getFeed_bookmark().equalsIgnoreCase("1")) {
                            Log.d(TAG, "onClick: unbookmark");

                            // Cleared to null rather than "0"; binding treats both the same way
                            // and shows the empty icon.
                            data.setFeed_bookmark(null);
                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmark);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "bookmark");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            // This flag is the only difference from the bookmark request below;
                            // both send the same post, action, patient and key fields.
                            params.put("decrease", "true");
                            // Writes 0 to the local row before the request, then reloads the list,
                            // so the row rebinds from the database copy.
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 0);
                            // An empty property map means the analytics push inside postAction
                            // carries no properties.
                            postAction(new JSONObject(params), "Article is un-bookmarked", new HashMap<String, Object>());

                            Tune.getInstance().measureEvent(new TuneEvent("article_unbookmark_button").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(mContext)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));

                        }
                        else {
                            Log.d(TAG, "onClick: bookmark");

                            holder.articleBookmarkIv.setImageResource(R.drawable.bookmarked);
                            data.setFeed_bookmark("1");

                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "bookmark");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 1);
                            postAction(new JSONObject(params), "Article saved for later read", new HashMap<String, Object>());

                            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(mContext)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                        }
                    }
                    else {

                        Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button").withAttribute2(Utils.getDeviceId(mContext)));
                        Toast.makeText(mContext, "Please login to bookmark", Toast.LENGTH_SHORT).show();

                    }

                }
            });

            holder.articleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any exception, including a missing title or a failing intent, is swallowed,
                    // so the tap then does nothing.
                    try {

                        // Share article
                        if (App.getCurrentUser()!=null)
                            Tune.getInstance().measureEvent(new TuneEvent("article_share_button").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(mContext)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                        else Tune.getInstance().measureEvent(new TuneEvent("article_share_button").withAttribute2(Utils.getDeviceId(mContext)));


                        // Same Latin-1-to-UTF-8 repair as in binding, so the shared title matches
                        // the one shown.
                        String title = new String(data.getFeed_title().getBytes("ISO-8859-1"), "UTF-8");

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Body is the title, a newline and the feed comment; the subject is the
                        // title alone.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + data.getFeed_comment());
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        sendIntent.setType("text/plain");
                        mContext.startActivity(sendIntent);

                    } catch (Exception e) {
                    }

                }
            });

            // Toggles the like optimistically and keeps the count string in the model in step:
            // un-like takes one off, like adds one.
            holder.articleLikeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Log.d(TAG, "onClick: like clicked");

                    if (App.getCurrentUser() != null) {

                        HashMap<String, Object> propertyMap = new HashMap<>();
                        propertyMap.put("health_feed", "article_liked");


                        // Already liked
                        if (data.getFeed_mylike() != null && data.getFeed_mylike().equalsIgnoreCase("1")) {

                            // The count is a numeric string; for example "12" becomes "11". A
                            // non-numeric count makes parseInt throw NumberFormatException, which
                            // this handler does not catch.
                            if (data.getFeed_like() != null) {
                                String feedCount = String.valueOf((Integer.parseInt(data.getFeed_like()) - 1));
                                data.setFeed_like(feedCount);
                            }
                            holder.articleLikeIv.setImageResource(R.drawable.like);
                            // Cleared to null, which binding and the test above both treat as not
                            // liked.
                            data.setFeed_mylike(null);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "like");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            params.put("decrease", "true");
                            // Writes 0 to the local like column, then the list reloads and this
                            // row rebinds from the database copy.
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 0);
                            // The property map still reads "article_liked" on an un-like, because
                            // the same map serves both branches.
                            postAction(new JSONObject(params), "Article un-liked", propertyMap);

                            Tune.getInstance().measureEvent(new TuneEvent("article_unlike_button").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(mContext)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                        }

                        else {

                            data.setFeed_mylike("1");

                            // A missing count starts at "1"; an existing one goes up by one, for
                            // example "4" becomes "5".
                            if (data.getFeed_like() != null) {
                                String feedCount = String.valueOf((Integer.parseInt(data.getFeed_like()) + 1));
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
                            // Writes 1 to the local like column before sending the request, as in
                            // the bookmark branch.
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                            postAction(new JSONObject(params), "Article liked", propertyMap);

                            Tune.getInstance().measureEvent(new TuneEvent("article_like_button").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(mContext)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));

                        }
                    }
                    else {

                        Tune.getInstance().measureEvent(new TuneEvent("article_like_button").withAttribute2(Utils.getDeviceId(mContext)));
                        Toast.makeText(mContext, "Please login to like article.", Toast.LENGTH_SHORT).show();

                    }

                }
            });

            // Shows the placeholder while the image loads and the grey background if loading
            // fails, with a rounded-corner transform on the result.
            App.picasso.load(data.getFeed_image())
                    .transform(new RoundCornerTransformation(20,0))
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.grey_background)
                    .into(holder.articleImage);

        }

        // Loadmore stories

        else if (this.getItemViewType(position) == VIEW_TYPE_LOADMORE_STORIES) {
            // This local holder shadows the field of the same name.
            LoadMoreStoriesViewHolder holder = (LoadMoreStoriesViewHolder) pholder;
            // Opens the feed screen without the "obj" extra, unlike the article tap, which passes
            // the serialized model.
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
     * Sends the analytics event first, then queues a POST of the like or bookmark body; the toast
     * text depends only on the server's answer.
     */
    private void postAction(JSONObject pObj, final String message, HashMap<String, Object> propertyMap) {
        Log.d(TAG, "postAction: ");

        // Runs even when the map is empty, as for bookmarks.
        Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);
        PostApi api = new PostApi(Request.Method.POST, Constants.healthFeedSaveAction, pObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Shows the caller's message only when status is "success" in any case; any
                    // other status shows a generic error, and a reply with no status shows
                    // nothing.
                    if (response.has("status")) {
                        if (response.optString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "Some error occured", Toast.LENGTH_SHORT).show();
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

        // Runs on the shared Volley queue; Volley calls the listeners on the main thread by
        // default, so the toasts can be shown from them.
        App.getVolleyQueue().add(api);

    }



    /**
     * Updates one column of one local feed row by id, then replaces the whole list with the home
     * trending query, so after a like or bookmark the rows match that query and not the previous
     * list.
     */
    public void postlocalLikeNBookmark(String id, String column, int value) {

        App.getDb().updateHealthFeed(id, column, value);

            setData(App.getDb().getTrendingHealthFeedListHome());
    }


    @Override
    public int getItemCount() {
        // setData accepts a null list, and this guard then reports 0 rows instead of throwing.
        return mFeedList == null ? 0 : mFeedList.size();
    }


    /**
     * Looks up the row's views once when the holder is built, so binding only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView articleImage;
        public TextView articleTitle;
        public ImageView articleLikeIv;
        public ImageView articleBookmarkIv;
        public ImageView articleShare;
        public RelativeLayout leftRearView;
        public LinearLayout container;
        public CardView basecardview;
        public RelativeLayout baselayout;


        public ViewHolder(View itemView) {
            super(itemView);
            articleImage = (ImageView) itemView.findViewById(R.id.iv_article_image);
            articleTitle = (TextView) itemView.findViewById(R.id.tv_article_title);
            articleLikeIv = (ImageView) itemView.findViewById(R.id.like_iv);
            articleBookmarkIv = (ImageView) itemView.findViewById(R.id.bookmark_iv);
            articleShare = (ImageView) itemView.findViewById(R.id.share_iv);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            // The generic findViewById infers the target type, so these two lookups need no cast.
            basecardview = itemView.findViewById(R.id.basecard);
            baselayout = itemView.findViewById(R.id.baselayout);
        }
    }


    /**
     * Ids are positions, so an entry's id changes whenever the list is reordered or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list by reference without copying it, and redraws every row.
     */
    public void setData(ArrayList<HealthFeedModel> pFeedList) {
        this.mFeedList = pFeedList;
        notifyDataSetChanged();
    }

    /**
     * Holds only the clickable card that opens the full feed.
     */
    public static class LoadMoreStoriesViewHolder extends RecyclerView.ViewHolder {
        CardView loadMore;

        public LoadMoreStoriesViewHolder(View itemView) {
            super(itemView);
            loadMore = (CardView) itemView.findViewById(R.id.more_stories_cv);
        }

    }
    /**
     * Holds the card and the rating bar of the rating layout.
     */
    public static  class RatingViewHolder extends RecyclerView.ViewHolder {
       CardView container;
        RatingBar ratingBar;
        public RatingViewHolder(View itemView) {
            super(itemView);
            container=itemView.findViewById(R.id.healthfeed_rate);
            ratingBar=itemView.findViewById(R.id.healthfeed_rating_bar);

        }

    }
    HashMap<String,Object> propertyMap = new HashMap<>();
    /**
     * Default of 5 for both values; the constructor replaces them from the preferences when the
     * keys are present.
     */
    long  updatepos=5;
    long updatediff=5;
    boolean isMoreDataAvailable = true;

}
