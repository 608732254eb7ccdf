package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

public class ThankYouActivity extends AlnenixActivity {

    private TextView appointmentText, referralText, AppointmentMessage, appointmentTextTitle;
    private Toolbar toolbar;
    private Button inviteButton;
    private int TYPE = 0;
    private String MESSAGE = "";
    private String APPOINTMENT_ID = "";
    /**
     * Set only for type 4 and read only when TYPE is 4, so it is never unboxed while null.
     */
    private Boolean EQUIPMENT;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.fragment_thank_you);

        initializeView();
        initToolbar();


        // Types 0 and 3 read an appointment id and a message, type 4 also reads "equipment", and
        // types 2 and 5 read only the message. Any other type keeps the empty defaults.
        TYPE = getIntent().getIntExtra("type", 0);

        if (TYPE == 3) {

            APPOINTMENT_ID = getIntent().getStringExtra("appointment_id");
            MESSAGE = getIntent().getStringExtra("message");
        } else if (TYPE == 0) {

            APPOINTMENT_ID = getIntent().getStringExtra("appointment_id");
            MESSAGE = getIntent().getStringExtra("message");

        } else if (TYPE == 5 || TYPE == 2) {

            MESSAGE = getIntent().getStringExtra("message");

        } else if (TYPE == 4) {

            APPOINTMENT_ID = getIntent().getStringExtra("appointment_id");
            MESSAGE = getIntent().getStringExtra("message");
            EQUIPMENT = getIntent().getBooleanExtra("equipment", false);
        }

        loadData();
        loadInviteFriendListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.thankyou, menu);
        return true;
    }


    /**
     * Relies on initializeView() having already found the toolbar.
     */
    private void initToolbar() {

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Thank You");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Back always goes home with an empty bundle instead of to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Navigate.toHome(ThankYouActivity.this,new Bundle());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:

                // The rating dialog shows unless "rate_us" is stored and true. Only in that case
                // does this screen go home itself.
                if (App.getPref().isContains("rate_us")) {
                    if (!App.getPref().getBoolean("rate_us")) {
                        Utils.showRatingDialog(ThankYouActivity.this, "thankyou");
                    } else {
                        Navigate.toHome(ThankYouActivity.this,new Bundle());
                        finish();
                    }
                } else {
                    Utils.showRatingDialog(ThankYouActivity.this, "thankyou");
                }
                return true;
            case android.R.id.home:
                Navigate.toHome(ThankYouActivity.this,new Bundle());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void initializeView() {

        // appointmentTextTitle and AppointmentMessage are bound to the same view, so setting the
        // message replaces that text.
        appointmentTextTitle = (TextView) findViewById(R.id.Appointment_text);
        appointmentText = (TextView) findViewById(R.id.appointmentIdText);
        inviteButton = (Button) findViewById(R.id.btn_invite_friend);
        referralText = (TextView) findViewById(R.id.referralText);
        AppointmentMessage = (TextView) findViewById(R.id.Appointment_text);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

    }

    /**
     * Type 0 and unlisted types change only the referral text. The rest of the layout stays as
     * inflated.
     */
    private void loadData() {

        if (TYPE == 4) {

            appointmentText.setVisibility(View.VISIBLE);

            if (EQUIPMENT) {
                AppointmentMessage.setText("Order booked successfully.");
                appointmentText.setText("Your Order ID is " + APPOINTMENT_ID);
            } else {
                appointmentText.setText("Your Appointment ID is " + APPOINTMENT_ID);
                AppointmentMessage.setText(MESSAGE);
            }

        } else if (TYPE == 5) {

            appointmentText.setVisibility(View.GONE);
            AppointmentMessage.setText(MESSAGE);

        } else if (TYPE == 3) {
            appointmentText.setVisibility(View.VISIBLE);
            appointmentText.setText("Your Order ID is " + APPOINTMENT_ID);

            AppointmentMessage.setText(MESSAGE);
        } else if (TYPE == 2) {
            appointmentText.setVisibility(View.GONE);
            AppointmentMessage.setText(MESSAGE);
        }

        referralText.setText(getString(R.string.share_and_earn_invite_message));
    }

    private void loadInviteFriendListener() {
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Needs a non-null App.getCurrentUser() for the referral code and amount.
                String msg = "Download the Alnenix App http://healthapp.example/myapp using my referral code "+App.getCurrentUser().getReferral()+" to get Rs."+App.getCurrentUser().getReferralPrice()+" Heal at Home.";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_line));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }


}
