/*
 * Shows the About Us screen: intro, version and last-updated text, plus buttons that open social
 * and policy pages in WebViewActivity. onCreate builds the views, then the listeners, the toolbar
 * and the text, in that order, because each step reads fields the earlier one set. While the
 * activity is resumed, a MyReceiver listens for connectivity broadcasts. Through a Handler it
 * hides or shows the toolbar notification view and records the state in App.isNetAvailable.
 */
package com.weldenex.alnenix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldenex.alnenix.BuildConfig;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutUsActivity extends AlnenixActivity {


    ImageButton facebook, googleplus, twitter;
    TextView introduction, version, updatedon, privacyPolicy, terms;
    Toolbar toolbar;
    String versiontext;
    /**
     * Created once in onCreate and registered only between onResume and onPause, so the same
     * instance is reused on each resume.
     */
    AboutUsActivity.MyReceiver myReciever;
    private String TAG = "AboutUsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        initiateView();
        initializeListener();
        initializeActionBar();
        loadingData();

        // Looked up after the rest of setup. updateTheTextView copes with it being null by only
        // logging.
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        myReciever = new AboutUsActivity.MyReceiver(new Handler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with the action internet-disconnected arrive here. The status extra
        // inside them decides whether the view is shown or hidden.
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. Dropping either side would
        // leak the receiver, or make unregisterReceiver throw for a receiver that was never
        // registered.
        unregisterReceiver(myReciever);
    }

    private void initiateView() {

        introduction = findViewById(R.id.intro);
        version = findViewById(R.id.versionNo);
        updatedon = findViewById(R.id.updatedon);
        privacyPolicy = findViewById(R.id.privacy_policy);
        terms = findViewById(R.id.terms);
        facebook = findViewById(R.id.btn_facebook);
        googleplus = findViewById(R.id.btn_gplus);
        twitter = findViewById(R.id.btn_twitter);
        toolbar = findViewById(R.id.tool_bar);

    }


    private void initializeListener() {


        // Each of the five link buttons opens WebViewActivity and passes a fixed page address in
        // the url extra.
        googleplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://plus.google.com/+ExampleHealth/posts");
                startActivity(intent);
            }
        });


        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.facebook.com/ExampleHealth");
                startActivity(intent);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://twitter.com/ExampleHealth");
                startActivity(intent);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.health.example/privacypolicy");
                startActivity(intent);
            }
        });


        terms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.health.example/terms");
                startActivity(intent);
            }
        });


    }


    private void initializeActionBar() {
        toolbar.setTitle("About Us");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    private void loadingData() {

        introduction.setText(getString(R.string.aboutUsText));
        // Only a production flavor with a release build type shows the bare version name. Any
        // other combination appends the flavor and the build type, each after a space.
        if ("production".equalsIgnoreCase(BuildConfig.FLAVOR) && "release".equalsIgnoreCase(BuildConfig.BUILD_TYPE)) {
            versiontext = "Version :" + BuildConfig.VERSION_NAME;
        } else {
            versiontext = "Version :" + BuildConfig.VERSION_NAME + " " + BuildConfig.FLAVOR + " " + BuildConfig.BUILD_TYPE;
        }
        version.setText(versiontext);
        // The last-updated date comes from a fixed millisecond constant, not from the actual
        // build. It is formatted as day/month/year in the device's default time zone.
        Date buildDate = new Date(1501432150002L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String buildDateString = sdf.format(buildDate);
        updatedon.setText("Last updated on " + sdf.format(buildDate));
        privacyPolicy.setText(getString(R.string.privacyPolicyText));
        terms.setText(getString(R.string.termsConditionText));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow does anything, and it finishes the activity. Still, true
        // is returned for every item, so all items count as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void updateTheTextView(String t) {

        Log.v(TAG, "in update text view" + " " + t);
        if (tv_toolbarNotification != null) {
            // Matching ignores case. Any status other than connected or disconnected leaves both
            // the view and App.isNetAvailable unchanged.
            switch (t.toLowerCase()) {

                case "connected":
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);

                    break;
                case "disconnected":
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);
                    break;

            }
        } else
            Log.v(TAG, "view is null");
    }


    /**
     * A non-static inner class, so it can call the enclosing activity's updateTheTextView. It
     * holds the Handler made in onCreate, so the update is posted to that thread's message queue
     * instead of running inside onReceive.
     */
    public class MyReceiver extends BroadcastReceiver {

        private final Handler handler;

        public MyReceiver(Handler handler) {

            this.handler = handler;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {


            Log.v(TAG, "onReceive() : ");

            final String status = intent.getStringExtra("status");
            Log.v(TAG, "status : " + status);

            // A broadcast without a status extra is only logged. The post is wrapped, so any
            // exception it throws is swallowed.
            if (status != null) {
                try {

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateTheTextView(status);

                        }
                    });
                } catch (Exception e) {
                }
            } else
                Log.v(TAG, "null is status");
        }
    }
}
