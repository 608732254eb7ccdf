/*
 * Shows one health feed article, identified by an ID passed in the fragment arguments. `onCreate`
 * pulls the ID from the "pvalue" field of the JSON string under "obj". `onCreateView` binds the
 * views and then `fetchFeed` requests XML from `Constants.singlebaseurl` plus that ID. The XML is
 * parsed with `XmlPullFeedParser`, and `loadValue` fills the image, title, description,
 * attribution, tags and toolbar title from the first parsed item. The read-more and share handlers
 * use `pHealthFeed` and `title`, which are set only by `loadValue`. The static `activityCallback`
 * holds the host activity cast to `FragmentDataPass` and is cleared on detach.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.XmlPullFeedParser;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class HealthFeedNotificationFragment extends Fragment {


    /**
     * Static, so it is shared by every instance of this fragment. Read-more hands the article to
     * the host through it.
     */
    public static FragmentDataPass activityCallback;
    private RelativeLayout root_layout;

    private TextView feedTitle;
    private TextView feedDescription;
    private TextView feedAttribute;
    private ImageView feedImage;
    private ImageView shareFeed;

    private LinearLayout feed_tags;
    private LinearLayout readMore;
    String articleID;
    String desc;
    String title;

    private ArrayList<HealthFeedModel> feedList = null;

    private AppBarLayout mAppbarLayout;
    private Toolbar mToolbar;
    private String[] tags;
    HealthFeedModel pHealthFeed;

    public HealthFeedNotificationFragment() {
    }

    @Override
    public void onDetach() {
        // Cleared only if it still points at this fragment's activity, so a newer attachment that
        // replaced it keeps its reference.
        if (activityCallback == getActivity()) {
            activityCallback = null;
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement `FragmentDataPass`, the cast throws. The exception is
            // logged and the field keeps its previous value.
            activityCallback = (FragmentDataPass) activity;
        } catch (Exception ex) {
            Log.e("", "activity needs to implements fragment data pass" + ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Logging all the feed tag screens at once
        UXCam.tagScreenName(getString(R.string.uxcam_screen_health_feed));

        Bundle bundle = this.getArguments();
        try {
            // A missing bundle, a missing key or invalid JSON is swallowed, and `articleID` stays
            // null.
            articleID = new JSONObject(bundle.getString("obj")).getString("pvalue");
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // get fragment layout
        View view = inflater.inflate(R.layout.activity_healthfeed_notification, container, false);
        // `initView` must run before `fetchFeed`, because the response callback writes into the
        // views found here.
        initView(view);
        fetchFeed();
        return view;
    }

    private void initView(View view) {
        root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
        feedImage = (ImageView) view.findViewById(R.id.feed_details_image);
        feedTitle = (TextView) view.findViewById(R.id.feed_details_title);
        feedDescription = (TextView) view.findViewById(R.id.feed_details_description);
        readMore = (LinearLayout) view.findViewById(R.id.read_more);
        shareFeed = (ImageView) view.findViewById(R.id.feed_details_share);
        feed_tags = (LinearLayout) view.findViewById(R.id.feed_tags);
        feedAttribute = (TextView) view.findViewById(R.id.attribute);

        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `pHealthFeed` is set only once the feed has loaded, so tapping before that does
                // nothing.
                if (pHealthFeed == null || activityCallback == null) {
                    return;
                }
                Gson gson = new Gson();
                // The whole model is serialized with Gson and passed along with the
                // `HEALTHFEED_WEB` code. The host activity decides what to show from these.
                String json = gson.toJson(pHealthFeed);
                activityCallback.passData(json.toString(), HealthFeedActivity.HEALTHFEED_WEB);

            }
        });
        shareFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a newline, then the feed comment. Before the
                    // feed loads, `pHealthFeed` is null; the exception is caught below and nothing
                    // is shared.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + pHealthFeed.getFeed_comment());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.setType("text/plain");
                    getActivity().startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Requires the host to be a `HealthFeedActivity`, since the cast is unchecked.
     */
    public void setTitle(String pTitle) {
        ((HealthFeedActivity) getActivity()).setToolbarTitle(pTitle);
    }

    private void fetchFeed() {
        feedList = null;
        String url = getURL(articleID);
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parses the XML response body into models. Only the first model is
                            // used afterwards.
                            new ByteArrayInputStream(response.getBytes("UTF-8"));
                            XmlPullFeedParser xmlParser = new XmlPullFeedParser(false, "table_health_feed", true, false, 0);
                            feedList = xmlParser.parse(response);
                            Log.d("Feed", feedList.size() + "");
                            // `loadValue` reads element 0, so an empty parse result throws. That
                            // is caught below and leaves the views unfilled.
                            loadValue(feedList);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        App.getVolleyQueue().add(request);
    }

    private String getURL(String articleID) {
        // The ID is appended to the base string as it is, with no encoding.
        return Constants.singlebaseurl + articleID;
    }

    private void loadValue(ArrayList<HealthFeedModel> list) {
        // Only the first parsed item is shown. The image URL is trimmed before loading, with a
        // placeholder shown while it loads and a grey background on failure.
        pHealthFeed = list.get(0);
        //Feed image
        Picasso.with(getActivity())
                .load(pHealthFeed.getFeed_image().trim())
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.grey_background)
                .into(feedImage, new Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
        //Feed Title
        try {
            // Text that was decoded as ISO-8859-1 but was really UTF-8 is turned back into its
            // bytes and decoded as UTF-8. For example, "Ã©" becomes the bytes C3 A9, which decode
            // to "é". Any failure leaves `title` and `desc` unchanged.
            title = new String(pHealthFeed.getFeed_title().getBytes("ISO-8859-1"), "UTF-8");
            feedTitle.setText(title);
            desc = new String(pHealthFeed.getFeed_description().getBytes("ISO-8859-1"), "UTF-8");
            // `Html.fromHtml(...).toString()` drops the markup and keeps plain text, so links and
            // styling are not carried over.
            feedDescription.setText(Html.fromHtml(desc).toString());
        } catch (Exception e) {

        }

        //Feed attribute
        if (pHealthFeed.getFeed_attribution() != null) {
            // An explicit attribution wins. Otherwise the host part of the feed link is shown, and
            // a malformed link leaves the attribution text unset.
            feedAttribute.setText("Published in " + pHealthFeed.getFeed_attribution());
        } else {
            URL aURL = null;
            try {
                aURL = new URL(pHealthFeed.getFeed_link());
                feedAttribute.setText("Published in " + aURL.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        //Feed tags
        if (pHealthFeed.getFeed_tags() != null) {
            // The tags are split on commas with no trimming, so "diet, sleep" yields "diet" and "
            // sleep" with a leading space.
            tags = pHealthFeed.getFeed_tags().split(",");
            createTags(tags);
        }

        //set Toolbar Title
        setTitle(title);

    }

    /**
     * Adds one bordered, centred 12sp `TextView` per tag with a 10-pixel right margin. Views are
     * appended without clearing `feed_tags`, so calling this twice duplicates them.
     */
    private void createTags(String[] pTags) {
        for (int i = 0; i < pTags.length; i++) {
            TextView tv = new TextView(getActivity());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);
            tv.setText(pTags[i]);
            tv.setBackground(getActivity().getResources().getDrawable(R.drawable.health_feed_tags_border));
            tv.setTextColor(getActivity().getResources().getColor(R.color.healthfeed_text_color));

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 10, 0);
            tv.setLayoutParams(llp);

            feed_tags.addView(tv);
        }
    }

}
