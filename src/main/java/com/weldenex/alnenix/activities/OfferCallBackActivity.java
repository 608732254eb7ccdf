/*
 * Shows one offer whose details arrive as intent extras and lets the user ask for a callback about
 * it. onCreate binds the views, copies the extras into fields and then fills the views from those
 * fields. Tapping the button opens a dialog prefilled with the current user's phone. A
 * 10-character number is posted with the offer fields and the user and device identifiers. A
 * successful reply shows a snackbar and a thank-you dialog that closes the screen, and an error
 * reply closes the screen at once.
 */
package com.weldenex.alnenix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class OfferCallBackActivity extends AlnenixActivity implements View.OnClickListener {

    private static final String TAG = "Offercallback";
    private TextView titleView, descView,timeView;
    private Toolbar toolbar;
    /**
     * Copied from the intent extras in onCreate; each stays null when the extras are absent or
     * lack its key.
     */
    private String title,message,endDate,offerImage,offerType,buttonText,serviceId;
    Button callMe;
    /**
     * Set again each time the callback dialog is built; the dialog's positive-button handler reads
     * the number from it.
     */
    EditText editText;
    ImageView offerimg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        initUI();
        initActionBar();
        // With no extras at all, every field stays null and initView sets null text on the views.
        Bundle b = getIntent().getExtras();
        if (b != null){
            title = b.getString("offerTitle");
            message = b.getString("offerMessage");
            endDate = b.getString("offerEndDate");
            offerImage = b.getString("offerImage");
            offerType = b.getString("offerType");
            buttonText = b.getString("buttonText");
            serviceId = b.getString("serviceId");
        }
        // Must run after initUI, which binds the views, and after the extras are read, because it
        // reads both.
        initView();
    }


    public void initUI() {
        titleView = (TextView) findViewById(R.id.title_view);
        descView = (TextView) findViewById(R.id.desc_view);
        timeView = (TextView)findViewById( R.id.time_view );
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        callMe = (Button)findViewById(R.id.callme);
        offerimg = (ImageView)findViewById(R.id.notificationbigImg);
        // Only this button gets the activity as its click listener, so onClick needs no view
        // check.
        callMe.setOnClickListener(this);
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Offer Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void initView() {
        titleView.setText(title);
        descView.setText(message);
        callMe.setText(buttonText);
        // The image is loaded only when the trimmed URL is longer than one character, so " x "
        // (trimmed to "x") hides the image view. The placeholder shows while loading and stays on
        // a load error.
        if (offerImage != null && offerImage.trim().length() > 1) {
            Picasso.with(this).load(offerImage.trim()).fit().centerInside()
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.placeholder_bg).into(offerimg);
        }else{
            offerimg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item goes back and then finishes. True is returned for every item, so
        // every selection counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        showContactNumberDialog();
    }

    public void showContactNumberDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_layout_callback, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("You will get call on this");
        // The back key and touches outside do not close this dialog; only Cancel or a valid submit
        // do.
        dialogBuilder.setCancelable(false);
        editText = (EditText) dialogView.findViewById(R.id.callme_mobile);
        if (App.getCurrentUser() != null){
            editText.setText(App.getCurrentUser().getPhone());
        }
        // A positive button must be declared here for the dialog to create it; getButton returns
        // it only after show().
        dialogBuilder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Replaces the default listener so the dialog stays open on invalid input
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PhoneNumber = editText.getText().toString();
                if (isPhoneValid(PhoneNumber)) {
                    CallAPI(PhoneNumber);
                    // The request keeps running after this dismiss. Its outcome is reported
                    // through a snackbar anchored on the call button and the thank-you dialog.
                    alertDialog.dismiss();
                } else {
                    editText.setError("Please enter Correct Number");
                }
            }
        });
    }

    /**
     * Shows a progress dialog that stays up until either the success or the error callback
     * dismisses it.
     */
    private void CallAPI(String mobile) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        dialog.show();

        final HashMap<String, String> params = new HashMap<>();
        params.put("mobileNumber", mobile);
        // These values come from the extras and may be null when the offer screen was opened
        // without them.
        params.put("type", offerType);
        params.put("description", message);
        params.put("source", "patientApp");
        params.put("serviceId", serviceId);
        params.put("deviceId", Utils.getDeviceId(this));
        // Patient id and app key are sent only when a user is signed in; otherwise the request
        // identifies only the device.
        if (App.getCurrentUser() != null) {
            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
        }

        String api_name ="add/ordercare?version=5";
        final String URL = "https://api.homecare.example/patientapp/" + api_name;
        // Only the parameter names are logged, not their values.
        Log.d(TAG, params.keySet() + " params");

        PostApi api = new PostApi(1, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.d("API", "result is " + result);

                // If showing the snackbar or the dialog throws, the network-issue snackbar is
                // shown, even though the server replied.
                try {
                    Utils.showSnackBar("Thank you for showing interest. We will get in touch with you soon.",callMe);
                   showThankyouDialog();
                } catch (Exception e) {
                    Utils.showSnackBar("Seems like a network issue. Please try in a moment.",callMe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // On any request error the screen closes with no message to the user.
                finish();
            }
        });

        App.getVolleyQueue().add(api);
    }

    /**
     * Its only button dismisses the dialog and finishes the activity, returning to the previous
     * screen.
     */
    public void showThankyouDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("Thank you");
        dialogBuilder.setMessage("We will get in touch with you");
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }


    /**
     * Counts characters, not digits: "98765 4321" (with a space) passes, while "+919876543210" (13
     * characters) fails.
     */
    public boolean isPhoneValid(String mobile) {
        return mobile.length() == 10;


    }


}
