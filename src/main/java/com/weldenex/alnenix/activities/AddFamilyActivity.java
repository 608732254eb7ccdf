/*
 * Hosts a multi-step family-member flow in one frame: the first fragment is picked at first resume
 * from the intent's "type", and later steps are swapped in by the numeric codes passed to
 * passData. OTPVerificationCallback continues the flow. Code 4 posts the family JSON stored
 * earlier by setAddNewFamilyData, refreshes the profile and closes with result 200. Code 7 signs
 * in by OTP, fetches the profile, then either broadcasts "loggedin" or opens the patient-choice
 * screen. The progress dialog is shared across these requests, and whichever handler ends the
 * chain dismisses it. Between onResume and onPause a receiver shows or hides a toolbar notice from
 * connectivity broadcasts.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.AddFamilyAPI;
import com.weldenex.alnenix.api.LoginApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.fragment.AddNewFamilyFragment;
import com.weldenex.alnenix.fragment.OTPVerificationModuleFragment;
import com.weldenex.alnenix.fragment.PatientDetailsFragment;
import com.weldenex.alnenix.fragment.PhoneVerificationFragment;
import com.weldenex.alnenix.fragment.SearchExistingFamilyFragment;
import com.weldenex.alnenix.fragment.SelectFamilyRelationFragment;
import com.weldenex.alnenix.fragment.ShowExistingFamilyFragment;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.OTPVerificationCallback;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyActivity extends AlnenixActivity implements FragmentBackPress, FragmentDataPass, OTPVerificationCallback {

    private Toolbar toolbar;
    /**
     * Set through setCurrentFragment and read only by onBackPressed. It starts at 0, so until a
     * fragment reports a step, back closes the whole activity.
     */
    private int currentFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private AddNewFamilyFragment newFamilyFragment;
    private SearchExistingFamilyFragment searchExistingFamilyFragment;
    private ShowExistingFamilyFragment showExistingFamilyFragment;
    private PhoneVerificationFragment phoneVerificationFragment;
    /**
     * Intent "type" string; loadFragment acts only on "0", "1" and "5".
     */
    private String type;
    private static final String TAG = "AddFamilyActivity";
    /**
     * Created only in addAsFamily, so every handler null-checks it before dismissing; on the OTP
     * login path it can still be null.
     */
    private ProgressDialog pDialog;
    private OTPVerificationModuleFragment otpVerificationModuleFragment;
    private SelectFamilyRelationFragment selectFamilyRelationFragment;
    /**
     * Family-member payload stored by setAddNewFamilyData and sent by OTPVerificationCallback for
     * type 4 instead of that callback's own argument; if it was never set, addAsFamily receives
     * null.
     */
    public JSONObject jsonObject;
    /**
     * address and city are forwarded to PhoneVerificationFragment; mobileNumber is only logged.
     */
    private String address, city,mobileNumber;

    /**
     * Only prepares fields, toolbar and receiver; the first fragment is deferred to onResume,
     * which runs after all of these are set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family);
        fragmentManager = getSupportFragmentManager();
        Log.v(TAG, "inside onCreate()");
        initViews();
        // Must run before onResume so loadFragment sees type, address and city.
        initIntent();
        // The toolbar must exist before loadFragment, because type "5" retitles it.
        initToolBar();
        // Assigns the notice view declared outside this class that updateTheTextView reads; if it
        // is not found, status updates only log "view is null".
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        // Created here so it exists before onResume registers it; onPause unregisters this same
        // instance.
        myReceiver = new MyReceiver(new Handler());
    }

    private void initIntent() {
        Log.d(TAG, "initIntent: ");
        Intent intent = getIntent();
        // Both extras are needed: if only one is present, address and city both stay null and the
        // phone step receives nulls.
        if (intent.hasExtra("address") && intent.hasExtra("city")) {
            address = intent.getStringExtra("address");
            city = intent.getStringExtra("city");
        }
        type = intent.getStringExtra("type");
        if(intent.hasExtra("mobile"))
        {
           mobileNumber = intent.getStringExtra("mobile");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered exactly while the
        // activity is in the foreground.
        registerReceiver(myReceiver, new IntentFilter("internet-disconnected"));

        Log.v(TAG, "inside onResume()");
        if (fragmentManager.findFragmentById(R.id.add_family_fragment_frame_layout) == null)
            loadFragment();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    /**
     * Runs on the first onResume, while the frame is still empty, so a return to this activity
     * keeps the step it was on. A null or unknown type loads nothing.
     */
    private void loadFragment() {

        fragmentTransaction = fragmentManager.beginTransaction();

        Log.v(TAG, "type : " + type);
        Log.v(TAG, "type : " + mobileNumber);
        // Every branch replaces the frame and adds a back-stack entry; for example type "1" shows
        // the search fragment.
        if ("0".equalsIgnoreCase(type)) {
            Log.v(TAG, "add Family new");
            newFamilyFragment = new AddNewFamilyFragment();
            fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, newFamilyFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else if ("1".equalsIgnoreCase(type)) {
            Log.v(TAG, "add Family Exist");
            searchExistingFamilyFragment = new SearchExistingFamilyFragment();
            fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, searchExistingFamilyFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if ("5".equals(type)) {
            Log.v(TAG, "phone verification");
            // getString here and the resource id in passData case 5 give the same title.
            toolbar.setTitle(getString(R.string.phone_verification));
            phoneVerificationFragment = new PhoneVerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("address",address);
            bundle.putString("city",city);
            phoneVerificationFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, phoneVerificationFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }


    }

    private void initViews() {


    }

    /**
     * Public so it can be called again, but each call sets the toolbar title back to the
     * add-family title.
     */
    public void initToolBar() {
        Log.v(TAG, "inside initToolBar()");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.addFamilyToolbarTitle);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onSupportNavigateUp() {

        // Routes the up arrow through onBackPressed, so it follows the same currentFragment rules
        // as the back key.
        onBackPressed();
        return true;
    }

    /**
     * Builds a fresh fragment for the code and swaps it in: 0 new member, 2 show existing, 3
     * choose relation, 4 and 7 OTP, 5 phone verification, 12 patient details. Any other code
     * begins a transaction and never commits it, so the screen stays as it is.
     */
    @Override
    public void passData(String obj, int type) {
        Log.v(TAG, "otp verification , type : " + type);
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case 0: {

                Log.v(TAG, "add Family new");
                newFamilyFragment = new AddNewFamilyFragment();
                Bundle bundle = new Bundle();
                // A null obj gives the new-member fragment an empty bundle. contains checks the
                // raw text, so a key that is found there but is absent from the JSON makes
                // getString throw. Any "phone" already put is kept, and "title" is skipped. For
                // example, {"phone":"98"} yields phone "98" and title "Add Family".
                if (obj != null) {
                    try {
                        JSONObject json = new JSONObject(obj);
                        if (obj.contains("phone")) {
                            bundle.putString("phone", json.getString("phone"));
                        }
                        if (obj.contains("navTo")) {
                            bundle.putString("navTo", json.getString("navTo"));
                        }
                        bundle.putString("title", "Add Family");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                newFamilyFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, newFamilyFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 2: {
                Log.v(TAG, "loading ShowExistingFamilyFragment");
                Log.v(TAG, "passData: showExist " + obj.toString());
                showExistingFamilyFragment = new ShowExistingFamilyFragment();
                Bundle bundle = new Bundle();

                // phone, patientId and name are all required; a missing key throws JSONException,
                // which is logged, and no fragment is committed.
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    Log.v(TAG, "passData: showExist " + jsonObject.toString());
                    bundle.putString("phone", jsonObject.get("phone").toString());
                    bundle.putString("patientId", jsonObject.get("patientId").toString());
                    bundle.putString("name", jsonObject.get("name").toString());

                    showExistingFamilyFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, showExistingFamilyFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }

                break;
            }
            case 3: {
                Log.v(TAG, "loading SelectFamilyRelationFragment");
                selectFamilyRelationFragment = new SelectFamilyRelationFragment();
                Bundle bundle = new Bundle();

                // Same three required keys as case 2; if any is missing, the relation step is not
                // shown.
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    Log.v(TAG, "passData: selectExist " + jsonObject.toString());
                    bundle.putString("phone", jsonObject.get("phone").toString());
                    bundle.putString("patientId", jsonObject.get("patientId").toString());
                    bundle.putString("name", jsonObject.get("name").toString());

                    selectFamilyRelationFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, selectFamilyRelationFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }
                break;
            }
            case 4: {
                Log.v(TAG, "loading OTPVerificationModuleFragment");
                otpVerificationModuleFragment = new OTPVerificationModuleFragment();
                Bundle bundle = new Bundle();
                // The OTP fragment receives the raw string unparsed, together with the code that
                // OTPVerificationCallback branches on.
                bundle.putString("obj", obj);
                bundle.putInt("type", Integer.parseInt("4"));
                otpVerificationModuleFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, otpVerificationModuleFragment);
                // Unlike the other steps, this replace is not added to the back stack.
                fragmentTransaction.commit();
                break;
            }
            case 5: {
                Log.v(TAG, "phone verification");
                // Same retitle as loadFragment's type "5" branch, here using the resource id
                // directly.
                toolbar.setTitle(R.string.phone_verification);
                phoneVerificationFragment = new PhoneVerificationFragment();
                Bundle bundle = new Bundle();
                bundle.putString("address",address);
                bundle.putString("city",city);
                phoneVerificationFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, phoneVerificationFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 7: {
                Log.v(TAG, "loading OTPVerificationModuleFragment");
                otpVerificationModuleFragment = new OTPVerificationModuleFragment();
                Bundle bundle = new Bundle();
                bundle.putString("obj", obj);
                // Type 7 reaches OTPVerificationCallback, which signs in with the verified number.
                bundle.putInt("type", Integer.parseInt("7"));
                otpVerificationModuleFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.add_family_fragment_frame_layout, otpVerificationModuleFragment);
                fragmentTransaction.commit();
                break;
            }

            case 12: {
                PatientDetailsFragment patientDetailsFragment = new PatientDetailsFragment();
                // Targets main_container rather than the family frame and tags the fragment
                // "patient_details"; no arguments are passed.
                fragmentTransaction.replace(R.id.main_container, patientDetailsFragment, "patient_details");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            }

        }
    }

    @Override
    public void OTPVerificationCallback(boolean isVerified, int type, JSONObject jsonObject) {
        Log.d(TAG, "OTPVerificationCallback: type: " + type + ", json : " + jsonObject.toString());
        if (type == 4) {
            addAsFamily(this.jsonObject);
        } else if (type == 7) {
            sendLoginbyOTP(jsonObject);
        }
    }

    /**
     * Builds a flat login body from the OTP result plus device details, posts it, then loads the
     * profile on success; errors only log and dismiss any dialog.
     */
    public void sendLoginbyOTP(JSONObject jsonObj) {
        Log.d(TAG, "sendLoginbyOTP: ");
        HashMap<String, String> params = new HashMap<>();
        try {

            // If "phone" is missing, the exception skips the "otp" line too, so the body carries
            // neither.
            params.put("phonenumber", jsonObj.getString("phone"));
            params.put("otp", jsonObj.getString("otp"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Put after the try so the device id is sent even when phone or otp could not be read.
        params.put("deviceId", Utils.getDeviceId(this));

        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE", Build.DEVICE);
            infoObj.put("android.os.Build.MODEL", Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT", Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND", Build.BRAND);
        } catch (Exception e) {
        }

        // The build details travel as one JSON string value, not as a nested object, because
        // infoObj is serialized first.
        params.put("phone_details", infoObj.toString());

        String api_name = "otp/login?version=5";
        String URL = "https://api.homecare.example/patientapp/" + api_name;

        // new JSONObject(params) turns the string map into the flat JSON body that LoginApi posts.
        LoginApi api = new LoginApi(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Log.d(TAG, "onResponse: json :- " + jsonObject.toString());
                            // The login response is only logged; loadProfile builds its request
                            // from App.getCurrentUser().
                            loadProfile(jsonObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "ex : " + e);
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (pDialog != null)
                    pDialog.dismiss();
            }
        });
        // Volley DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier): each retry adds
        // timeout × multiplier, so with a multiplier of 1 the attempts wait 5000 ms and then 10000
        // ms.
        api.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
        api.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The jsonObject argument is not used. With exactly one stored user, "loggedin" is broadcast
     * locally and the activity closes; with any other count the login screen's list of the other
     * patients (type "3") opens, to pick one.
     */
    private void loadProfile(JSONObject jsonObject) {
        Log.d(TAG, "loadProfile: ");

        // data is URL-encoded JSON with patientId and appKey; for example
        // {"patientId":"12","appKey":"k"} becomes %7B%22patientId%22%3A%2212%22... If building it
        // throws, the URL ends with an empty data value.
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(),
                    "UTF-8");
            url += encoded_params;
        } catch (Exception e) {

        }
        ProfileApi patientApi = new ProfileApi(
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, "response load profile : " + response.toString());
                        if (pDialog != null)
                            pDialog.dismiss();
                        // The branch depends on how many users are stored locally, not on the
                        // profile response.
                        ArrayList<User> users = App.getUserDb()
                                .getAllUsers();
                        if (users.size() == 1) {
                            App.loadCurrentUser();
                            Intent in = new Intent("loggedin");
                            LocalBroadcastManager
                                    .getInstance(
                                            App.getAppContext())
                                    .sendBroadcast(in);
                            // Runs after loadCurrentUser, so the pharmacy token request uses the
                            // app key of the user just loaded.
                            Utils.getPharmacyToken(App.getCurrentUser().getAppkey());
                            finish();

                        }
                        else {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("type", "otp");
                                // "from" "0" is passed along with type "3"; this activity finishes
                                // so the next screen replaces it.
                                startActivity(new Intent(AddFamilyActivity.this, LoginRegisterActivity.class).putExtra("type", "3").putExtra("from", "0"));
                                finish();
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.valueOf(error.getMessage()));
                if (pDialog != null)
                    pDialog.dismiss();
                Toast.makeText(AddFamilyActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue()
                .add(patientApi);
    }

    /**
     * Must be called before the OTP step reports type 4; each call replaces the stored payload.
     */
    public void setAddNewFamilyData(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Shows a blocking dialog, posts the new family member, then refreshes the profile on success.
     * The dialog is dismissed in loadProfileAPI's handlers, or here when the add fails.
     */
    public void addAsFamily(JSONObject jsonObject) {
        Log.v(TAG, "inside addAsFamily()");
        // A new dialog is made on each call and replaces the field, so later handlers dismiss the
        // newest one.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();
        AddFamilyAPI addFamilyAPI = new AddFamilyAPI(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "family added successfully : " + response);
                Toast.makeText(AddFamilyActivity.this, "Family Added Successfully", Toast.LENGTH_SHORT).show();
                // The dialog stays up through the profile refresh; loadProfileAPI's handlers close
                // it.
                loadProfileAPI();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error in adding family : " + error.getMessage());
                if (pDialog != null)
                    pDialog.dismiss();
                Toast.makeText(AddFamilyActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }
        },jsonObject);

        App.getVolleyQueue().add(addFamilyAPI);
    }

    /**
     * Refreshes the profile after a successful add. Success and failure alike dismiss the dialog,
     * return 200 and finish, because the member was already added.
     */
    public void loadProfileAPI() {
        Log.v(TAG, "inside loadProfileAPI()");

        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(),
                    "UTF-8");
            url += encoded_params;
        } catch (Exception e) {
             Log.v(TAG,e.getMessage());
        }
        ProfileApi patientApi = new ProfileApi(
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                       Log.v(TAG,"profile api loaded"+response.toString());
                        if (pDialog != null)
                            pDialog.dismiss();
                        // A caller that started this activity for a result gets 200 whether or not
                        // the refresh succeeded.
                        setResult(200, new Intent());
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // Volley errors may carry no message; Log rejects a null message
               Log.e(TAG,String.valueOf(error.getMessage()));
                if (pDialog != null)
                    pDialog.dismiss();
                setResult(200, new Intent());
                finish();
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    @Override
    public void setCurrentFragment(int fragmentNo) {
        currentFragment = fragmentNo;
    }

    @Override
    public void onBackPressed() {
        // Codes 0 and 1 close the activity outright. Every other code, including 2 and 3, lets the
        // default handling pop the fragment back stack first.
        switch (currentFragment) {
            case 0:
                finish();
                break;
            case 1:
                finish();
                break;
            case 2:
                super.onBackPressed();
                break;
            case 3:
                super.onBackPressed();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Receives connectivity broadcasts and forwards a non-null "status" to updateTheTextView
     * through the handler; a null status is only logged.
     */
    public class MyReceiver extends BroadcastReceiver {
        private final Handler handler;

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive() : ");
            final String status = intent.getStringExtra("status");
            Log.v(TAG, "status : " + status);
            if (status != null) {
                try {
                    // The Handler was created in onCreate on the main thread, so the view update
                    // is posted to run there after onReceive returns.
                    handler.post(new Runnable() {
                        public void run() {
                            updateTheTextView(status);
                        }
                    });
                } catch (Exception ex) {
                }
            } else {
                Log.v(TAG, "null is status");
            }
        }
    }

    @Override
    public void updateTheTextView(final String status) {
        Log.v(TAG, "in update text view " + status);
        if (tv_toolbarNotification != null) {
            // Lowercased, so "Connected" also matches; any other value leaves both the flag and
            // the view unchanged.
            switch (status.toLowerCase()) {
                case "connected": {
                    // App.isNetAvailable is a global flag, so this also changes what other screens
                    // read.
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);
                    break;
                }
                case "disconnected": {
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            Log.v(TAG, "view is null");
        }
    }

    /**
     * Created in onCreate and registered/unregistered in onResume/onPause; the same instance must
     * be used for both calls.
     */
    MyReceiver myReceiver;
}
