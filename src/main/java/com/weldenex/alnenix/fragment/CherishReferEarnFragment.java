/*
 * Validates the referral form when submit is tapped and posts it as a JSON body through the shared
 * Volley queue. validateFormData and submitCherishTicket both read the same views into the shared
 * string fields. The ProgressDialog field is shown before the request and dismissed by whichever
 * listener answers. A reply with status "200" clears the friend's fields and shows a success
 * dialog that leaves the form, while "500" and network errors show a snackbar.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AlnenixActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Referral form. The user's own name, phone and email are shown from App.getCurrentUser(), and the
 * friend's name, mobile, city and service are entered. The form is posted only when
 * validateFormData returns 1.
 */
public class CherishReferEarnFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "CherishReferEarnFrag";
    TextView name_tv;
    TextView phone_tv;
    TextView email_tv;
    EditText friend_name_et;
    EditText friend_mobile_et;
    EditText city_et;
    Spinner serviceSpinner;

    Button submit_bt;
    /**
     * These fields are filled from the views by validateFormData and again by submitCherishTicket,
     * so the posted values come from the moment of submission.
     */
    private String name;
    private String phone;
    private String email;
    private String friendName;
    private String friendPhone;
    private String city;
    private String service;
    /**
     * A new dialog is created for each submission and dismissed in both the success and error
     * listeners.
     */
    private ProgressDialog dialog;
    Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cherish_refer_earn, container, false);
        Log.d(TAG, "onCreateView: ");
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));
        initViews(view);
        initToolbar(view);
        return view;
    }

    private void initToolbar(View view) {
        Log.d(TAG, "initToolbar: ");
        // The host must be an AlnenixActivity, because the toolbar is installed as its support
        // action bar with an up arrow.
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.cherish_refer);
        ((AlnenixActivity) getActivity()).setSupportActionBar(toolbar);
        ((AlnenixActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        phone_tv = (TextView) view.findViewById(R.id.mobile_tv);
        email_tv = (TextView) view.findViewById(R.id.email_tv);
        friend_name_et = (EditText) view.findViewById(R.id.friend_name_et);
        friend_mobile_et = (EditText) view.findViewById(R.id.friend_mobile_et);
        city_et = (EditText) view.findViewById(R.id.city_et);
        serviceSpinner = (Spinner) view.findViewById(R.id.refer_service_spinner);

        submit_bt = (Button) view.findViewById(R.id.submit_bt);
        submit_bt.setOnClickListener(this);

        // Precondition: a user is signed in. App.getCurrentUser() is used directly here and again in
        // submitCherishTicket.
        name_tv.setText(App.getCurrentUser().getName());
        phone_tv.setText(App.getCurrentUser().getPhone());
        email_tv.setText(App.getCurrentUser().getEmail());

    }
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()) {

            case R.id.submit_bt:
                // A result of 1 submits. Any other result makes validateFormData run a second time
                // to choose the message: -1 means no service was picked, and 0 means some field
                // failed. The second run sets the field errors again.
                if (1 == validateFormData()) {
                    submitCherishTicket();
                } else {
                    if (-1 == validateFormData()) {
                        Utils.showSnackBar("Please select a service", name_tv);
                    } else {
                        Utils.showSnackBar("Please enter correct data", name_tv);
                    }
                }
                break;
        }
    }

    private void submitCherishTicket() {

        Log.d(TAG, "submitCherishTicket: ");

        //show progress dialog with message as Please wait...
        dialog = new ProgressDialog(getActivity());
        // The dialog is shown before the request is queued, so it covers the whole network round
        // trip.
        dialog.setIndeterminate(true);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        dialog.show();

        name = name_tv.getText().toString();
        phone = phone_tv.getText().toString();
        email = email_tv.getText().toString();
        friendName = friend_name_et.getText().toString();
        friendPhone = friend_mobile_et.getText().toString();
        city = city_et.getText().toString();
        service = serviceSpinner.getSelectedItem().toString();
        // The API version goes in the query string, and the path is joined onto the base URL.
        String api_name = "cherish/refer?version=8";
        String URL = "https://api.wellcare.example/patientapp/" + api_name;

        // The user's own details go under name, email and mobile, and the friend's go under
        // referrer_name and referrer_mobile. JSONObject(Map) turns these into the request body.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid().toString());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("name", name);
        params.put("email", email);
        params.put("mobile", phone);
        params.put("referrer_name", friendName);
        params.put("referrer_mobile", friendPhone);
        params.put("city", city);
        params.put("service", service);

        PostApi api = new PostApi(
                Request.Method.POST,
                URL,
                new JSONObject(params),


                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {

                        //dismiss the dialog
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.d(TAG, "result : " + result.toString());
                        try {
                            // getString throws JSONException when a key is absent; that is only
                            // printed, and the dialog has already been dismissed. Status is
                            // compared as a string: "200" succeeds, "500" shows the server
                            // message, and any other value gives the user no feedback.
                            String status = result.getString("status");
                            String message = result.getString("message");
                            if (status.equalsIgnoreCase("200")) {
                                emptyForm();
                                showSuccessDialog();
                            } else if (status.equalsIgnoreCase("500")) {
                                Utils.showSnackBar(message, submit_bt);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        //dismiss the dialog
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        volleyError.printStackTrace();
                        Log.e(TAG, "onErrorResponse: " + volleyError.getMessage());
                        // Any Volley failure, such as a timeout or an HTTP error, ends here with
                        // the same generic message.
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.", submit_bt);
                    }
                });

        // The request is sent asynchronously. Volley delivers the listeners on the main thread, so
        // they can touch views directly.
        App.getVolleyQueue().add(api);

    }

    /**
     * Not cancelable, so OK is the only way out, and it goes back from the form. A reply that comes
     * after the user left the form finds no activity, and no dialog is shown.
     */
    private void showSuccessDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Referral Submitted Successfully")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Pressing OK leaves the form by the same route as the back button.
                        getActivity().onBackPressed();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    private void emptyForm()
    {
        Log.d(TAG, "emptyForm: ");
        // Only the friend's name, mobile and city are cleared; the user's own details and the
        // spinner choice stay as they were.
        friend_name_et.setText("");
        friend_mobile_et.setText("");
        city_et.setText("");
    }
    private int validateFormData() {
        Log.d(TAG, "validateFormData: ");
        // Starts at 1, and each failed check sets 0. Every check runs, so all invalid fields get
        // an error, and the last failing field keeps focus. Example: a 9-digit phone and the city
        // "Goa" set both errors, city_et ends up focused, and the result is 0.
        int result = 1;
        try {
            name = name_tv.getText().toString();
            phone = phone_tv.getText().toString();
            email = email_tv.getText().toString();
            friendName = friend_name_et.getText().toString();
            friendPhone = friend_mobile_et.getText().toString();
            city = city_et.getText().toString();
            service = serviceSpinner.getSelectedItem().toString();

            //check for email validity
            if (Validate.isInvalidEmail(email)) {
                email_tv.setError("Please enter a valid email id like example@gmail.com");
                email_tv.requestFocus();
                result = 0;
            }

            //check for phone number validity
            if (phone.length() != 10) {
                phone_tv.setError("Please enter a valid 10 digit phone number");
                phone_tv.requestFocus();
                result = 0;
            }

            //check for city validity
            if (city.length() < 4) {
                city_et.setError("Please enter correct city");
                city_et.requestFocus();
                result = 0;
            }

            //check for friend phone number validity
            if (friendPhone.length() != 10) {
                friend_mobile_et.setError("Please enter a valid 10 digit phone number");
                friend_mobile_et.requestFocus();
                result = 0;
            }

            //check for friend name validity
            if (friendName.length() < 3) {
                friend_name_et.setError("Please enter full name");
                friend_name_et.requestFocus();
                result = 0;
            }

            //check that a service has been selected
            if ("recommended services".equalsIgnoreCase(serviceSpinner.getSelectedItem().toString())) {
                result = -1;
            }

        } catch (Exception e) {
            Log.e(TAG, "validateFormData: " + e.getMessage());
            e.printStackTrace();
            result = 0;
        }

        Log.d(TAG, "validateFormData: false");

        return result;
    }

}
