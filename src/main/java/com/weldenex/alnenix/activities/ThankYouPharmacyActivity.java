/*
 * Shows the confirmation screen after a pharmacy order, built from the appointment_id, cost and
 * address extras of the launching intent and from the signed-in user held by App. onCreate logs a
 * Tune screen event, binds the views through initViews and initToolbar, and then fills them; a
 * guest sees only the address, with no name or phone. The orders button leads to
 * PrescriptionActivity. The invite text either sends a plain-text referral message or, for a
 * guest, opens login, whose result onActivityResult turns into the Refer and Earn screen.
 */
package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

public class ThankYouPharmacyActivity extends AlnenixActivity {
    private static final String TAG = "ThankYouPharmaActivty" ;
    /**
     * These are bound once in initViews; thank_name_tv holds the user's name and the address extra
     * together.
     */
    private TextView orderId_tv, thank_name_tv, thank_mobile_tv, thank_cost_tv,thank_address_tv, invite_tv;
    private Button myAppointment_bt;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you_pharmacy);
        Log.d(TAG, "onCreate: ");
        Intent intent = getIntent();
        // Any of these extras may be absent, in which case getStringExtra returns null.
        String id = intent.getStringExtra("appointment_id");
        String cost = intent.getStringExtra("cost");
        String address =intent.getStringExtra("address");

        // A signed-in user fills attributes 1 to 5 with patient id, device id, gender, age and
        // area; a guest's event carries only the device id, in attribute 2, under the same event
        // name.
        if(App.getCurrentUser()!=null){
            Tune.getInstance().measureEvent(new TuneEvent("thank_you_pharmacy_screen").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
        }else {
            Tune.getInstance().measureEvent(new TuneEvent("thank_you_pharmacy_screen").withAttribute2(Utils.getDeviceId(this)));
        }
        // initViews has to run before any view field is touched below, otherwise those fields are
        // still null.
        initViews();
        initToolbar();

        if(App.getCurrentUser()!=null) {
            // A span from 0 to the name's length makes the whole name bold, and a newline
            // separates it from the address appended next; for a guest both are skipped and the
            // address stands alone.
            SpannableString ss1 =  new SpannableString(App.getCurrentUser().getName());
            ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), 0);
            thank_name_tv.append(ss1);
            thank_name_tv.append("\n");
        }
        thank_name_tv.append(address);
        orderId_tv.setText(id);
        if(App.getCurrentUser()!=null) {
            thank_mobile_tv.setText(App.getCurrentUser().getPhone());
        }
        // With cost "250" the text is the rupee string, a space and 250; a missing extra becomes
        // the literal text null after the space.
        thank_cost_tv.setText(getString(R.string.indian_rupees)+ " " + cost);

        myAppointment_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> prop = new HashMap<String, Object>();
                prop.put("booking_initiated", "my_order");
                Utils.pushCleverTapEvent(prop, "pharmacy", ThankYouPharmacyActivity.this);

                Intent it = new Intent(ThankYouPharmacyActivity.this, PrescriptionActivity.class);
                // With CLEAR_TOP, if a PrescriptionActivity already sits lower in the task,
                // everything above it is closed, this screen included; otherwise a new one opens
                // on top and this screen stays.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("from","Pharmacy");
                startActivity(it);
            }
        });

        invite_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> prop = new HashMap<String, Object>();
                prop.put("Refer_and_Earn", "Pharmacy");
                Utils.pushCleverTapEvent(prop, "user_activity", ThankYouPharmacyActivity.this);

                // A signed-in user shares a message carrying their referral code and reward
                // amount; a guest has to log in first.
                if(App.getCurrentUser()!=null) {
                    String msg = "Download the Healwell App http://healwell.example/myapp using my referral code " + App.getCurrentUser().getReferral() + " to get Rs." + App.getCurrentUser().getReferralPrice() + " Heal at Home.";

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_line));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }else{
                    Intent intent = new Intent(ThankYouPharmacyActivity.this, LoginRegisterActivity.class);
                    // The same constant serves as the nav extra and as the request code;
                    // onActivityResult checks the result code against it.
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
        thank_mobile_tv = (TextView) findViewById(R.id.thank_mobile_tv);
        thank_cost_tv = (TextView) findViewById(R.id.thank_cost_tv);
        thank_address_tv = (TextView) findViewById(R.id.thank_address_tv);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
                // The show_ads preference picks the next screen, and finish removes this
                // confirmation so Back does not return to it.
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
                // Items other than thank_menu fall through to the base class.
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
        // Only the result code is compared, so the login screen has to return
        // REFERANDEARN_AFTER_LOGIN as its result; the user check skips the jump when no current
        // user was left by login.
        if (resultCode == NavigatorMod.REFERANDEARN_AFTER_LOGIN && App.getCurrentUser() != null) {
            startActivity(new Intent(this, ShareEarnActivity.class));
        }
    }
}
