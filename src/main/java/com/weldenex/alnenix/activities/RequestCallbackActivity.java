/*
 * Shows a callback request form, prefilled with the signed-in user's name and phone, and posts it
 * as a care order. onCreate binds the views, sets up the toolbar, reads the service id and gender
 * from the launching intent, and prefills the form. A tap on the send button runs validate, and
 * only when name and phone are both non-blank does it run requestCallbackApi. That method builds
 * the JSON body from the form, the intent values and, when a user is signed in, their account
 * fields. It then queues a Volley POST whose listeners dismiss the progress dialog, report the
 * outcome in a snackbar and close the screen on success.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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

public class RequestCallbackActivity extends AlnenixActivity implements View.OnClickListener {

    private TextInputEditText name_edt, phone_edt, note_edt;
    private Button send_btn;
    private Toolbar mToolbar;
    /**
     * Filled by getIntentData, which falls back to 2 when the intent carries no service_id extra.
     */
    private int serviceId;
    /**
     * Null when the intent has no gender extra; it goes into the request body as read.
     */
    private String gender;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_request_callback);

        name_edt = findViewById(R.id.name_et);
        phone_edt = findViewById(R.id.phone_et);
        note_edt = findViewById(R.id.note_et);
        send_btn = findViewById(R.id.send_btn);

        initToolbar();

        getIntentData();

        setData();

        send_btn.setOnClickListener(this);
    }

    private void setData() {
        // Leaves the fields empty for a guest; the user object is fetched through App again on
        // each read.
        if (App.getCurrentUser() != null) {
            name_edt.setText(App.getCurrentUser().getName());
            phone_edt.setText(App.getCurrentUser().getPhone());
        }
    }

    private void getIntentData() {
        serviceId = getIntent().getIntExtra("service_id", 2);
        gender = getIntent().getStringExtra("gender");
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls depend on that order.
        getSupportActionBar().setTitle("Callback Request");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {

        if (validate()) {
            requestCallbackApi();
        }
    }

    /**
     * Name is checked first, so with both fields blank only the name message shows;
     * whitespace-only input counts as blank because of trim.
     */
    private boolean validate() {
        if (name_edt.getText().toString().trim().equalsIgnoreCase("")) {
            Utils.showSnackBar("Please enter your name", send_btn);
            return false;
        } else if (phone_edt.getText().toString().trim().equalsIgnoreCase("")) {
            Utils.showSnackBar("Please enter your mobile number", send_btn);
            return false;
        } else {
            return true;
        }
    }

    private void requestCallbackApi() {

        final ProgressDialog dialog;

        dialog = new ProgressDialog(RequestCallbackActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        dialog.show();
        // Keys are the request body field names. A later put replaces an earlier one, which is how
        // the empty email and age become the user's values when signed in.
        HashMap<String, String> params = new HashMap<>();

        params.put("name", name_edt.getText().toString().trim());
        params.put("mobileNumber", phone_edt.getText().toString().trim());
        params.put("type", "service");
        params.put("serviceId", String.valueOf(serviceId));
        params.put("note", note_edt.getText().toString().trim());
        params.put("gender", gender);
        params.put("email", "");
        params.put("age", "");
        params.put("deviceId", Utils.getDeviceId(this));

        // For a guest, no patientId, appKey or area keys are sent at all.
        if (App.getCurrentUser() != null) {
            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
            params.put("area", App.getCurrentUser().getAreaName());
            params.put("email", App.getCurrentUser().getEmail());
            params.put("age", App.getCurrentUser().getAge());
        }

        String api_name = "order/care/add?version=2";
        String URL = "https://api.carely.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        //Parse result
                        String status = null;
                        String message =null;
                        // If status cannot be read, the JSONException is printed and status stays
                        // null, so neither branch below runs: the dialog closes and no message
                        // appears.
                        try{
                            status = result.getString("status");
                            message = result.getString("message");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // Status is compared as text. 200 queues the thank-you snackbar and
                        // finishes the activity, 500 shows the server message, and any other code
                        // shows nothing.
                        if("200".equalsIgnoreCase(status)){
                            try{
                                Utils.showSnackBar("Thank you for showing interest. We will get in touch with you soon.", send_btn);
                                finish();
                            }catch (Exception e){
                                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", send_btn);
                            }
                        }
                        else if("500".equalsIgnoreCase(status)){
                            Utils.showSnackBar(message, send_btn);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley routes failures here instead of onResponse, such as a timeout or
                        // a non-2xx HTTP status.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.", send_btn);
                    }
                });
        // The request runs asynchronously; the progress dialog stays up until one of the two
        // listeners fires.
        App.getVolleyQueue().add(api);
    }
}
