/*
 * Phone-number step of adding a family member in AddFamilyActivity. If the entered number is the
 * logged-in user's own, the host gets navTo "6" straight away. Otherwise signUp/check is asked
 * whether the number belongs to an existing patient. An unknown number is passed on with navTo "6"
 * and code 0; a known number is passed with code 7 for OTP verification.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.citrus.sdk.classes.Utils;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AddFamilyActivity;
import com.weldenex.alnenix.activities.AlnenixActivity;
import com.weldenex.alnenix.activities.WebViewActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick sorts clicks by view id.
 */
public class PhoneVerificationFragment extends Fragment implements View.OnClickListener {


    private Toolbar toolbar;
    EditText mobile_et;
    Button bt_continue;
    String phone;
    private ProgressDialog pDialog;
    private TextView privacy_policy_tv;
    /**
     * Taken from getActivity() in initViews, so the host must be an AddFamilyActivity; all
     * navigation goes through its passData.
     */
    private AddFamilyActivity parentActivity;
    private static final String TAG = "PhoneVerificationFragme";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.phone_verification_fragment, container, false);
        Log.d(TAG, "onCreateView: ");
        initViews(view);

        initPrivacyPolicy();
        return view;
    }

    @Override
    public void onDestroyView() {
        // A request may still be running when the view is torn down. Closing the progress dialog
        // here keeps it from outliving the screen, and clearing the field tells late callbacks
        // that it is gone.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroyView();
    }

    private void initPrivacyPolicy() {
        Log.d(TAG, "initPrivacyPolicy: ");
        privacy_policy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://www.carehome.example/privacypolicy");
                startActivity(intent);
            }
        });
    }

    private void initToolbar(View view) {
        Log.d(TAG, "initToolbar: ");
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.phone_verification);
        ((AlnenixActivity) getActivity()).setSupportActionBar(toolbar);
        ((AlnenixActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        mobile_et = (EditText) view.findViewById(R.id.mobile_et);
        bt_continue = (Button) view.findViewById(R.id.bt_continue);
        bt_continue.setOnClickListener(this);
        privacy_policy_tv = (TextView) view.findViewById(R.id.privacy_policy);
        // The cast assumes the host is an AddFamilyActivity; another host fails here with a
        // ClassCastException.
        parentActivity = (AddFamilyActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()) {
            case R.id.bt_continue: {

                Log.d(TAG, "onClick: continue");
                // This Utils is the imported com.citrus.sdk.classes one. The snackbar below uses
                // the app's own Utils by its full name to avoid the clash.
                if (Utils.isValidMobile(mobile_et.getText().toString())) {
                    Log.d(TAG, "onClick: mobile validated");
                    // If the number equals the logged-in user's phone, navigation goes straight to
                    // screen "6" with no server call. App.getCurrentUser() must be non-null here.
                    if(mobile_et.getText().toString().equals(App.getCurrentUser().getPhone())){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("navTo","6");
                            parentActivity.passData(jsonObject.toString(),0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isUserRegistered(mobile_et.getText().toString());
                    }

                } else {
                    com.weldenex.alnenix.utils.Utils.showSnackBar("Please enter valid number", mobile_et);
                }

                break;
            }
        }
    }

    private void isUserRegistered(final String phone) {
        Log.v(TAG, "inside isUserRegistered()");
        // The field is replaced on each call, so the response and onDestroyView act on the newest
        // progress dialog only.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        String api_name = "signUp/check?version=6";
        String URL = "https://api.carehome.example/patientapp/" + api_name;
        Log.v(TAG, "url : " + URL);
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.v(TAG, "check patient :" + jsonObject);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // The response can come after the view is destroyed. Returning here keeps passData
                // and the snackbar from acting on a screen that is gone.
                if (getView() == null) {
                    return;
                }
                try {
                    // getString throws if "status" is missing, which leads to the catch and its
                    // snackbar. optString gives "" for a missing message, so only the status check
                    // decides that case.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.optString("message");
                    // Both the "500" status and this exact message are needed for "not
                    // registered". Any other combination that is not "200", for example 500 with
                    // another message, leaves the user on this screen with no feedback.
                    if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Not existing patient")
                            ) {
                        Log.v(TAG, "500 not registered");
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("phone", phone);
                        jsonObject1.put("navTo", String.valueOf("6"));
                        parentActivity.passData(jsonObject1.toString(),0);
                    } else if (status.equalsIgnoreCase("200")) {
                        Log.v(TAG, "200 - phone no. is registered");
                        verifyWithOTP(phone);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "check patient: " + e.getMessage(), e);
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    com.weldenex.alnenix.utils.Utils.showSnackBar("Something went wrong, please try again", mobile_et);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error, the progress dialog is only closed. The user stays
                // on this screen and can press continue again.
                Log.e(TAG, "Volley Error : " + volleyError);
                if (pDialog != null)
                    pDialog.dismiss();
            }
        });
        // Timeout of 30 seconds, one retry, backoff multiplier 1. With Volley's DefaultRetryPolicy
        // the retry waits up to 60 seconds.
        api.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                1,
                1));
        App.getVolleyQueue().add(api);
    }

    private void verifyWithOTP(String phone) {
        Log.v(TAG, "inside verifyWithOTP()");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            // Code 7 sends the host to OTP verification with the registered phone number in the
            // payload.
            parentActivity.passData(jsonObject.toString(),7);
        } catch (JSONException e) {
            Log.e(TAG, "verifyWithOTP: "+e.getMessage());
        }
    }
}
