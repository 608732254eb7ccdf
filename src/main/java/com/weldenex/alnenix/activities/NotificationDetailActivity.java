/*
 * Shows one notification's title, message and date. Values come from the intent extras when any
 * are present, or else from the newest stored notification, whose cursor is closed as soon as its
 * fields are read. initUI must run before initActionBar and initView, since both use the views it
 * binds.
 */
package com.weldenex.alnenix.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.NotificationModel;
import com.weldenex.alnenix.utils.TimeAgo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationDetailActivity extends AlnenixActivity {
    private String title, message, createdAt, type;
    private TextView titleView, descView, timeView;
    private TimeAgo timeAgo;
    private NotificationModel mCurrentRequest;
    private Cursor cur;
    final Handler HANDLER = new Handler();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_details);
        timeAgo = new TimeAgo(this);
        initUI();
        initActionBar();

        Bundle bundle = getIntent().getExtras();


        // Any extras bundle, even one without these keys, selects this branch, so absent keys
        // leave the fields null.
        if (bundle != null) {
            title = bundle.getString("notificationTitle");
            message = bundle.getString("notificationMessage");
            createdAt = bundle.getString("notificationCreatedAt");
            type = bundle.getString("notificationType");

        } else {
            // Without extras, the newest stored row fills the same four fields; an empty result
            // leaves them all null.
            cur = App.getDb().getLatestNotification();
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                title = cur.getString(cur
                        .getColumnIndex("ex_title"));
                message = cur.getString(cur
                        .getColumnIndex("ex_message"));
                createdAt = cur.getString(cur
                        .getColumnIndex("ex_createdat"));
                type = cur.getString(cur.getColumnIndex("ex_type"));

            }
            if (cur != null) {
                cur.close();
            }
        }
        initView();
    }

    public void initUI() {
        titleView = (TextView) findViewById(R.id.title_view);
        descView = (TextView) findViewById(R.id.desc_view);
        timeView = (TextView) findViewById(R.id.time_view);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

    }

    private void initActionBar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notification Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


    }

    public void initView() {
        titleView.setText(title);
        descView.setText(message);
        SimpleDateFormat outputFormat1= new SimpleDateFormat("dd MMM");
        SimpleDateFormat outputFormat2= new SimpleDateFormat("yy");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Title and message are already set; a missing date only leaves the time view as the
        // layout defines it.
        if (createdAt == null) {
            return;
        }
        try {
            String dateInString = createdAt;
            Date date= inputFormat.parse(dateInString);
            // A yyyy-MM-dd value is shown as day and short month name, an apostrophe, then the
            // two-digit year.
            timeView.setText(outputFormat1.format(date)+"'"+ outputFormat2.format(date));
        } catch (ParseException e) {
            // An unparsable date is logged and leaves the time view unchanged.
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The home button goes back and then finishes, and every item returns true as
                // handled.
                onBackPressed();
                finish();
                break;
        }
        return true;

    }

    protected void onResume() {
        super.onResume();

    }


}
