/*
 * Hosts a React Native screen that describes one home-care service, configured from a "deep_link"
 * bundle in the launch intent whose values become the React initial props. onCreate reads that
 * bundle, fills the app-indexing fields through initAppIndexing, mounts the React root and builds
 * the indexing client. onStart and onStop then start and end a view action on that client, but
 * only when a title, URL and path were all set. Lifecycle and back events go to the shared React
 * instance manager held by App, and a confirmation dialog appears on back while a booking is
 * flagged as started. onActivityResult either resumes a booking after login or finishes a password
 * reset through a dialog and a Volley POST.
 */
package com.weldenex.alnenix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.AbandonReasonFragment;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DefaultHardwareBackBtnHandler so that React can hand back presses it does not consume
 * to invokeDefaultOnBackPressed.
 */
public class DescriptionActivity extends AlnenixActivity implements DefaultHardwareBackBtnHandler {

    private final static String TAG = "DescriptionActivity";

    /**
     * Last path segment of the indexed app link. It stays null when the service id matches no case
     * in initAppIndexing, and that null turns off the indexing calls in onStart and onStop.
     */
    private String pathIndex;

    /**
     * Used as both the request code and the expected result code of the booking-after-login flow
     * for this screen's own service; onActivityResult requires both to match.
     */
    public final static int BOOKING_FLOW_AFTER_LOGIN = 100;
    /**
     * Same double match as above, but the service details are read back from preferences instead
     * of from this screen's fields.
     */
    public final static int FAMILY_BOOKING_FLOW_AFTER_LOGIN = 118;
    /**
     * Request code for a result whose "result" extra is JSON carrying an OTP and a phone number.
     */
    public final static int CHANGEPASSWORDREQCODE = 201;

    private boolean isReact;
    /**
     * These defaults apply only when the launch bundle is empty; otherwise onCreate overwrites
     * them. SERVICE_ID also picks the indexing content and decides whether back asks for
     * confirmation.
     */
    private int SERVICE_ID = 200;
    private int SERVICE_TYPE = 1;
    /**
     * Forwarded as an int in the React props but as a String to the booking screen.
     */
    private int SERVICE_TAG = 1;
    /**
     * Stays null unless the launch bundle carries "servicetype_name".
     */
    private String SERVICETYPE_NAME;

    public final static int VERSION_CHECK_ACTIVE = 1;
    public final static int VERSION_CHECK_DORMANT = 2;
    public final static int VERSION_CHECK_EXTINCT = 3;

    private String URI;

    /**
     * Created in onCreate and unmounted in onDestroy.
     */
    private ReactRootView mReactRootView;
    /**
     * Sent to React as "service_name". A non-empty bundle replaces it, with null if that bundle
     * lacks the key.
     */
    private String SERVICE_NAME = "Physiotherapy";
    private String CLASS;
    /**
     * mUrl, mTitle and mDescription are filled only by initAppIndexing and stay null for service
     * ids it does not list.
     */
    private Uri mUrl;
    private String mTitle;
    private String mDescription;

