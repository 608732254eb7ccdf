/*
 * Shows one health blog article, passed in as JSON, inside a WebView, and lets the user like,
 * bookmark or share it from the options menu. onCreate parses the model, onCreateView builds the
 * article URL and starts loading, and each page load shows a progress bar and then injects a
 * bundled script asset into the page. The parsed model is the shared state: the like and bookmark
 * handlers flip its flags, request a menu refresh so onPrepareOptionsMenu redraws the icons from
 * those flags, and post the change to the server through Volley.
 */
package com.weldenex.alnenix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.HealthFeedModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class HealthFeedwebFragment extends Fragment {

    private static final String TAG = "HealthFeedWebfragment";


    /**
     * Null when the "obj" argument is missing or fails to parse; then no page is loaded and the
     * menu code below leaves its icons unchanged.
     */
    private HealthFeedModel mHealthFeedModel;
    private WebView webView;
    private ProgressBar progress;
    private String URL="";
    /**
     * Set in onAttach, so the host must be a HealthFeedActivity or the cast there throws.
     */
    private HealthFeedActivity mParentActivity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Tags the screen for session analytics before any view exists.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_health_feed));
        // Retaining the instance keeps the parsed model and its toggled like and bookmark flags
        // across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        try {
            Gson gson= new Gson();
            // The "obj" argument holds the article as a JSON string. A missing bundle or bad JSON
            // is swallowed here and leaves the model null.
            mHealthFeedModel = gson.fromJson(bundle.getString("obj"),new TypeToken< HealthFeedModel >(){}.getType());
        } catch (Exception e)
        {}

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mParentActivity=(HealthFeedActivity)getActivity();
        mParentActivity.setToolbarTitle("Health Blog");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_healthweb,container,false);

        initView(view);

    try
    {
        if(mHealthFeedModel!=null)
        {
            // The tracking query is appended to the stored link, so a link ending in /post-1 is
            // loaded as /post-1?bnr=0&utm_source=pa_android.
            startWebView(mHealthFeedModel.getFeed_link()+"?bnr=0"+"&utm_source=pa_android");
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }

        return view;
    }




    private void initView(View view) {
        webView=(WebView) view.findViewById(R.id.healthfeed_web);
        progress=(ProgressBar)view.findViewById(R.id.progressBar);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progress.setMax(100);
    }

    /**
     * Steps back through the WebView's own history only. With no earlier page it does nothing.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    //to start the webview

    private void startWebView(String url) {

        //Create new webview Client to show progress
        //When opening a url or click on link

        webView.setWebViewClient(new WebViewClient() {

            //If you will not use this method url links are open in new browser not in webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps tapped links inside this WebView.
                view.loadUrl(url);
                return true;
            }

            //Show loader on url load
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Resets the bar for each new navigation, including links followed inside the
                // page.
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {try {

                    // The script is injected after every finished load, so pages reached by links
                    // also get it.
                    injectJS();
                    // Page loaded
                        progress.setVisibility(View.GONE);

                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Clears the whole cache when the app cache quota is hit, and logs the call.
                webView.clearCache(true);
                Log.d(TAG, "onReachedMaxAppCacheSize: called");
            }



            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value is shown through setValue.
                if(newProgress == 100) {
                    // page is fully loaded
                    progress.setVisibility(View.GONE);
                }
                else {
                    setValue(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // 5 * 1024 * 1024 = 5,242,880 bytes for the app cache stored in the activity's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);



        // Fall back to the cache when offline, then load the URL
        if(!Utils.isNetworkAvailable(getActivity())){
            // This must follow the LOAD_DEFAULT line above, which it overrides when there is no
            // network, so the page is served only from what the cache already holds.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webView.loadUrl(url);

    }
    /**
     * Public progress setter used by onProgressChanged.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }
    /**
     * Captured in onPrepareOptionsMenu and read by the like and bookmark handlers. Those run only
     * from menu selections, after the menu has been prepared.
     */
    private Menu menu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Log.d(TAG, "onCreateOptionsMenu: called");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the three article actions. This assumes the host's menu contains these item ids,
        // or findItem returns null and this line throws.
        menu.findItem(R.id.healthfeed_like).setVisible(true);
        menu.findItem(R.id.healthfeed_bookmark).setVisible(true);
        menu.findItem(R.id.healthfeed_share).setVisible(true);

        // Kept so the toggle handlers can change icons without a Menu argument.
        this.menu=menu;

        try {

            // Only "1" counts as liked (or bookmarked), null or "0" as not. A null model is caught
            // below and leaves the icons as they were.
            if (mHealthFeedModel.getFeed_mylike() != null && mHealthFeedModel.getFeed_mylike().equalsIgnoreCase("1"))
            {
                menu.findItem(R.id.healthfeed_like).setIcon(R.drawable.ic_liked);
            }
            else
                {
                menu.findItem(R.id.healthfeed_like).setIcon(R.drawable.ic_likeoutline);
            }

            if (mHealthFeedModel.getFeed_bookmark() != null && mHealthFeedModel.getFeed_bookmark().equalsIgnoreCase("1"))
            {
                menu.findItem(R.id.healthfeed_bookmark).setIcon(R.drawable.ic_bookmark);
            }
            else
            {
                menu.findItem(R.id.healthfeed_bookmark).setIcon(R.drawable.ic_bookmarkoutline);

            }

        }catch (Exception e)
        {
            Log.e(TAG, "onPrepareOptionsMenu: "+e.getMessage() );
        }
        Log.d(TAG, "onPrepareOptionsMenu: called");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each action below sends an analytics event keyed "healthfeed" before doing its work.
        final HashMap<String, Object> params = new HashMap<>();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.healthfeed_share: {
                params.put("healthfeed","share_clicked");
                Utils.pushCleverTapEvent(params,"user_activity",getContext());

                try {
                    String title = mHealthFeedModel.getFeed_title();
                    // Re-reads the title's Latin-1 bytes as UTF-8. For example, "é" that arrived
                    // as the two characters "Ã©" becomes bytes C3 A9 and decodes back to "é".
                    title = new String(title.getBytes("ISO-8859-1"), "UTF-8");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a newline, then the article's comment field.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, title+"\n"+mHealthFeedModel.getFeed_comment());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
            case R.id.healthfeed_bookmark: {
                params.put("healthfeed"," Articles_bookmarked");
                Utils.pushCleverTapEvent(params,"user_activity",getContext());
                bookmarkAnArticle();
                return true;
            }
            case R.id.healthfeed_like: {
                params.put("healthfeed","  Articles_liked");
                Utils.pushCleverTapEvent(params,"user_activity",getContext());
                likeAnArticle();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void likeAnArticle() {
        MenuItem item=menu.findItem(R.id.healthfeed_like);
        if(App.getCurrentUser()!= null) {
        if (mHealthFeedModel.getFeed_mylike() != null && mHealthFeedModel.getFeed_mylike().equalsIgnoreCase("1")) {
            //already liked
            item.setIcon(R.drawable.ic_likeoutline);
            // invalidateOptionsMenu makes onPrepareOptionsMenu run again and redraw the icon from
            // the model flag, which is cleared on the next line.
            getActivity().invalidateOptionsMenu();
            mHealthFeedModel.setFeed_mylike(null);
            HashMap<String, String> postData = new HashMap<>();
            postData.put("post_id", mHealthFeedModel.getFeed_id());
            postData.put("action", "like");
            postData.put("patient_id", App.getCurrentUser().getPatientid());
            postData.put("app_key", App.getCurrentUser().getAppkey());
            // "decrease" marks the request as undoing an earlier like. The flip of the local flag
            // does not wait for the server reply.
            postData.put("decrease", "true");
            postAction(new JSONObject(postData), "Article un-liked");

        } else {
            //not liked
            mHealthFeedModel.setFeed_mylike("1");
           // Like the unlike branch, the icon set here is redrawn from the "1" flag when the menu
           // is prepared again.
           item.setIcon(R.drawable.ic_liked);
           getActivity().invalidateOptionsMenu();
            HashMap<String, String> postData = new HashMap<>();
            postData.put("post_id", mHealthFeedModel.getFeed_id());
            postData.put("action", "like");
            postData.put("patient_id", App.getCurrentUser().getPatientid());
            postData.put("app_key", App.getCurrentUser().getAppkey());
            postAction(new JSONObject(postData), "Article liked");
        }}
        else
        {
            // With no logged-in user, neither the flag nor the server is touched.
            Toast.makeText(getActivity(),"Please login to like article.",Toast.LENGTH_SHORT).show();
        }
    }

    private void bookmarkAnArticle() {
        MenuItem item=menu.findItem(R.id.healthfeed_bookmark);
        if(App.getCurrentUser()!= null) {
        if (mHealthFeedModel.getFeed_bookmark() != null && mHealthFeedModel.getFeed_bookmark().equalsIgnoreCase("1")) {
            //already Book marked
            mHealthFeedModel.setFeed_bookmark(null);

            // Uses the white border drawable here, while onPrepareOptionsMenu redraws the
            // unbookmarked icon with ic_bookmarkoutline.
            item.setIcon(R.drawable.ic_bookmark_border_white_24dp);
            getActivity().invalidateOptionsMenu();
            HashMap<String, String> postData = new HashMap<>();
            postData.put("post_id", mHealthFeedModel.getFeed_id());
            postData.put("action", "bookmark");
            postData.put("patient_id", App.getCurrentUser().getPatientid());
            postData.put("app_key", App.getCurrentUser().getAppkey());
            // Same undo marker as for likes, sent with the "bookmark" action.
            postData.put("decrease", "true");
            postAction(new JSONObject(postData), "Article is un-bookmarked");

        } else {
            //not bookmarked
            item.setIcon(R.drawable.ic_bookmark);
            getActivity().invalidateOptionsMenu();
            mHealthFeedModel.setFeed_bookmark("1");
            HashMap<String, String> postData = new HashMap<>();
            postData.put("post_id", mHealthFeedModel.getFeed_id());
            postData.put("action", "bookmark");
            postData.put("patient_id", App.getCurrentUser().getPatientid());
            postData.put("app_key", App.getCurrentUser().getAppkey());
            postAction(new JSONObject(postData), "Article saved for later read");
        }}
        else
        {
            Toast.makeText(getActivity(),"Please login to bookmark",Toast.LENGTH_SHORT).show();
        }
    }

    private void postAction(JSONObject pObj, final String Message) {
        // Posts the action JSON to the health feed save endpoint. Message is the toast shown when
        // the server reports success.
        PostApi postApi = new PostApi(Request.Method.POST, Constants.healthFeedSaveAction, pObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with no "status" key shows nothing. Any status other than "success"
                    // (case ignored) shows a generic error.
                    if (response.has("status")) {
                        if (response.optString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                catch (Exception e)
                {

                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored, and the local flag stays as already toggled.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued on the app-wide Volley queue, which runs it and delivers the reply to the
        // listeners above.
        App.getVolleyQueue().add(postApi);
    }


    private void injectJS() {
        try {
            InputStream inputStream = getContext().getAssets().open("jscript.js"); // read the script asset as bytes
            // The buffer is sized from available() and filled by one read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps the Base64 on one line with no quotes, so it fits inside the
            // single-quoted JavaScript string below.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            // The javascript: URL runs in the loaded page, adds a script element to its head and
            // fills it with the decoded asset text.
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +

                    // The browser BASE64-decodes the string into the script
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" + "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
