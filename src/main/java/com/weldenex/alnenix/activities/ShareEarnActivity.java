/*
 * Shows the user's referral sentence and code, shares an invitation text through the system share
 * sheet, and applies a referral code the user types. Applying runs in two network steps that share
 * one progress dialog field. checkWallet looks up the user's wallet consumer id, and only when the
 * lookup returns without a 404 error code does applyPromoCode post the code. A 404 instead offers
 * to open WalletActivity to add a wallet. Both steps are Volley requests added to the app-wide
 * queue, and their listeners dismiss the current dialog before reporting by toast or snackbar.
 */
package com.weldenex.alnenix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.ApplyCodeAPi;
import com.weldenex.alnenix.api.WalletConsumerIdApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareEarnActivity extends AlnenixActivity {

    private static final String TAG = "ShareEarnActivity";
    private TextView referralCodeView, shareText, shareMessage;
    private Toolbar toolbar;
    private Button applyButton;
    private Button shareButton,inviteButton;

    private EditText referralEditText;
    /**
     * Shared by the apply click, checkWallet's listeners and applyPromoCode. Each new dialog
     * replaces the reference, so the listeners dismiss whichever one was created last.
     */
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_earn);

        initializeView();
        initializeActionBar();
        // Expects a signed-in user. getCurrentUser() is read without a null check here, in the share
        // handler and in both API calls.
        shareText.setText(App.getCurrentUser().getReferralSentence());
        shareMessage.setText(App.getCurrentUser().getReferral());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on each tap, so it uses the referral code and price of the user signed in
                // at that moment.
                String msg = "Download the Carely App http://carely.example/myapp using my referral code " + App.getCurrentUser().getReferral() + " to get Rs." + App.getCurrentUser().getReferralPrice() + " Heal at Home.";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_line));
                // The plain text type lets any app that accepts shared text handle this
                // ACTION_SEND intent.
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        initializeReferralCodeView();

    }

    private void initializeView() {
        referralCodeView = (TextView) findViewById(R.id.referralCodeView);
        shareText = (TextView) findViewById(R.id.shareText);
        shareMessage = (TextView) findViewById(R.id.shareMessage);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        referralEditText = (EditText) findViewById(R.id.et_referral_code);
        applyButton = (Button) findViewById(R.id.btn_apply_code);
        shareButton = (Button) findViewById(R.id.referralCodeView);
    }

    private void initializeActionBar() {
        toolbar.setTitle("Refer and Earn");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }


    public void pushShareDetailsAnalyticsData() {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are reported as handled without
        // any action.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    private void initializeReferralCodeView() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Apply the referral code to account
                String promoCode = referralEditText.getText().toString();
                // Only an empty field is rejected; there is no trim, so spaces alone pass and are
                // sent unchanged.
                if (promoCode.isEmpty())
                    referralEditText.setError("Please Enter Referral Code");
                else {
                    dialog = new ProgressDialog(ShareEarnActivity.this);
                    dialog.setMessage("Applying Referral Code");
                    // Non-cancelable, so the user cannot dismiss it while the wallet lookup is in
                    // flight; only the listeners close it.
                    dialog.setCancelable(false);
                    dialog.show();
                    checkWallet(promoCode);
                }
            }
        });
    }

    public void checkWallet(final String promoCode) {
        final String patientId = App.getCurrentUser().getPatientid();
        String url = "https://ops.carely.example/walletwebservice/getWalletConsumerId/";
        // Uses only the last six characters of the patient id; for example, an id of ten
        // characters yields the characters at positions 4 to 9.
        String urlParam = patientId.substring(patientId.length() - 6);
        // If building the URL throws, the exception is logged and the request still goes out with
        // the base URL.
        try {
            // The app key is not written to the log
            Log.e("", "Wallet Consumer Id URL : " + url + urlParam);
            url = url + urlParam + "?appKey=" + App.getCurrentUser().getAppkey();
        } catch (Exception e) {
            Log.e("", "Exception while getting Wallet Consumer Id : " + e);
        }

        WalletConsumerIdApi walletConsumerIdApi = new WalletConsumerIdApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The lookup dialog is closed before parsing, so a parsing failure leaves no
                    // dialog and no message, only a log line.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Log.e("wallet", response.toString());
                    // A missing error_code or walletConsumerId throws a JSONException, caught
                    // below, so applyPromoCode is not called.
                    if (response.getString("error_code").equals("404")) {
                        Log.e("wallet", response.toString());
                        showWalletDoesntExistDialog();
                    } else {
                        // The consumer id is only logged; the promo request identifies the user by
                        // patient id and app key instead.
                        String consumerId = response.getString("walletConsumerId");
                        Log.e("wallet", consumerId);
                        applyPromoCode(promoCode);
                    }
                } catch (Exception e) {
                    Log.e("", "Wallet consumer id Parsing Error: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();

                }
                android.widget.Toast.makeText(ShareEarnActivity.this, "Some error occurred, please try again!", android.widget.Toast.LENGTH_SHORT).show();
            }
        }, url);
        App.getVolleyQueue().add(walletConsumerIdApi);
    }

    public void showWalletDoesntExistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wallet");
        builder.setMessage("You do not have a wallet added. You need to add a wallet to apply the promo code. Do you want to continue? ");
        // Yes opens WalletActivity with hasWallet set to no; No simply closes the dialog.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(ShareEarnActivity.this, WalletActivity.class);
                intent.putExtra("hasWallet", "no");
                ShareEarnActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("No", null);

        // This local dialog hides the progress dialog field within this method; the field is left
        // untouched.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void applyPromoCode(String promoCode) {

        // A fresh dialog is needed because checkWallet's listener already dismissed the earlier
        // one.
        dialog = new ProgressDialog(ShareEarnActivity.this);
        dialog.setMessage("Applying Referral Code");
        dialog.setCancelable(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("promoCode", promoCode);
        params.put("flow", "general");

        String api_name = "promo/apply";
        String URL = "https://api.carely.example/patientapp/" + api_name;

        ApplyCodeAPi api = new ApplyCodeAPi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        try {
                            // status is read as an int. 200 shows the server message in a
                            // snackbar, and any other value shows it in a toast. If status or
                            // message is missing, the exception is only printed.
                            if (result.getInt("status") == 200) {
                                Utils.showSnackBar(result.getString("message"), referralEditText);
                            } else
                                Toast.makeText(ShareEarnActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.e("", "Volley Error : " + volleyError);
                        Toast.makeText(ShareEarnActivity.this, "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
        // Allows 45000 ms per attempt, with Volley's default retry count and backoff multiplier.
        api.setRetryPolicy(new DefaultRetryPolicy(45000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
