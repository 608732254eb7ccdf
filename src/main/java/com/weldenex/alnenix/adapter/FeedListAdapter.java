/*
 * Adapts a list of health-feed articles to a RecyclerView. Each article becomes a card with its
 * title, description, image, like and bookmark icons, share action and tag chips. A null entry in
 * the list becomes a loading spinner row instead. Scroll listeners ask an OnLoadMoreListener for
 * more data as the end nears, and a shared isLoading flag blocks repeat requests until setLoaded
 * is called. Like and bookmark taps change the model, icon and local database at once, then post
 * the action to the server. A successful reply shows a toast and broadcasts a refresh intent.
 */
package com.weldenex.alnenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.app.AppConfig;
import com.weldenex.alnenix.fragment.HealthFeedForYouFragment;
import com.weldenex.alnenix.fragment.HealthFeedTagAndBookmarkFragment;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FeedListAdapter";
    /**
     * getItemViewType returns these two values, and onCreateViewHolder inflates a layout for each.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    int color_1 = Color.parseColor("#9933ff");
    int color_2 = Color.parseColor("#d580ff");
    int color_3 = Color.parseColor("#00b33c");
    int color_4 = Color.parseColor("#e60073");
    int color_5 = Color.parseColor("#4775d1");
    int[] colors = new int[]{color_1, color_2, color_3, color_4, color_5};
    public ArrayList<HealthFeedModel> mFeedList;
    public Activity mActivity;
    Picasso mPicasso;
    private Context mContext;
    /**
     * Highest position animated so far; setAnimation only animates positions beyond it, starting
     * at -1 so position 0 qualifies.
     */
    private int lastPosition = -1;
    /**
     * True from the moment onLoadMore is fired until setLoaded is called, so one approach to the
     * end triggers only one load.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * A load fires once the last visible position is within visibleThreshold of the item count,
     * e.g. 20 items with position 11 visible gives 20 <= 11 + 9.
     */
    private int lastVisibleItem = 0, totalItemCount = 0, visibleThreshold = 9;
    /**
     * True shows tag chips and keeps rows after un-bookmarking; false (the tag/bookmark list)
     * hides tags and removes a row when it is un-bookmarked.
     */
    private boolean FROM_HEALTHFEED_FRAGMENT = true;

    /**
     * The context must be an Activity because it is cast for mActivity; the fragment flag keeps
     * its default of true.
     */
    public FeedListAdapter(Context pContext) {
        this.mFeedList = new ArrayList<>();
        mContext = pContext;
        mActivity = (Activity) pContext;
        mPicasso = AppConfig.getPicasso(pContext);
    }

    /**
     * Sets the fragment flag explicitly; mActivity stays null with this constructor.
     */
    public FeedListAdapter(Context pContext, boolean pHealthfeedFragment) {
        this.mFeedList = new ArrayList<>();
        mContext = pContext;
        FROM_HEALTHFEED_FRAGMENT = pHealthfeedFragment;
        mPicasso = AppConfig.getPicasso(pContext);
    }

    /**
     * HealthFeedForYouFragment.mRecyclerView must already be set and use a LinearLayoutManager, or
     * the cast or lookup fails.
     */
    public void addOnScrollForHealthFeedlistFragment() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) HealthFeedForYouFragment.mRecyclerView.getLayoutManager();
        HealthFeedForYouFragment.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Counts are re-read on every scroll event, so the check uses the manager's live
                // item count, which includes any null loading row.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so loading stays blocked until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Same threshold logic as the for-you variant, bound to the tag/bookmark fragment's static
     * RecyclerView and sharing this adapter's isLoading flag.
     */
    public void addOnScrollForHealthFeedTagAndBookmarkFragment() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) HealthFeedTagAndBookmarkFragment.mRecyclerView.getLayoutManager();
        HealthFeedTagAndBookmarkFragment.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType reach here; any other value would leave vh null.
        RecyclerView.ViewHolder vh = null;
        View view;
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_feed, parent, false);
            vh = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(mContext).inflate(R.layout.loadmore_progress, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pholder, final int position) {

        Log.d(TAG, "onBindViewHolder: ");
        if (pholder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) pholder;
            // Positions reaching here hold non-null models, since a null entry is given the
            // loading type.
            final HealthFeedModel data = mFeedList.get(position);
            try {
                // Encodes the text as ISO-8859-1 and decodes those bytes as UTF-8, so text whose
                // UTF-8 bytes were read as Latin-1 shows its intended characters; both charsets
                // are built into Java, so the catch below is not reached for them.
                final String desc = new String(data.getFeed_description().getBytes("ISO-8859-1"), "UTF-8");
                String title = new String(data.getFeed_title().getBytes("ISO-8859-1"), "UTF-8");
                // Html.fromHtml parses markup and entities, and toString keeps only the plain
                // text.
                holder.feedTitle.setText(Html.fromHtml(title).toString());
                holder.feedDescription.setText(Html.fromHtml(desc).toString());

                // The like icon is only set for a logged-in user; only the exact value "1",
                // ignoring case, shows the liked drawable.
                if (App.getCurrentUser() != null) {
                    if (data.getFeed_mylike() != null) {
                        if (data.getFeed_mylike().equalsIgnoreCase("1")) {
                            holder.likeIv.setImageResource(R.drawable.liked);
                        } else {
                            holder.likeIv.setImageResource(R.drawable.like);
                        }
                    } else {
                        holder.likeIv.setImageResource(R.drawable.like);
                    }
                }

                // Null or any value other than "1" shows the empty bookmark icon, matching the
                // toggle test in the bookmark click handler.
                if (data.getFeed_bookmark() != null) {
                    if (data.getFeed_bookmark().equalsIgnoreCase("1")) {
                        holder.bookmarkIv.setImageResource(R.drawable.bookmarked);
                    } else {
                        holder.bookmarkIv.setImageResource(R.drawable.bookmark);
                    }
                } else {
                    holder.bookmarkIv.setImageResource(R.drawable.bookmark);
                }

                // The null branch clears the tag row so that a reused holder does not keep another
                // article's chips.
                if (FROM_HEALTHFEED_FRAGMENT) {
                    if (data.getFeed_tags() != null) {
                        // For "diet,sleep" this gives two chips; spaces are not trimmed, and
                        // trailing empty pieces are dropped by split.
                        String[] tagNamesArr = data.getFeed_tags().split(",");
                        createTags(tagNamesArr, holder);
                    } else {
                        holder.feed_tags.removeAllViews();
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (data.getFeed_attribution() == null) {
                try {
                    URL mUrl = new URL(data.getFeed_link());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Listeners are attached on every bind, so each one holds the model and holder of the
            // current binding.
            holder.shareFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (App.getCurrentUser() != null) {
                            /**TUNE article share event**/
                            Tune.getInstance().measureEvent(new TuneEvent("article_share_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));
                        } else {
                            Tune.getInstance().measureEvent(new TuneEvent("article_share_button")
                                    .withAttribute2(Utils.getDeviceId(mContext)));
                        }
                        // Uses the same Latin-1 to UTF-8 re-decoding as the bound title, so the
                        // shared subject matches what the card shows.
                        String title = new String(data.getFeed_title().getBytes("ISO-8859-1"), "UTF-8");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared body is the title, a newline, then feed_comment, which
                        // becomes the text "null" if the comment is absent; the plain-text
                        // ACTION_SEND is started directly from the adapter's context.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + data.getFeed_comment());
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        sendIntent.setType("text/plain");
                        mContext.startActivity(sendIntent);
                    } catch (Exception ee) {
                    }
                }
            });

            // A tap anywhere on the card logs analytics events, with the user's attributes when
            // logged in or only the device id otherwise, then opens the article.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("health_feed", "personalized_Articles_read");
                    Utils.pushCleverTapEvent(propertyMap, "home_screen", mContext);
                    if (App.getCurrentUser() != null) {
                        /**TUNE article read event**/
                        Tune.getInstance().measureEvent(new TuneEvent("article_read")
                                .withAttribute1(App.getCurrentUser().getPatientid())
                                .withAttribute2(Utils.getDeviceId(mContext))
                                .withAttribute3(App.getCurrentUser().getGender())
                                .withAttribute4(App.getCurrentUser().getAge())
                                .withAttribute5(App.getCurrentUser().getAreaName()));
                    } else {
                        Tune.getInstance().measureEvent(new TuneEvent("article_read")
                                .withAttribute2(Utils.getDeviceId(mContext)));
                    }
                    Gson gson = new Gson();
                    // The whole model is serialized with Gson and nested as a string under "data",
                    // with type "readmore", in the "obj" extra that HealthFeedActivity receives.
                    String modelData = gson.toJson(data);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("data", modelData);
                        obj.put("type", "readmore");
                        Intent intent = new Intent(mContext, HealthFeedActivity.class);
                        intent.putExtra("obj", obj.toString());
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            (holder.likeIv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests only get a toast and a device-id-only event; the model is left
                    // unchanged.
                    Log.d(TAG, "onClick: like clicked");
                    String feedCount;
                    if (App.getCurrentUser() != null) {
                        if (data.getFeed_mylike() != null && data.getFeed_mylike().equalsIgnoreCase("1")) {
                            // Only a feed_mylike of "1" counts as liked here. A null count stays
                            // null; any other stored count must hold a decimal integer, or parseInt
                            // throws. Clearing feed_mylike to null makes the next tap take the like
                            // branch.
                            // The model, icon and local database change before the server request
                            // is queued, so the new state shows at once without waiting for the
                            // response.
                            if (data.getFeed_like() != null) {
                                feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) - 1);
                                data.setFeed_like(feedCount);
                            }
                            holder.likeIv.setImageResource(R.drawable.like);
                            data.setFeed_mylike(null);
                            /** for like **/
                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "like");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            // The "decrease" flag is what separates an unlike from a like request;
                            // both send action "like".
                            params.put("decrease", "true");
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 0);
                            postAction(new JSONObject(params), "Article un-liked");
                    /**TUNE article unlike action**/
                            Tune.getInstance().measureEvent(new TuneEvent("article_unlike_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));
                        } else {
                            // Liking from any state other than "1" sets the flag and raises the
                            // count, e.g. "4" becomes "5" and null becomes "1"; the request then
                            // carries no "decrease" key.
                            data.setFeed_mylike("1");
                            if (data.getFeed_like() != null) {
                                feedCount = String.valueOf(Integer.parseInt(data.getFeed_like()) + 1);
                                data.setFeed_like(feedCount);
                            } else {
                                data.setFeed_like("1");
                            }
                            holder.likeIv.setImageResource(R.drawable.liked);
                            /** for like **/
                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "like");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());

                            // The local row's feed_mylike column is set to 1 before the server
                            // call, so stored data matches the icon even if the request fails.
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mylike", 1);
                            postAction(new JSONObject(params), "Article liked");
                        /**TUNE article like action**/
                            Tune.getInstance().measureEvent(new TuneEvent("article_like_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));
                        }
                    } else {
                        Toast.makeText(mContext, "Please login to like article.", Toast.LENGTH_SHORT).show();
                        Tune.getInstance().measureEvent(new TuneEvent("article_like_button")
                                .withAttribute2(Utils.getDeviceId(mContext)));
                    }
                }
            });

            (holder.bookmarkIv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG, "onClick: bookmark clicked");
                    if (App.getCurrentUser() != null) {
                        // Bookmarks toggle like likes: "1" is cleared to null, and anything else
                        // becomes "1", with the local feed_mybookmark column set to 0 or 1.
                        if (data.getFeed_bookmark() != null && data.getFeed_bookmark().equalsIgnoreCase("1")) {
                            data.setFeed_bookmark(null);
                            holder.bookmarkIv.setImageResource(R.drawable.bookmark);
                            /** for bookmark **/
                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "bookmark");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            params.put("decrease", "true");
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 0);
                            postAction(new JSONObject(params), "Article is un-bookmarked");
                            /**TUNE article unbookmark event**/
                            Tune.getInstance().measureEvent(new TuneEvent("article_unbookmark_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));
                            // In the tag/bookmark list an un-bookmarked article leaves the list at
                            // once; indexOf finds it by the model's equals, and notifyItemRemoved
                            // animates only that row away.
                            if (!FROM_HEALTHFEED_FRAGMENT) {
                                try {
                                    int pos = mFeedList.indexOf(data);
                                    mFeedList.remove(pos);
                                    notifyItemRemoved(pos);
                                    // When the last row goes, the fragment's static list view is
                                    // hidden and its empty message is shown instead.
                                    if (mFeedList != null && mFeedList.size() == 0) {
                                        HealthFeedTagAndBookmarkFragment.mRecyclerView.setVisibility(View.GONE);
                                        HealthFeedTagAndBookmarkFragment.empty_msg.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ee) {
                                }
                            }
                        } else {
                            // Unlike the unlike branch, nothing is removed here, because
                            // bookmarking adds rather than drops an article from a bookmark view.
                            holder.bookmarkIv.setImageResource(R.drawable.bookmarked);
                            data.setFeed_bookmark("1");
                            /** for bookmark **/
                            HashMap<String, String> params = new HashMap<>();
                            params.put("post_id", data.getFeed_id());
                            params.put("action", "bookmark");
                            params.put("patient_id", App.getCurrentUser().getPatientid());
                            params.put("app_key", App.getCurrentUser().getAppkey());
                            postlocalLikeNBookmark(data.getFeed_id(), "feed_mybookmark", 1);
                            postAction(new JSONObject(params), "Article saved for later read");
                        /**TUNE article bookmark event**/
                            Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button")
                                    .withAttribute1(App.getCurrentUser().getPatientid())
                                    .withAttribute2(Utils.getDeviceId(mContext))
                                    .withAttribute3(App.getCurrentUser().getGender())
                                    .withAttribute4(App.getCurrentUser().getAge())
                                    .withAttribute5(App.getCurrentUser().getAreaName()));
                        }
                    } else {
                        Tune.getInstance().measureEvent(new TuneEvent("article_bookmark_button")
                                .withAttribute2(Utils.getDeviceId(mContext)));
                        Toast.makeText(mContext, "Please login to bookmark", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            // Picasso shows placeholder_bg while loading and grey_background if the image cannot
            // be loaded.
            mPicasso.load(data.getFeed_image()).placeholder(R.drawable.placeholder_bg).error(R.drawable.grey_background).into(holder.feedImage);

        } else if (pholder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) pholder;
            // Loading rows have no data; the spinner is simply set to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Sends the action JSON by POST to Constants.healthFeedSaveAction through the app's shared
     * Volley queue.
     */
    private void postAction(JSONObject pObj, final String message) {
        PostApi api = new PostApi(Request.Method.POST, Constants.healthFeedSaveAction, pObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without a "status" key produces nothing; "success" in any case shows
                    // the caller's message and broadcasts a refresh, and any other status shows a
                    // generic error toast.
                    if (response.has("status")) {
                        if (response.optString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            sendBroadcast();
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

        // The request runs asynchronously, and its callbacks run after the local model and icon
        // were already changed.
        App.getVolleyQueue().add(api);

    }


    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show up here after a notify.
     */
    public void setData(ArrayList<HealthFeedModel> pFeedList) {
        mFeedList = pFeedList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mFeedList == null ? 0 : mFeedList.size();
    }

    /**
     * Call once a load requested through onLoadMore has finished, so the scroll listener can fire
     * again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A caller shows the spinner row by adding null to the list, and removes it before
        // appending real items.
        return mFeedList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Each position animates at most once, and only when it is beyond lastPosition; scrolling back
     * up shows no animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Rebuilds the chip row from scratch for each bind: existing views are removed, then one
     * TextView is added per tag in array order.
     */
    private void createTags(final String[] pTags, ViewHolder pViewHolder) {
        pViewHolder.feed_tags.removeAllViews();
        for (int i = 0; i < pTags.length; i++) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            final int TextId = i;
            textView.setText(pTags[i]);

            // Ids are the tag's index, so they restart from 0 in each card.
            textView.setId(i);

            textView.setBackground(mContext.getResources().getDrawable(R.drawable.health_feed_tags_border));
            textView.setTextColor(mContext.getResources().getColor(R.color.healthfeed_text_color));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These LinearLayout params replace the TableLayout params set above; the 10-pixel
            // right margin spaces out adjacent chips.
            llp.setMargins(0, 0, 10, 0);
            textView.setLayoutParams(llp);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject obj = new JSONObject();
                        // TextId captures this loop's index, so each chip opens HealthFeedActivity
                        // with its own tag under type "tag".
                        obj.put("tag", pTags[TextId]);
                        obj.put("type", "tag");
                        Intent intent = new Intent(mContext, HealthFeedActivity.class);
                        intent.putExtra("obj", obj.toString());
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            pViewHolder.feed_tags.addView(textView);
        }

    }

    /**
     * Holds the card views that onBindViewHolder fills; the layout list_item_feed must contain
     * every id looked up here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView likeIv;
        public ImageView bookmarkIv;
        ImageView feedImage;
        TextView feedTitle;
        TextView feedDescription;
        LinearLayout container;
        ImageView shareFeed;
        RelativeLayout bottom_layout;
        LinearLayout feed_tags, likeFeed;
        LinearLayout readMore;

        public ViewHolder(View itemView) {
            super(itemView);
            feedImage = (ImageView) itemView.findViewById(R.id.iv_article_image);
            feedTitle = (TextView) itemView.findViewById(R.id.tv_article_title);
            feedDescription = (TextView) itemView.findViewById(R.id.feed_description);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            shareFeed = (ImageView) itemView.findViewById(R.id.share_iv);
            bottom_layout = (RelativeLayout) itemView.findViewById(R.id.bottom_layout);
            feed_tags = (LinearLayout) itemView.findViewById(R.id.feed_tags);
            readMore = (LinearLayout) itemView.findViewById(R.id.read_more);
            likeIv = (ImageView) itemView.findViewById(R.id.like_iv);
            bookmarkIv = (ImageView) itemView.findViewById(R.id.bookmark_iv);

        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        /**
         * The loadmore_progress layout must contain progressBar1, or progressBar is null when the
         * row is bound.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Sent through the application context with action "Refresh2" after each successful server
     * action, so any registered receiver can reload.
     */
    public void sendBroadcast() {
        Intent refreshintent = new Intent();
        refreshintent.setAction("Refresh2");
        mContext.getApplicationContext().sendBroadcast(refreshintent);
    }

    /**
     * Writes count, 1 or 0, to the given column of the article's row in the app's local database.
     */
    public void postlocalLikeNBookmark(String id, String column_name, int count) {
        App.getDb().updateHealthFeed(id, column_name, count);
    }

}
