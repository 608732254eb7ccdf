/*
 * Loads a payment or wallet page in a WebView and turns the JSON result the page posts back into a
 * final dialog. The launching intent supplies the starting URL, shown in an editable address
 * field, and an int "type" that sets the name under which JsInterface is exposed to the page's
 * JavaScript and how its result is read. A WebViewClient keeps the address field and a load-time
 * label in step with navigation and controls a blocking progress dialog. The page reports back
 * through pgResponse, which moves to the UI thread, parses the JSON and shows a non-cancelable
 * dialog whose Dismiss button ends the activity. Back and the up arrow ask for confirmation before
 * leaving.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.utils.Navigate;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWebPageActivity extends AlnenixActivity {

    /**
     * Values of the intent's int "type" extra; TYPE_PAYMENT is used when the extra is missing.
     */
    public static final int TYPE_WALLET = 0;
    public static final int TYPE_PAYMENT = 1;
    ProgressDialog progressDialog;
    Payment payment;
    /**
     * Set false when a page starts and true when one finishes without a redirect; together with
     * redirect it decides when the progress dialog is dismissed.
     */
    boolean loadingFinished = true;
    private TextView pageLoadTime;

    /**
     * Becomes true the first time the progress dialog is shown and is not reset anywhere in this
     * class, so at most one dialog is created per activity instance.
     */
    boolean progressDialogShown = false;
    /**
     * While false, its starting value, every finished page counts as fully loaded.
     */
    boolean redirect = false;
    int type = TYPE_PAYMENT;

    private ImageButton newActivityBtn;
    private EditText et;
    /**
     * Epoch milliseconds of the latest onPageStarted; 0 means no page has started yet, so no load
     * time is computed.
     */
    private long pageStartTime = 0;
    private WebView wv;

    private String TAG = "PaymentWebPageActivity";
    private String serviceTypeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        initializeActionBar();

        serviceTypeName = getIntent().getStringExtra("service_type");
        // getIntExtra returns TYPE_PAYMENT when the extra is missing, and the catch falls back to
        // the same value if reading it throws.
        try {
            type = getIntent().getIntExtra("type", TYPE_PAYMENT);
        } catch (Exception e) {
            type = TYPE_PAYMENT;
        }
        Log.e(TAG, " type : " + type);

        wv = (WebView) findViewById(R.id.wv);
        newActivityBtn = (ImageButton) findViewById(R.id.new_activity);
        pageLoadTime = (TextView) findViewById(R.id.page_load_time);

        et = (EditText) findViewById(R.id.et);
        et.setSelected(false);

        // The URL extra goes into the address field, which is the only place handleLoadUrl reads
        // from.
        if (getIntent().getStringExtra("url") != null) {
            et.setText(getIntent().getStringExtra("url"));
        } else {
            et.setText("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        wv.setWebChromeClient(new WebChromeClient());
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The name chosen here becomes the global object the page calls, e.g. a wallet page calls
        // WalletResponse.pgResponse(json). A type other than the two constants adds no bridge, so
        // no result can come back.
        switch (type) {
            case TYPE_WALLET:
                wv.addJavascriptInterface(new JsInterface(), "WalletResponse");
                break;
            case TYPE_PAYMENT:
                wv.addJavascriptInterface(new JsInterface(), "CitrusResponse");
                break;
        }

        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // JavaScript must be on for the page to reach the bridge added above.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Mirrors each navigation, including redirects, into the address field, so
                // pressing Enter reloads the page currently shown.
                et.setText(url);
                pageStartTime = System.currentTimeMillis();
                pageLoadTime.setText("0ms");

                // The dialog is built only when none was shown before and none is showing; since
                // progressDialogShown is not reset, only the first page load in this activity
                // shows it.
                loadingFinished = false;
                //SHOW LOADING IF IT ISNT ALREADY VISIBLE
                if (!progressDialogShown && (progressDialog == null || !progressDialog.isShowing())) {
                    progressDialogShown = true;
                    progressDialog = new ProgressDialog(PaymentWebPageActivity.this);
                    progressDialog.setMessage("Processing your Payment, Please wait...");
                    progressDialog.setIndeterminate(false);
                    // Not cancelable, so the user cannot tap it away while the payment page loads.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Worked example: a page that finishes 1250 ms after its onPageStarted shows
                // "1250ms" in the label and on standard output.
                if (pageStartTime != 0) {
                    long loadingTimeMillis = System.currentTimeMillis() - pageStartTime;
                    pageLoadTime.setText(String.format("%sms", loadingTimeMillis));
                    System.out.println(String.format("page load time: %sms", loadingTimeMillis));
                }

                // With redirect false, this marks loading done and the next block dismisses the
                // dialog. With redirect true, the flag is cleared instead, so the following page
                // finish closes the dialog.
                if (!redirect) {  //check if its redirect case
                    loadingFinished = true;
                }  //if it is, nothing to do, as it will trigger pagefinished

                if (loadingFinished && !redirect) {
                    // Relies on progressDialog having been created by an earlier onPageStarted.
                    progressDialog.dismiss();
                } else {
                    redirect = false;
                }
            }
        });

        handleLoadUrl();

        // Tints the button while it is pressed and clears the tint on release; returning false
        // lets normal click handling still run.
        newActivityBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newActivityBtn.setColorFilter(getResources().getColor(android.R.color.holo_blue_dark));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    newActivityBtn.setColorFilter(null);
                }
                return false;
            }
        });
        newActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter loads the address, and the event is consumed there;
                // all other keys pass through to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    handleLoadUrl();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow asks for confirmation; only "Yes" closes the activity, and "Cancel" just
        // closes the dialog. Every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                new AlertDialog.Builder(PaymentWebPageActivity.this)
                        .setMessage("Are you sure you want to cancel your current payment?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back never leaves the activity or steps back
        // through WebView history; the user either confirms leaving or stays on the page.
        new AlertDialog.Builder(PaymentWebPageActivity.this)
                .setMessage("Are you sure you want to cancel your current payment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private void handleLoadUrl() {
        String loadUrl = et.getText().toString();
        if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://"))
            loadUrl = String.format("http://%s", loadUrl);
        wv.loadUrl(loadUrl);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * The up arrow enabled here is handled by onOptionsItemSelected, which asks before leaving.
     */
    private void initializeActionBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setTitle("Payments");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myToolbar.setTitleTextColor(Color.WHITE);
    }

    private class JsInterface {

        // The page calls on the WebView's bridge thread; its answer is shown on the UI thread.
        @JavascriptInterface
        public void pgResponse(final String pgResp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResponse(pgResp);
                }
            });
        }

        /**
         * Runs on the UI thread. Wallet results are judged by status_code, where only the string
         * "1" means success; payment results by txnstatus, where "SUCCESS" in any letter case
         * means success and txnid is shown. A missing key, or text that is not JSON, throws
         * JSONException and lands in the catch with a neutral message. Every dialog is
         * non-cancelable, and every Dismiss finishes the activity.
         */
        private void showResponse(String pgResp) {

            JSONObject paymentResult = null;
            try {
                Log.e("pgresponse",pgResp);

                paymentResult = new JSONObject(pgResp);
                switch (type) {
                    case TYPE_WALLET:
                        if (paymentResult.getString("status_code").equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentWebPageActivity.this);
                            builder.setTitle("Wallet");
                            builder.setCancelable(false);
                            builder.setMessage("Your payment was processed successfully. Thank you.");
                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentWebPageActivity.this);
                            builder.setTitle("Wallet");
                            builder.setCancelable(false);
                            builder.setMessage("Sorry your payment failed. Please try again!!");
                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                        break;
                    case TYPE_PAYMENT:
                        // Example: {"txnstatus":"success","txnid":"T1"} counts as success and
                        // shows T1; "FAILED" or any other text leads to the failure dialog.
                        if (paymentResult.getString("txnstatus").equalsIgnoreCase("SUCCESS")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentWebPageActivity.this);
                            builder.setTitle("Payments");
                            builder.setCancelable(false);
                            builder.setMessage("Your payment was processed successfully. Transaction Id ." + paymentResult.getString("txnid"));
                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a successful TYPE_PAYMENT result opens the payment
                                    // activity before finishing; every other outcome just
                                    // finishes.
                                    Navigate.toPaymentActivity(PaymentWebPageActivity.this);
                                    finish();

                                }
                            });
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentWebPageActivity.this);
                            builder.setTitle("Payments");
                            builder.setCancelable(false);
                            builder.setMessage("Transaction Failed. Please try again!!.");
                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentWebPageActivity.this);
                // The title follows type, so any type other than TYPE_WALLET gets the Payments
                // title.
                builder.setTitle(type == TYPE_WALLET ? "Wallet" : "Payments");
                builder.setCancelable(false);
                builder.setMessage("We could not confirm the status of your payment. Please check your transactions before trying again.");
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
            }

        }
    }
}
