/*
 * Collects a name, email and mobile number for a chosen service and submits them as a lead request
 * when no time slot is booked. onCreate reads the service id from the launching intent, binds and
 * prefills the form, and wires the submit button to onClick. onClick checks the fields through
 * isValidData and, when they pass, generateLead posts them on the shared Volley queue behind a
 * blocking progress dialog. A status "200" reply opens the thank-you screen with the contact
 * details and a ticket or lead id, then closes this screen; a "500" reply or a network error shows
 * a snackbar instead.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for No Timeslot Activity
 */
public class NoTimeslotRequestActivity extends AlnenixActivity implements
        View.OnClickListener {
    private EditText name_et, email_et, phone_et, serviceName_et;

    private Button request_submit_bt;

    /**
     * Parsed once in onCreate and reused for the prefilled service name, the request body and the
     * thank-you screen.
     */
    private int serviceId;
    /**
     * Not read or written by any method here; isValidData computes its result into a local
     * instead.
     */
    private boolean validData;
    Toolbar toolbar;
    private static final String TAG = "NoTimeslotRequest";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeslot_request);
        String serviceIdStr = getIntent().getStringExtra("serviceId");
        // The id arrives as a string extra, so a missing or non-numeric extra makes parseInt throw
        // and onCreate fails before any view is set up.
        serviceId = Integer.parseInt(serviceIdStr);
        // Views must be bound before the toolbar setup and the setText below, which both use the
        // fields assigned here.
        intViews();
        initToolbar();
        serviceName_et.setText(Utils.getServiceName(serviceId));
        request_submit_bt.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Submit Request");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));


    }

    /**
     * This method intializes the view
     */
    private void intViews() {
        name_et = (EditText) findViewById(R.id.name_et);
        email_et = (EditText) findViewById(R.id.email_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        serviceName_et = (EditText) findViewById(R.id.service_et);
        request_submit_bt = (Button) findViewById(R.id.request_submit_bt);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // A signed-in user gets name, email and phone prefilled; otherwise the three fields are
        // explicitly emptied.
        if (App.getCurrentUser() != null) {
            name_et.setText(App.getCurrentUser().getName());
            email_et.setText(App.getCurrentUser().getEmail());
            phone_et.setText(App.getCurrentUser().getPhone());
        } else {
            name_et.setText("");
            email_et.setText("");
            phone_et.setText("");
        }
    }

    /**
     * Builds the request body from the arguments plus the device id and posts it; both callbacks
     * dismiss the dialog before they update the UI.
     */
    private void generateLead(String name, String email, String phone,
            int serviceId) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        // The indeterminate dialog blocks the form while the request is in flight, so the field
        // values read later in onResponse are normally the ones that were sent.
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("name", name);
        params.put("email", email);
        params.put("mobileNumber", phone);
        params.put("serviceId", String.valueOf(serviceId));
        params.put("type", "service");
        params.put("deviceId", Utils.getDeviceId(this));

        // patientId and appKey are added only for a signed-in user, so an anonymous request
        // carries only the contact fields, service id, type and device id.
        if (App.getCurrentUser() != null) {
            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
        }

        String api_name = "order/care/add?version=2";
        String URL = "https://api.healthcare-app.example/patientapp/" + api_name;

        // Only the key names are logged, not the values the user typed.
        Log.d(TAG, params.keySet() + " params");

        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(
                params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                if (dialog != null)
                    dialog.dismiss();
                Log.d(TAG, "result : " + result);

                // Both stay null when a key is missing because the JSONException is swallowed; a
                // null status then matches neither branch below, and nothing beyond dismissing the
                // dialog happens.
                String status = null;
                String message = null;
                try {
                    status = result.getString("status");
                    message = result.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("200".equalsIgnoreCase(status)) {
                    try {
                        Intent intent = new Intent(
                                NoTimeslotRequestActivity.this,
                                ThankYouLeadActivity.class);

                        intent.putExtra("type", 5);
                        // The extras are read from the edit texts at response time rather than
                        // from the method arguments.
                        intent.putExtra("name", name_et.getText().toString());
                        intent.putExtra("mobile", phone_et.getText().toString());
                        intent.putExtra("email", email_et.getText().toString());

                        // The whole response text is lowercased, so the test matches "ticketid"
                        // anywhere in any key or value regardless of case. Otherwise the leadId
                        // value is sent under the same "ticketId" extra, so the thank-you screen
                        // reads a single key either way.
                        String resultStr = result.toString().toLowerCase();
                        Log.v(TAG, "result Str : " + resultStr);
                        // imple to get leadId or ticketId
                        if (resultStr
                                .contains("ticketId"
                                        .toLowerCase())) {

                            Log.v(TAG,
                                    "ticketId :  "
                                            + result.getString("ticketId"));
                            intent.putExtra("ticketId", result.getString("ticketId"));

                        } else {
                            Log.v(TAG,
                                    "leadId : "
                                            + result.getString("leadId"));
                            intent.putExtra("ticketId", result.getString("leadId"));
                        }

                        intent.putExtra("serviceName",
                                Utils.getServiceName(serviceId));
                        // The snackbar is attached to a view of this activity, which finish() then
                        // closes right after the thank-you screen starts.
                        startActivity(intent);
                        Utils.showSnackBar(
                                "Thank you for showing interest. We will get in touch with you soon.",
                                request_submit_bt);
                        finish();

                    } catch (Exception e) {
                        // Any exception in the success branch, including a missing leadId, ends up
                        // here and shows the network message instead of navigating.
                        Log.v(TAG, e.getMessage());
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.",
                                request_submit_bt);
                    }
                } else if ("500"
                        .equalsIgnoreCase(status)) {
                    // Only "500" shows the server's own message; any other status returns silently
                    // after the dialog is dismissed.
                    Utils.showSnackBar(message, request_submit_bt);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures of any kind show the same generic message, and the form stays
                // as it was so the user can submit again.
                if (dialog != null)
                    dialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.",
                        request_submit_bt);
            }

        });
        App.getVolleyQueue().add(api);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.request_submit_bt:
            // Validation runs first, so generateLead is reached only with a valid name, email and
            // a ten-character phone.
            if (isValidData()) {
                generateLead(name_et.getText().toString(), email_et.getText()
                        .toString(), phone_et.getText().toString(), serviceId);
            } else {
                Utils.showSnackBar("Please enter correct data",
                        request_submit_bt);
            }
            break;

        default:
            break;
        }

    }

    /**
     * All three checks must pass; the && chain stops at the first failure, so phoneIsValid and its
     * log run only if name and email already passed.
     */
    public boolean isValidData() {

        boolean isValid = false;

        if (Utils.nameIsValid(name_et.getText().toString())
                && Utils.emailIsValid(email_et.getText().toString())
                && phoneIsValid()) {
            isValid = true;
        }

        Log.v(TAG, "isvalidData : " + isValid);
        return isValid;
    }

    private boolean phoneIsValid() {
        boolean isValid = false;

        // Only the length is checked: "12345" fails, while any ten-character text, digits or not,
        // passes.
        if (10 == phone_et.getText()
                .toString().length()) {

            isValid = true;
        }

        Log.v(TAG, "is Valid phone : " + isValid);

        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

        case android.R.id.home:

            // The up arrow behaves like the system back button; every other item is passed to the
            // superclass.
            onBackPressed();
        handled = true;
        break;

        default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
    }
}