    private String packageName;
    /**
     * The client that view actions are started and ended on. It is built in onCreate, connected in
     * onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    private GoogleApiClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        // getBundleExtra returns null when no "deep_link" extra was put, so callers must always
        // supply this bundle, even an empty one, before size() is called on it.
        Bundle b = getIntent().getBundleExtra("deep_link");

        // An empty bundle leaves every field default in place and skips the indexing setup
        // entirely.
        if(b.size() > 0 ) {
            SERVICE_NAME = b.getString("service_name");
            SERVICE_TYPE = b.getInt("service_type");
            SERVICE_ID = b.getInt("service_id");

            // Tags the screen in UXCam with the name that Utils derives from the service id.
            UXCam.tagScreenName(Utils.getServiceName(SERVICE_ID));

            Log.v(TAG,"service Name : "+SERVICE_NAME+", service id : "+SERVICE_ID);

            // Any exception while filling the indexing fields is logged and swallowed, so onCreate
            // still goes on to mount the React view.
            try {
                initAppIndexing(SERVICE_ID,null);
            } catch (Exception e) {
                Log.e(TAG, "appindexing error : " + e.getMessage());
            }

            isReact = b.getBoolean("isReact");

            // The key is checked first so that a missing key keeps the default of 1 rather than
            // the 0 that getInt would return.
            if (b.containsKey("service_tag")) {
                SERVICE_TAG = b.getInt("service_tag");
            }

            if (b.containsKey("servicetype_name")) {
                SERVICETYPE_NAME = b.getString("servicetype_name");
            }

        }

        // The root view is built only after the bundle is parsed, so getLaunchOptions already sees
        // the overwritten fields when the "patientApp_v3" component starts.
        mReactRootView = new ReactRootView(this);
        mReactRootView.startReactApplication(App.getReactInstanceManager(), "patientApp_v3", getLaunchOptions());
        setContentView(mReactRootView);

        // Only built here; it is connected in onStart, which runs after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Maps a service id to indexing data. Each listed case sets pathIndex, a URL made from a fixed
     * prefix plus that path, a title and a description. Ids not listed, such as the default 200,
     * leave all of them null. Example: id 2 gives pathIndex "physiotherapy" and a URL ending in
     * "/physiotherapy".
     */
    private void initAppIndexing(int service_name, HashMap<String, Object> propertyMap) {

        Log.e(TAG, "initAppIndexing: ");
        switch (service_name) {
            case 1:
                pathIndex = "nurse";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "nurse");

                mTitle = "Nursing Service from Carewell";

                mDescription = "A nurse is a medical professional responsible for medical procedures, safety and recovery of patients from acute and chronic health issues. An in-home nurse is all that and more, in that he or she cares for you in your home, integrating him or herself into your family.";

                break;
            case 2:
                pathIndex = "physiotherapy";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "physiotherapy");

                mTitle = "Physiotherapy from Carewell";

                mDescription = "Physiotherapy is a healing method focused on mobility. Physiotherapists help patients regain mobility, as far as possible. They assess, diagnose and treat disabilities. From back pain, neck pain, knee pain, and ligament issues to Parkinson\u2019s, Paralysis, Cerebral Palsy, and more, our physiotherapists can heal both chronic and acute problems at home.";

