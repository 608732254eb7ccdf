/*
 * onCreate reads the service id, titles the toolbar after that service and wires the submit
 * button. A click with a nonzero rating calls sendReview, which builds the JSON body from the
 * current user, disables the button and queues a FeedbackApi request on the app-wide Volley queue.
 * Success thanks the user and closes the screen. An error re-enables the button and shows a
 * snackbar so the user can retry.
 */
package com.weldenex.alnenix.stage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AlnenixActivity;
import com.weldenex.alnenix.api.FeedbackApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of a service (extra "service_id") by the signed-in user: a rating and a comment, sent as
 * feedback to the care API through the app's FeedbackApi.
 */
public class GiveFeedback extends AlnenixActivity {

    private static final String URL = "https://api.homecare.example/patientapp/order/care/add?version=2";

    private int serviceId;
    private RatingBar ratingBar;
    private EditText commentEt;
    private Button submitBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_feedback);
        // Falls back to 0 when the extra is missing; that value is still used for the title and
        // sent as service_id.
        serviceId = getIntent().getIntExtra("service_id", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Review " + Utils.getServiceName(serviceId));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ratingBar = (RatingBar) findViewById(R.id.give_feedback_rating);
        commentEt = (EditText) findViewById(R.id.give_feedback_comment);
        submitBt = (Button) findViewById(R.id.give_feedback_submit);
        submitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 counts as not rated, so a toast is shown and nothing is sent.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(GiveFeedback.this, "Please rate the service.", Toast.LENGTH_SHORT).show();
                } else {
                    // The cast drops any half star, e.g. a rating of 3.5 is sent as 3.
                    sendReview((int) ratingBar.getRating(), commentEt.getText().toString().trim());
                }
            }
        });
    }

    private void sendReview(int rating, String comment) {
        // Every user field below comes from this object, so a signed-in user is required before
        // submitting.
        User user = App.getCurrentUser();
        JSONObject params = new JSONObject();
        try {
            params.put("name", user.getName());
            params.put("email", user.getEmail());
            params.put("mobileNumber", user.getPhone());
            params.put("patientId", user.getPatientid());
            params.put("appKey", user.getAppkey());
            params.put("type", "feedback");
            params.put("service_id", serviceId);
            params.put("rating", rating);
            // For rating 4 and comment "On time" this is the service name followed by " 4/5 On
            // time"; an empty comment leaves a trailing space.
            params.put("description", Utils.getServiceName(serviceId) + " " + rating + "/5 " + comment);
        } catch (JSONException e) {
            return;
        }
        // Disabled before queuing so repeated taps cannot send duplicate reviews while the request
        // is in flight.
        submitBt.setEnabled(false);
        FeedbackApi api = new FeedbackApi(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(GiveFeedback.this, "Thanks for your review.", Toast.LENGTH_SHORT).show();
                // The screen closes only on success, so after a failed send the rating and the
                // typed comment stay in place.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Turned back on only here, so the user can retry with the same input.
                submitBt.setEnabled(true);
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", submitBt);
            }
        });
        App.getVolleyQueue().add(api);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
