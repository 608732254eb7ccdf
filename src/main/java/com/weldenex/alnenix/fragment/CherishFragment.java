/*
 * Shows the Health Miles total passed in through the fragment arguments and checks an amount typed
 * for redemption against a minimum of 200. Each tap on the redeem button first makes it
 * unclickable, and every path through the handler makes it clickable again. redeemPointsStepTwo
 * sends a voucher credit: it shows a progress dialog, builds a JSON body, queues a
 * CreditToVoucherApi request on the shared Volley queue, and on a success response subtracts the
 * redeemed amount from the shown total.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.CreditToVoucherApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import org.json.JSONObject;

public class CherishFragment extends Fragment {
    private static final String TAG = "CherishFragment";
    TextView healthMilesRemaining;
    View rootView;
    Button redeemButton;
    EditText redeemPointsText;
    ProgressDialog dialog;
    /**
     * Current total as a string; it is parsed back to an int whenever a successful redeem
     * subtracts from it.
     */
    String points;
    public CherishFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cherish_health_miles, container, false);

        redeemButton=(Button)rootView.findViewById(R.id.redeemButton);
        redeemPointsText = (EditText)rootView.findViewById(R.id.redeemPointsText);

        redeemButton.setClickable(true);

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeated taps while this tap is handled; each branch below turns it back
                // on.
                redeemButton.setClickable(false);
                try {

                    String pointsToRedeemString = redeemPointsText.getText().toString();
                    // Throws NumberFormatException for empty text, letters or a value beyond int
                    // range, which the catch below reports with the same minimum message; "199"
                    // and "-5" are refused, "200" passes.
                    Integer pointsToRedeem = Integer.parseInt(pointsToRedeemString);
                    if(pointsToRedeem < 200) {
                        Utils.showSnackBar("You need minimum 200 points to redeem !!", redeemButton);
                        redeemButton.setClickable(true);
                    } else {
                        // Only the amount is checked here. The voucher credit of
                        // redeemPointsStepTwo follows a Health Miles redeem, never replaces it.
                        redeemButton.setClickable(true);
                    }
                }
                catch(Exception e) {
                    Utils.showSnackBar("You need minimum 200 points to redeem !!", redeemButton);
                    redeemButton.setClickable(true);
                }
            }
        });
        Bundle args = getArguments();
         // The fragment must be created with arguments holding "points"; if the key is absent the
         // label below reads "null".
         points = args.getString("points");
        healthMilesRemaining = (TextView)rootView.findViewById(R.id.healthMilesRemaining);
        healthMilesRemaining.setText("Your total Health Miles : "+points);
        return rootView;
    }

    private void redeemPointsStepTwo(final int pointsToRedeem) {

        // Kept in a field so the response callbacks, which run later, can dismiss it.
        dialog = ProgressDialog.show(getActivity(), "", "Please wait...");
        JSONObject apiJsonObj = new JSONObject();
        try {
            // The voucher API takes the numeric value of the last six characters of the patient id
            String patientId = App.getCurrentUser().getPatientid();
            // Throws for an id shorter than six characters, which the outer catch handles;
            // parseInt then drops leading zeros, so an id ending in "000123" is sent as "123".
            String urlParam = patientId.substring(patientId.length() - 6);
            int value = Integer.parseInt(urlParam);
            // Integer division by four: 200 points become an amount of 50, and 203 also become 50
            // because the remainder is dropped.
            apiJsonObj.put("amount", pointsToRedeem/4);
            apiJsonObj.put("patientId", ""+value);
            apiJsonObj.put("voucherTitle", "Health Miles");
            apiJsonObj.put("voucherType", "Redeem");

            apiJsonObj.put("expiryDate", "2020-07-07 12:12:12");

            Log.v("vouchers", apiJsonObj.toString());
            CreditToVoucherApi voucherApi = new CreditToVoucherApi(getActivity(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A status other than "success" (compared ignoring case) leaves the total
                        // unchanged and shows no message; a missing status throws JSONException
                        // into the catch.
                        if (response.getString("status").equalsIgnoreCase("success")) {

                            Utils.showSnackBar("Successfully redeemed "+pointsToRedeem+" points", redeemButton);
                            // For example a total of "500" and a redeem of 200 give "300".
                            points = String.valueOf(Integer.parseInt(points) - pointsToRedeem);
                            healthMilesRemaining.setText("Your total Health Miles : "+points);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        Utils.showSnackBar("Some error occured.. Please try again!!", redeemButton);
                    }
                    // Runs after both the success and the exception branch, so the dialog closes
                    // once any response arrives.
                    dialog.dismiss();
                    redeemButton.setClickable(true);
                    redeemPointsText.setText("");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.dismiss();
                    redeemButton.setClickable(true);
                    redeemPointsText.setText("");
                    volleyError.printStackTrace();
                    Utils.showSnackBar("Some error occured.. Please try again!!", redeemButton);
                }
            }, apiJsonObj);
            App.getVolleyQueue().add(voucherApi);

        } catch (Exception e) {
            // Reached when the body cannot be built, such as with no current user or a short
            // patient id, so the dialog opened above is closed here.
            e.printStackTrace();
            dialog.dismiss();
            redeemButton.setClickable(true);
            redeemPointsText.setText("");
            e.printStackTrace();
            Utils.showSnackBar("Some error occured.. Please try again!!", redeemButton);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
