/*
 * Shows the confirmation screen after a subscription booking, reading appointment_id, serviceName,
 * address and cost from the launching intent and the name and phone of the signed-in user from
 * App. onCreate binds the views first, logs a Tune screen event and tags the UXCam screen with the
 * service name, then fills every field, using empty text for a guest. The appointments button
 * opens AppointmentActivity2 and closes this screen. The invite text shares a referral message or
 * sends a guest to login, after which onActivityResult opens the Refer and Earn screen.
 */
package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

public class ThankYouSubscriptionActivity extends AlnenixActivity {
    private static final String TAG = "ThankYouSubscrptn";
    /**
     * These are bound in initViews; thank_serviceType shows the serviceName extra, and
     * thank_name_tv holds the name and the address.
     */
    private TextView orderId_tv, thank_name_tv,thank_serviceType, thank_mobile_tv, thank_cost_tv, thank_address_tv, invite_tv;
    private Button myAppointment_bt;

    private Toolbar toolbar;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thank_you_subscription);
        Log.d(TAG, "onCreate: ");

        // Views are bound before the tracking and filling below, so every later setText finds a
        // non-null field.
        initViews();
        initToolbar();

        // A guest's event sends only the device id as attribute 2; a signed-in user adds patient
        // id, gender, age and area.
        if(App.getCurrentUser()!=null){
            Tune.getInstance().measureEvent(new TuneEvent("thank_you_subscription_screen").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
        }else {
            Tune.getInstance().measureEvent(new TuneEvent("thank_you_subscription_screen").withAttribute2(Utils.getDeviceId(this)));
        }

        Intent intent = getIntent();
        String id = intent.getStringExtra("appointment_id");
        String serviceName = intent.getStringExtra("serviceName");
        // The screen name is the booked service's name, so each service is recorded under its own
        // name; a missing extra gives null here.
        UXCam.tagScreenName(serviceName);
        String address =intent.getStringExtra("address");
        String cost =intent.getStringExtra("cost");

        Log.v(TAG,"service name : "+serviceName);

        // Unlike the pharmacy screen, a guest still gets the bold span and newline, but over an
        // empty string, so the address starts on the second line.
        SpannableString ss1 =  new SpannableString(App.getCurrentUser() != null ? App.getCurrentUser().getName() : "");
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), 0);
        thank_name_tv.append(ss1);
        thank_name_tv.append("\n");
        thank_name_tv.append(address);
        orderId_tv.setText(id);
        thank_serviceType.setText(serviceName);
        // With cost "499" this builds the rupee string, a space and 499; a missing extra yields
        // the literal text null after the space.
        String cost_s = getString(R.string.indian_rupees) + " " +cost;
        thank_cost_tv.setText(cost_s);
        // A guest gets an empty phone field rather than leaving the layout's text in place.
        thank_mobile_tv.setText(App.getCurrentUser() != null ? App.getCurrentUser().getPhone() : "");

        myAppointment_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ThankYouSubscriptionActivity.this, AppointmentActivity2.class);
                it.putExtra("title", "My Appointments");
                // flag is passed as the int 0. finish then closes this confirmation so Back from
                // the appointments list skips it.
                it.putExtra("flag", 0);
                startActivity(it);
                finish();
            }
        });

        invite_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                HashMap<String, Object> prop = new HashMap<String, Object>();
                // The property value is the fixed text Service_name, not the serviceName extra.
                prop.put("Refer_and_Earn", "Service_name");
                Utils.pushCleverTapEvent(prop, "user_activity", ThankYouSubscriptionActivity.this);

                // A signed-in user shares a plain-text message with their referral code and reward
                // amount; a guest is sent to log in first.
                if(App.getCurrentUser()!=null) {
                    String msg = "Download the Healwell App http://healwell.example/myapp using my referral code " + App.getCurrentUser().getReferral() + " to get Rs." + App.getCurrentUser().getReferralPrice() + " Heal at Home.";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_line));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }else {
                    Intent intent = new Intent(ThankYouSubscriptionActivity.this, LoginRegisterActivity.class);
                    // One constant serves as both the nav extra and the request code;
                    // onActivityResult compares the result code with it.
                    intent.putExtra("nav", NavigatorMod.REFERANDEARN_AFTER_LOGIN);
                    startActivityForResult(intent, NavigatorMod.REFERANDEARN_AFTER_LOGIN);
                }

            }
        });
    }


    private void initToolbar() {
        Log.d(TAG, "initToolbar: ");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.thank_you_title);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        orderId_tv = (TextView) findViewById(R.id.thank_ticket_id_tv);
        myAppointment_bt = (Button) findViewById(R.id.thank_appointments_bt);
        invite_tv = (TextView) findViewById(R.id.thank_invite_tv);
        thank_name_tv = (TextView) findViewById(R.id.thank_name);
        thank_serviceType = (TextView) findViewById(R.id.thank_serviceType);
        thank_address_tv = (TextView) findViewById(R.id.thank_address_tv);
        thank_cost_tv = (TextView) findViewById(R.id.thank_cost_tv);
        thank_mobile_tv = (TextView) findViewById(R.id.thank_mobile_tv);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.thank_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.thank_menu:
                Intent it;
                // The show_ads preference chooses between the ad screen and home, and finish keeps
                // Back from returning here.
                if (App.getPref().getBoolean("show_ads")) {
                    it = new Intent(this, AdActivity.class);
                }else {
                    it = new Intent(this, HomeActivity.class);
                }
                startActivity(it);
                finish();
                result = true;
                break;
            default:
                // Any item other than thank_menu is left to the base class.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Back from the login a guest's Refer and Earn tap asked for: the Refer and Earn screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so login has to return REFERANDEARN_AFTER_LOGIN as its
        // result; the user check skips the jump if no one ended up signed in.
        if (resultCode == NavigatorMod.REFERANDEARN_AFTER_LOGIN && App.getCurrentUser() != null) {
            startActivity(new Intent(this, ShareEarnActivity.class));
        }
    }
}