                break;
            case 3:
                pathIndex = "doctor";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "doctor");

                mTitle = "Doctor at home service from Carewell";

                mDescription = "Every once in a while, you\u2019re bound to need to consult with a doctor for general health check-up, seasonal fever, acute diseases, chronic illness, and more. From consultation to treatment, the doctor helps you throughout your recovery. An in-home doctor service does exactly the same. Only, you don\u2019t have to go anywhere. The doctor will visit and treat you in the comfort of your home.";

                break;
            case 6:
                pathIndex = "attendant";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "attendant");

                mTitle = "Trained Attendants from Carewell";

                mDescription = "An in-home trained attendant service provides holistic support at home. Trained attendants, also known as caregivers, take care of the daily activities of a person in need. They help with personal grooming, movement, feeding, light housekeeping, and are also trained to monitor general health by regularly measuring essential vitals like heart rate, blood pressure, etc.";

                break;
            case 51:
                pathIndex = "postnatalcare";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "postnatalcare");

                mTitle = "Postnatal Care from Carewell";

                mDescription = "Kanga and Roo is a post-natal care program carefully designed to take the workload and the worries away from new parents. The first few months after delivery are very crucial for the baby\u2019s development and the mother to regain her strength and stamina. This program helps with the best care for the little one and the mother.";

                break;
            case 71:
                pathIndex = "diagnostics";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "diagnostics");

                mTitle = "Diagnostics, Lab Tests from Carewell";

                mDescription = "Be it for prescribed diagnostics or regular health checkup, Carewell can help you with both. By using Carewell\u2019s at-home lab service, you can get lab samples collected at your doorstep and receive test reports via email.";

                break;
            case 82:
                pathIndex = "pharmacy";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "pharmacy");

                mTitle = "Order Medicines from Carewell Pharmacy Service";

                mDescription = "With Carewell, there\u2019s never the need to shop for medicines yourself. With our Pharmacy Services, you can have them home delivered for you.";

                break;
            case 4084:
                pathIndex = "eldercare";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "eldercare");

                mTitle = "Eldercare service from Carewell";

                mDescription = "Carewell brings to you a comprehensive healthcare solution for all ageing needs. You can choose the most effective and affordable plan for your loved ones designed to cater the healthcare needs of the elderly. With our eldercare plan, you are appointed a healthcare manager who ensures all your healthcare needs are taken care of. Through this plan, we help you with services as assisted living, long term medical care, nursing care, diagnostics and mobility improvement and rehabilitation.";

                break;
            case 4107:
                pathIndex = "vaccination";

                mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                mUrl = Uri.parse("android-app://com.weldenex.alnenix/http/www.carewell.example/" + "vaccination");

                mTitle = "Vaccination service from Carewell";

                mDescription = "Vaccination is an antigenic substance that provides immunity against one or more diseases. It creates immunity in human body and protects from infection and thus prevents the disease. Carewell offers vaccination at home; H1N1, Chicken Pox, Typhoid, Hepatitis B, Pneumonia, Cervical cancer and more vaccines available.";
                break;
        }
    }

    /**
     * Wraps the indexing fields in a completed VIEW action. If building the Thing throws, the
     * error is logged and the action is still built, with a null object.
     */
    public Action getAction(){
        Log.d(TAG, "getAction: ");

        Thing object = null;
        try {
            object = new Thing.Builder()
                    .setName(mTitle)
                    .setDescription(mDescription)
                    .setUrl(mUrl)
                    .build();
        } catch (Exception e) {
            Log.e(TAG, "appindexing error : " + e.getMessage());
        }

        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("activity lifecycle", "mainactivity ondestroy");
        // Detaches the React app from this root view once the activity goes away, since the
        // instance manager is shared through App.
        mReactRootView.unmountReactApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The manager comes from App and may be null. onHostResume registers this activity as the
        // back-button handler, which React later calls through invokeDefaultOnBackPressed.
        if(App.getReactInstanceManager() != null) {
            App.getReactInstanceManager().onHostResume(this, this);
            App.getReactInstanceManager().showDevOptionsDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("activity lifecycle", "mainactivity onPause");
        if(App.getReactInstanceManager() != null) {
            // Pauses the shared React host together with the activity, but only when a manager
            // exists.
            App.getReactInstanceManager().onHostPause();
        }
    }

    /**
     * Ids 600, 4000 and 2000 never get the confirmation. For any other id, the dialog appears only
     * when the "booking_initiated" preference exists and is true. Either button sends a
     * "booking_abandoned" analytics event that carries the button label. "Back" only closes the
     * dialog and stays on the screen, while the other button also records the service name and
     * opens the abandon-reason fragment.
     */
    @Override
    public void onBackPressed() {

        // While a booking is in progress, confirm before abandoning it
        if (SERVICE_ID != 600 && SERVICE_ID != 4000 && SERVICE_ID != 2000) {
            if (App.getPref().isContains("booking_initiated")
                    && App.getPref().getStatus("booking_initiated")) {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_abandon_confirmation);


                TextView back = (TextView) dialog.findViewById(R.id.btn_cancel);
                TextView proceed = (TextView) dialog.findViewById(R.id.btn_process);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, Object> propertyMap = new HashMap<>();
                        propertyMap.put("button_clicked", "back");
                        Utils.pushCleverTapEvent(propertyMap, "booking_abandoned", getBaseContext());
                        dialog.dismiss();
                    }
                });

                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, Object> propertyMap = new HashMap<>();
                        propertyMap.put("button_clicked", "Yes,Cancel it");
                        propertyMap.put("service_name", Utils.getServiceName(SERVICE_ID));
                        Utils.pushCleverTapEvent(propertyMap, "booking_abandoned", getBaseContext());
                        dialog.dismiss();
                        showAbandonDialog();
                    }
                });

                dialog.show();
            } else {
                backPressed();
            }
        } else {
            backPressed();
        }
    }

    /**
     * Gives React the first chance to handle back; when React has nothing to pop, it calls
     * invokeDefaultOnBackPressed. Without a manager, the activity's default back handling runs
     * directly.
     */
    private void backPressed() {
        if (App.getReactInstanceManager() != null) {
            App.getReactInstanceManager().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Initial props for the React component. They are read once, in onCreate, so later changes to
     * the fields do not reach React. "servicetype_name" may be null.
     */
    protected Bundle getLaunchOptions() {
        Bundle initialProps = new Bundle();
        initialProps.putString("service_name", SERVICE_NAME);
        initialProps.putInt("service_id", SERVICE_ID);
        initialProps.putInt("service_type", SERVICE_TYPE);
        initialProps.putInt("service_tag",SERVICE_TAG);
        initialProps.putString("servicetype_name", SERVICETYPE_NAME);
        return initialProps;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled, and only the first permission and its result are
        // looked at.
        switch (requestCode) {
            case 200: {
                // An empty array means the request was interrupted, so there is no result to read.
                if (permissions.length == 0) break;
                String permission = permissions[0];


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, Utils processes the current location with this activity as
                    // context.
                    Utils.processCurrentLocation(DescriptionActivity.this);

                } else {
                    boolean showRationale = false;
                    // shouldShowRequestPermissionRationale exists only on Android 6.0 and higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (showRationale) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * A non-cancelable dialog whose Ok button opens this app's page in system settings, where a
     * refused permission can be granted. That result returns with request code 1000, which
     * onActivityResult only forwards to React.
     */
    public void showPermissionDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle("Permission");
        builder.setMessage(msg);
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI for this app's own package name, which selects the settings page
                // to open.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                i.setData(uri);
                startActivityForResult(i, 1000);

            }
        });

        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * React calls this when it does not consume a back press. It goes straight to the superclass,
     * so the booking confirmation in onBackPressed is not shown again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        // Every result is forwarded to React before the request codes are matched here.
        App.getReactInstanceManager().onActivityResult(requestCode, resultCode, data);
        if (requestCode == BOOKING_FLOW_AFTER_LOGIN){
            if (resultCode == BOOKING_FLOW_AFTER_LOGIN){
                Log.d(TAG, "onActivityResult: booking after login");
                // The page's own service is booked: the JS doLogin(100) stores none.
                // Booking starts only when a logged-in user exists.
                if (App.getCurrentUser() != null) {

                    Intent intent = new Intent(this, CreateAppointmentActivity.class);
                    intent.putExtra("service_id", SERVICE_ID);
                    intent.putExtra("service_type", SERVICE_TYPE);
                    intent.putExtra("servicetype_name", SERVICETYPE_NAME);
                    // service_tag is forwarded as a String, as the wizard reads it, whereas the
                    // React props carry it as an int.
                    intent.putExtra("service_tag", String.valueOf(SERVICE_TAG));
                    startActivity(intent);
                }
            }
        } else if (requestCode == FAMILY_BOOKING_FLOW_AFTER_LOGIN){
            if (resultCode == FAMILY_BOOKING_FLOW_AFTER_LOGIN){
                Log.d(TAG, "onActivityResult: family booking after login");
                // The family flow reads service details that were saved to preferences before
                // login. The id and type must be numeric text because Integer.parseInt reads them.
                // All four keys are deleted before the user check, so they are cleared even when
                // no user is logged in.
                int s_id = Integer.parseInt(App.getPref().get("service_id"));
                int s_type = Integer.parseInt(App.getPref().get("service_type"));
                String stn = App.getPref().get("servicetype_name");
                String stag = App.getPref().get("service_tag");
                App.getPref().delete("servicetype_name");
                App.getPref().delete("service_tag");
                App.getPref().delete("service_id");
                App.getPref().delete("service_type");
                // Without a logged-in user, nothing starts, and the saved values are already gone.
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, CreateAppointmentActivity.class);
                    intent.putExtra("service_id", s_id);
                    intent.putExtra("service_type", s_type);
                    intent.putExtra("servicetype_name", stn);
                    intent.putExtra("service_tag", stag);
                    startActivity(intent);
                }
            }
        } else if (requestCode == DescriptionActivity.CHANGEPASSWORDREQCODE) {
            if (resultCode == RESULT_OK) {
                // The JSON must contain both "otp" and "phone". If either is missing, the
                // JSONException is only printed and the password dialog does not open.
                String resp = data.getStringExtra("result");
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String otp = jsonObject.getString("otp");
                    String mobile_number = jsonObject.getString("phone");

                    askForNewPassword(otp, mobile_number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Shows a non-cancelable dialog that asks for the new password twice. It stays open until both
     * entries pass Validate and match; then confirmNewPassword sends the request and the dialog
     * closes without waiting for the reply.
     */
    private void askForNewPassword(final String otp, final String mobile_number) {
        Log.v(TAG, "inside askForNewPassword()");

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_forgot_password);
        dialog.setCancelable(false);


        // The window attributes are copied, widened to the full screen width and set back after
        // setContentView, so the layout keeps its other attributes.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setTitle("Change Password");

        final EditText cet_password_one = (EditText) dialog.findViewById(R.id.cet_password_one);
        final EditText cet_password_two = (EditText) dialog.findViewById(R.id.cet_password_two);
        Button bt_change_passw           = (Button) dialog.findViewById(R.id.bt_change_password);

        bt_change_passw.setVisibility(View.VISIBLE);

        bt_change_passw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed, so leading and trailing spaces are not part of the
                // password. The checks run in order and stop at the first failure; a weak first
                // entry, for example, shows only its own error.
                String passwd1 = cet_password_one.getText().toString().trim();
                String passwd2 = cet_password_two.getText().toString().trim();
                if (Validate.isPasswordInvalid(passwd1))
                    cet_password_one.setError("Password should have atleast 6 characters");
                else if (Validate.isPasswordInvalid(passwd2))
                    cet_password_two.setError("Password should have atleast 6 characters");
                else if (!passwd1.equals(passwd2)) {
                    cet_password_one.setError("Password dont match");
                    cet_password_two.setError("Password dont match");
                } else {
                    confirmNewPassword(passwd1, otp, mobile_number);
                    dialog.dismiss();
                }

            }
        });

        dialog.show();


    }

    /**
     * POSTs the mobile number, the OTP and the password, sent twice as both the new and the
     * confirmed value, as a JSON body to the reset endpoint through the App's Volley queue. A
     * non-cancelable progress dialog covers the screen until one of the listeners dismisses it.
     */
    private void confirmNewPassword(String newPassword, String otp, String mobileNO) {

        final ProgressDialog pDialog;

        pDialog = new ProgressDialog(this, R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("mobileNumber", mobileNO);
        params.put("otp", otp);
        params.put("newPassword", newPassword);
        params.put("cnfPassword", newPassword);

        // The version is passed as a query parameter on the path that is appended to the base URL.
        String api_name = "mobile/password/reset?version=2";

        String URL = "https://api.carewell.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        Logger.v(TAG, "JSO : " + jsonObject);
                        if (jsonObject.has("status")) {
                            try {
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                // Success needs status "200" together with the exact message text,
                                // compared case-insensitively. A "500" with the OTP message gets a
                                // generic failure toast, and any other reply shows the server's
                                // own message.
                                if (status.equalsIgnoreCase("200") && message.equalsIgnoreCase("Password changed successfully.")) {
                                    Toast.makeText(DescriptionActivity.this, "Password changed successfully.", Toast.LENGTH_SHORT).show();
                                } else if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("OTP is not valid.")) {
                                    Toast.makeText(DescriptionActivity.this, "Password change failed, please try again.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DescriptionActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A reply without a "status" key counts as a failure.
                            Toast.makeText(DescriptionActivity.this, "Password change failed, please try again.", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No network response on timeouts or connection failures
                if (volleyError.networkResponse != null) {
                    // Logs the HTTP status code and the response body when a response exists; the
                    // error path itself shows no toast.
                    Log.e("", "Volley Error : " + volleyError.networkResponse.statusCode);
                    Log.e("", "Volley Error : " + volleyError.networkResponse.data);
                }
                // The progress dialog is non-cancelable, so this dismissal is the only way it
                // closes when the request fails.
                if (pDialog != null)
                    pDialog.dismiss();
            }
        });

        App.getVolleyQueue().add(api);
    }

    /**
     * Like getAction but without the try block: the Thing gets mDescription as its name and no
     * separate description.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName(mDescription)
                .setUrl(mUrl)
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart: murl " + mUrl);
        // Connecting and starting share one try block, so an exception from either is only logged.
        try {
            client.connect();
            Log.d(TAG, "onStart: murl " + mUrl);

            // Runs only when initAppIndexing matched the service id. The app URI is rebuilt from
            // the running package name plus pathIndex, and mUrl is passed as the web URL argument.
            if (mTitle != null && mUrl != null && pathIndex != null) {
                Action viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        mTitle, mUrl,
                        Uri.parse("android-app://" + getPackageName() + "/http/www.carewell.example/" + pathIndex)
                );
                AppIndex.AppIndexApi.start(client, viewAction);
            }
        } catch (Exception e) {
            Log.e(TAG, "appindex : " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        try {
            // Ends an action built exactly as in onStart. This runs before disconnect because end
            // is sent on the client while it is still connected.
            if (mTitle != null && mUrl != null && pathIndex != null) {
                Action viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        mTitle, mUrl,
                        Uri.parse("android-app://" + getPackageName() + "/http/www.carewell.example/" + pathIndex));
                AppIndex.AppIndexApi.end(client, viewAction);
            }
            client.disconnect();
        } catch (Exception e) {

            Log.e(TAG, "appindex : " + e.getMessage());
        }
    }


    /**
     * Shows the abandon-reason fragment through the support fragment manager, tagged "dialog".
     */
    private void showAbandonDialog(){
        DialogFragment dialog = new AbandonReasonFragment().newInstance();
        dialog.show(getSupportFragmentManager(),"dialog");
    }

    /**
     * A cancelable assistance dialog with two rows. Chat closes the dialog and navigates to chat.
     * Callback opens the callback request screen with this screen's service id and the user's
     * gender, which falls back to "male" when there is no user or the gender is null.
     */
    public void showNeedAssistanceDialog(){
        final Dialog needAssistanceDialog = new Dialog(this, R.style.upload_prescription_style);
        needAssistanceDialog.requestWindowFeature(1);

            needAssistanceDialog.setContentView(R.layout.dialog_need_assistance);
            needAssistanceDialog.setCancelable(true);
            needAssistanceDialog.setCanceledOnTouchOutside(true);

            // Changes the window attributes object from getAttributes in place: top-left gravity,
            // full width and a large vertical offset.
            WindowManager.LayoutParams wmlp = needAssistanceDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.y = 2000;

            final ViewGroup chatll = (ViewGroup) needAssistanceDialog.findViewById(R.id.chat_ll);
            final ViewGroup callbackll = (ViewGroup) needAssistanceDialog.findViewById(R.id.callback_ll);


           chatll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    needAssistanceDialog.dismiss();
                    Navigate.toChat(DescriptionActivity.this);
                }
            });

            callbackll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DescriptionActivity.this,RequestCallbackActivity.class);
                    if(App.getCurrentUser() != null)
                        i.putExtra("gender", App.getCurrentUser().getGender() == null ? "male" : App.getCurrentUser().getGender());
                    else
                        i.putExtra("gender", "male");
                    i.putExtra("service_id",SERVICE_ID);
                    startActivity(i);
                }
            });

            // The window animation is set just before the dialog is shown.
            needAssistanceDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
            needAssistanceDialog.show();

    }
}
