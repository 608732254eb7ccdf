/*
 * Lists patient accounts the user can pick and, on a pick, loads that patient's profile from the
 * server, then moves the user on. onCreate reads the "obj" JSON string and the "type" number from
 * the arguments and fills patList from the stored user database (login, booking, switch profile)
 * or from the sign-up response's "existing" array. onCreateView binds patList to the list and
 * attaches an item-click listener whose steps depend on the same type. loadPatientProfile sends
 * the profile request, and its success listener refreshes push ids, clears cached history tables
 * and reports the login to analytics. After a one-second delay it returns a result code, saves a
 * pending social login, or opens home, and the host activity is finished either directly or from
 * the social-save callbacks.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnenix.porteasupport.Alnenix;
import com.tune.Tune;
import com.tune.TuneGender;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AddFamilyActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.adapter.PatientListAdapter;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.gcm.MyFirebaseInstanceIDService;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Must be hosted by LoginRegisterActivity, because onCreateView and the toolbar calls cast
 * getActivity() to it; the host should also implement FragmentDataPass so that the OTP result in
 * onActivityResult can be passed on.
 */
public class ExistingPatientFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ExistingPatientFragment";
    public static final int ACTIVITY_BOOKING = 3;
    /**
     * Filled only by praseSIGNUPData from the sign-up JSON; phone is written into the stored user
     * when an existing account is picked after sign-up.
     */
    String phone, passw, name, email;
    /**
     * Values of the "type" argument, alongside ACTIVITY_BOOKING; onCreate switches on the literal
     * numbers 1 to 4, so these must keep the same values.
     */
    public static int ACTIVITY_LOGIN = 1, ACTIVITY_SIGNUP = 2, SWITCH_PROFILE = 4;
    String patientid, appkey;
    /**
     * The list shown; it is replaced rather than changed in place, so the click listeners read the
     * field at click time, and every replacement is followed by a new adapter built over the new
     * list.
     */
    ArrayList<User> patList;
    /**
     * Stays 0 when the arguments are missing; 0 runs no parse method and attaches no item-click
     * listener.
     */
    int FROM_ACTIVITY = 0;
    ListView list;
    /**
     * Shared progress dialog, created on each item click and dismissed by the profile error
     * listener, the sign-up callbacks or finishHost.
     */
    ProgressDialog pDialog;
    /**
     * Set in onCreateView; the delayed runnable in loadPatientProfile reads TO_SCREEN through it.
     */
    LoginRegisterActivity parentActivity;
    PatientListAdapter patientListAdapter;
    /**
     * Stays null when the host does not implement FragmentDataPass, because the failed cast is
     * only logged.
     */
    FragmentDataPass activityCallback;
    private FloatingActionButton addExistingFab, addNewFab, changePasswordFab;
    private Button addFamily;
    private FrameLayout frameLayout;
    private FloatingActionsMenu fabMenu;
    private TextView noFamily;
    /**
     * True when the "obj" JSON has type "otp" in any letter case; navigatingToHome passes it on as
     * the "otp" extra.
     */
    boolean fromOTPLogin;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException here is caught and logged, so attaching still succeeds.
            activityCallback = (FragmentDataPass) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String result = "";

        // With no arguments Bundle the call throws inside this try, and the catch falls back to an
        // empty result and type 0.
        try {
            result = args.getString("obj");
            FROM_ACTIVITY = args.getInt("type");
        } catch (Exception e) {
            result = "";
            FROM_ACTIVITY = 0;
        }

        // Only a non-empty result is parsed; a JSON parse failure is printed and leaves
        // fromOTPLogin false.
        if (result.length() > 0) {
            try {
                JSONObject mainObj = new JSONObject(result);
                if ("otp".equalsIgnoreCase(mainObj.optString("type"))) {
                    fromOTPLogin = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Starts empty so that type 0, or a parse that throws before assigning, still gives the
        // adapter a list to show.
        patList = new ArrayList<User>();

        // Types 3 and 4 both read the switch-profile users from the database; the booking branch
        // in onCreateView reads them again.
        switch (FROM_ACTIVITY) {
            case 1:
                //FROM LOGGED IN ACTIVITY
                parseLOGINData();
                break;
            case 2:
                //FROM SIGN UP ACTIVITY
                praseSIGNUPData(result);
                break;
            case 4:
            case 3:
                //FROM BOOKING ACTIVITY
                parseSwitchProfile();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_switch_profile, container, false);
        // Keeps the soft keyboard hidden while the list is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        parentActivity = (LoginRegisterActivity) getActivity();

        noFamily = (TextView) view.findViewById(R.id.no_family_tv);
        list = (ListView) view.findViewById(R.id.existing_patient_list);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.add_family_fab);
        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.add_family_fab);
        addExistingFab = (FloatingActionButton) view.findViewById(R.id.add_existing_fab);
        addNewFab = (FloatingActionButton) view.findViewById(R.id.add_new_fab);
        changePasswordFab = (FloatingActionButton) view.findViewById(R.id.change_password_fab);
        addFamily = (Button) view.findViewById(R.id.addfamily);
        addFamily.setOnClickListener(this);
        addNewFab.setOnClickListener(this);
        addExistingFab.setOnClickListener(this);
        changePasswordFab.setOnClickListener(this);

        patientListAdapter = new PatientListAdapter(getActivity(), patList);

        // Shows the no-family text instead of the list when onCreate produced no users.
        if (patientListAdapter.getCount() == 0) {
            noFamily.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            noFamily.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        list.setAdapter(patientListAdapter);

        // Every type gets this toolbar title first; the switch-profile branch below replaces it.
        try {
            ((LoginRegisterActivity) getActivity()).setToolbar("Confirm Patient", true);
        } catch (Exception e) {
            ((LoginRegisterActivity) getActivity()).setToolbar("Confirm Patient", true);
        }

        // After login the stored user is left as it is; a pick only requests the chosen patient's
        // profile with its saved ids.
        if (FROM_ACTIVITY == ACTIVITY_LOGIN) {
            //LOGGED IN ACTIVTY TO EXISTNG PATIENT FRGAMENT
            Log.d(TAG, "onCreateView: from login");
            fabMenu.setVisibility(View.GONE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    User user = patList.get(i);
                    // Not cancelable, so it stays up until the error listener or finishHost
                    // dismisses it.
                    pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                    pDialog.setCancelable(false);
                    pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    pDialog.show();

                    loadPatientProfile(user.getPatientid(), user.getAppkey());
                }
            });


        } else if (FROM_ACTIVITY == ACTIVITY_BOOKING) {
            //FROM BOOKING ACTIVITY TO EXISTING PATIENT FRAG
            Log.d(TAG, "onCreateView: from booking activity to existing patient frag");
            fabMenu.setVisibility(View.GONE);
            // Re-reads the users and builds a new adapter, because the adapter created above still
            // holds the list from onCreate.
            patList = App.getUserDb().getUserForSwitchProfile();
            // The add-family button appears only for an empty list and opens the profile screen in
            // onClick.
            if (patList != null && patList.size() == 0) {
                addFamily.setVisibility(View.VISIBLE);
            } else {
                addFamily.setVisibility(View.GONE);
            }
            for(int i = 0; i<patList.size(); i++) {
                Log.d(TAG, "onCreateView: user " + patList.get(i));
            }
            patientListAdapter = new PatientListAdapter(getActivity(), patList);
            list.setAdapter(patientListAdapter);
            patientListAdapter.notifyDataSetChanged();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    User user = patList.get(i);
                    pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                    pDialog.setCancelable(false);
                    pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    pDialog.show();
                    loadPatientProfile(user.getPatientid(), user.getAppkey());
                }
            });
        } else if (FROM_ACTIVITY == ACTIVITY_SIGNUP) {
            //FROM SIGN UP ACTIVITY TO EXISTING PATIENT FRAG
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                    User patient = patList.get(i);

                    // The chosen existing account replaces the stored user before the profile
                    // request, so App.getCurrentUser() in the response refers to this patient. The
                    // phone comes from the sign-up form. Date of birth and gender are stored
                    // blank.
                    ContentValues appCon = new ContentValues();
                    appCon.put("is_signedin", 1);
                    appCon.put("name", patient.getName());
                    appCon.put("patientid", patient.getPatientid());
                    appCon.put("appkey", patient.getAppkey());
                    appCon.put("email", patient.getEmail());
                    appCon.put("phoneno", phone);
                    appCon.put("dob", "");
                    appCon.put("gender", "");
                    appCon.put("type", Constants.USER_TYPE_REGISTERED);
                    appCon.put("altphoneno", "");
                    App.getUserDb().deleteUser();
                    App.getUserDb().insertUser(appCon, SQLiteDatabase.CONFLICT_REPLACE);
                    App.loadCurrentUser();

                    // Unlike the login and booking dialogs, this one uses the default style and
                    // shows a message.
                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setCancelable(false);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    loadPatientProfile(patient.getPatientid(), patient.getAppkey());
                }
            });
        } else if (FROM_ACTIVITY == SWITCH_PROFILE) {
            ((LoginRegisterActivity) getActivity()).setToolbar("Switch Profile", true);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //DELETE THE USER INFO FROM BOTH THE DB
                    App.getDb().logout();
                    // The previous session is logged out of both databases before the chosen
                    // patient's profile is requested.
                    App.getUserDb().logout();
                    User user = patList.get(i);

                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setCancelable(false);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    loadPatientProfile(user.getPatientid(), user.getAppkey());


                }
            });
        }

        return view;
    }

    /**
     * Reads the users that can be switched to; a database exception is not caught here, unlike in
     * parseLOGINData.
     */
    private void parseSwitchProfile() {
        Log.d(TAG, "parseSwitchProfile: init patientArray List");
        patList = App.getUserDb().getUserForSwitchProfile();
    }

    /**
     * Reads every stored user; a failure is only logged, leaving the empty list from onCreate.
     */
    private void parseLOGINData() {

        try {
            patList = App.getUserDb().getAllUsers();

        } catch (Exception e) {
            Log.i(TAG, " error " + e);
        }
    }

    /**
     * Expects "existing" to hold a JSON array of users, which Gson turns into an ArrayList of
     * User. The four fields are read after it with getString, which throws on a missing key, so a
     * result with "existing" but no "password" keeps the parsed list while passw stays null.
     */
    private void praseSIGNUPData(String result) {
        Log.e(TAG, "parse sign up data");

        try {
            JSONObject o = new JSONObject(result);

            String list = o.optString("existing");
            Gson gson = new Gson();
            patList = gson.fromJson(list.toString(),
                    new TypeToken<ArrayList<User>>() {
                    }.getType());

            name = o.getString("name");
            email = o.getString("email");
            phone = o.getString("phone");
            passw = o.getString("password");

        } catch (Exception e) {
            Log.e("", "e: " + e);
        }
    }

    /**
     * Sends the profile request as a GET, with the two ids as URL-encoded JSON in the data
     * parameter. For example, patient P1 with key K gives a JSON text such as
     * {"patientId":"P1","appKey":"K"}, which is then percent-encoded and appended. The success
     * listener only logs the body; everything after that reads the patient from
     * App.getCurrentUser().
     */
    public void loadPatientProfile(String pPatientId, String pAppkey) {

        //NETWORK CALL FOR PROFILE LOAD
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";

        try {
            JSONObject o = new JSONObject();
            o.put("patientId", pPatientId);
            o.put("appKey", pAppkey);

            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
            Log.v("url", "profile request for patient " + pPatientId);

        } catch (Exception e) {
            // If building or encoding the JSON fails, the request still goes out with the URL that
            // has no data value.
            e.printStackTrace();
        }

        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                Log.d(TAG, "onResponse: " + result);

                // The current push token is sent on every successful load; the registration-id
                // update runs only when a current user exists, while the device-id update and the
                // push registration always run.
                String regId = FirebaseInstanceId.getInstance().getToken();
                if (App.getCurrentUser() != null) {
                    MyFirebaseInstanceIDService.updateGcmRegistrationId(regId);
                }
                MyFirebaseInstanceIDService.updateDeviceId(regId, getContext());
                Alnenix.cleverTap.data.pushGcmRegistrationId(regId, true);

                // A switch only refreshes the login with the push service, while the other types
                // push the full profile.
                if (FROM_ACTIVITY == SWITCH_PROFILE) {
                    //UPDATING TOKEN TO CLEVER TAP
                    Utils.updateCleverTapLogin();
                } else {
                    //UPDATING DETAILS TO CLEVER TAP
                    Utils.cleverPushProfile();
                }

                //clear cached history tables
                App.getDb().deleteHistoryTable("table_payment_history");
                // Cleared on each successful profile load, so cached rows from an earlier account
                // do not remain.
                App.getDb().deleteHistoryTable("table_billing_history");
                App.getDb().deleteHistoryTable("table_recent_transaction");

                // The pharmacy token is requested with the stored user's app key, not with
                // pAppkey.
                Utils.getPharmacyToken(App.getCurrentUser().getAppkey());

                Tune tune = Tune.getInstance();
                tune.setUserEmail(App.getCurrentUser().getEmail());
                tune.setUserName(App.getCurrentUser().getName());
                // An empty or non-numeric age is not reported.
                try {
                    // Age is sent only when it parses as an integer, so "34" is sent as 34 while
                    // "" is skipped.
                    tune.setAge(Integer.parseInt(App.getCurrentUser().getAge()));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "age not set: " + e);
                }
                // Any gender other than "male" in any letter case, including an empty one, is
                // reported as female.
                if ("male".equalsIgnoreCase(App.getCurrentUser().getGender())) {
                    tune.setGender(TuneGender.MALE);
                } else {
                    tune.setGender(TuneGender.FEMALE);
                }

                tune.setUserId(App.getCurrentUser().getPatientid());
                // Record Event with Tune
                tune.measureEvent("login");

                // Created in the response callback, so the delayed step runs on the same thread
                // one second later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Log.d(TAG, "toscreen : " + LoginRegisterActivity.TO_SCREEN);
                            // TO_SCREEN is static on the host; any value other than 300 and 0, for
                            // example 5, is returned as the host's result code before finishHost
                            // runs.
                            if (LoginRegisterActivity.TO_SCREEN != 300 && LoginRegisterActivity.TO_SCREEN != 0) {
                                getActivity().setResult(parentActivity.TO_SCREEN, new Intent());
                            } else {

                                // When a social key is pending, home navigation happens in
                                // updatingSocialKey's callbacks, which also finish the activity.
                                if (App.getPref().isContains("social_key")
                                        && App.getPref().isContains("social_source")) {
                                    updatingSocialKey();

                                    if (App.getCurrentUser() != null) {
                                        // This second report repeats the login event with the
                                        // social account id added.
                                        Tune tune = Tune.getInstance();
                                        tune.setUserEmail(App.getCurrentUser().getEmail());
                                        tune.setUserName(App.getCurrentUser().getName());
                                        try {
                                            tune.setAge(Integer.parseInt(App.getCurrentUser().getAge()));
                                        } catch (NumberFormatException e) {
                                            Log.d(TAG, "age not set: " + e);
                                        }
                                        if ("male".equalsIgnoreCase(App.getCurrentUser().getGender())) {
                                            tune.setGender(TuneGender.MALE);
                                        } else {
                                            tune.setGender(TuneGender.FEMALE);
                                        }

                                        // The source is compared in any letter case; a source
                                        // other than google or facebook sends no social id.
                                        if ("google".equalsIgnoreCase(App.getPref().get("social_source"))) {
                                            tune.setGoogleUserId(App.getPref().get("social_key"));
                                        } else if ("facebook".equalsIgnoreCase(App.getPref().get("social_source"))) {
                                            tune.setFacebookUserId(App.getPref().get("social_key"));
                                        }

                                        tune.setUserId(App.getCurrentUser().getPatientid());
                                        // Record Event with Tune
                                        tune.measureEvent("login");
                                    }
                                    return;
                                } else {
                                    navigatingToHome();
                                }
                            }

                            // The dialog is dismissed and the host finished here unless a social
                            // key save is pending (returned above), whose callbacks do it instead.
                            // finishHost's null check covers the fragment being detached during
                            // the one-second delay.
                            finishHost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is closed and the list can be tapped again, so the user
                // can pick again from the same screen.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Logger.v("ExistingPatientFragment", "Error response : " + error);
                list.setClickable(true);
            }
        }, url, pAppkey);

        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Registers a new account by POSTing the four values as JSON. Status "200" stores the returned
     * customerId and appKey as the signed-in user and then loads that profile; status "500" shows
     * the server's message.
     */
    public void SignupUser(final String email, final String phone, final String password, final String name) {

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);

        String api_name = "register?version=2";

        String URL = "https://api.homecare.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("", "SIGN UP API RESPONSE RCVD, status : " + jsonObject.optString("status"));
                try {

                    // A missing status or id key throws into the catch below, which shows the
                    // network-problem toast.
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("200")) {

                        //User successfully signed up
                        String patientID = jsonObject.getString("customerId");
                        String appkey = jsonObject.getString("appKey");

                        ContentValues appCon = new ContentValues();
                        appCon.put("is_signedin", 1);
                        appCon.put("name", name);
                        appCon.put("patientid", patientID);
                        appCon.put("appkey", appkey);
                        appCon.put("phoneno", phone);
                        appCon.put("dob", "");
                        appCon.put("gender", "");
                        appCon.put("type", Constants.USER_TYPE_REGISTERED);
                        appCon.put("altphoneno", "");
                        // CONFLICT_REPLACE overwrites a stored row that clashes with the new user
                        // instead of failing.
                        App.getUserDb().insertUser(appCon, SQLiteDatabase.CONFLICT_REPLACE);
                        App.loadCurrentUser();

                        //GETTING PHARMACY ACCESS TOKEN
                        Utils.getPharmacyToken(appkey);
                        // The ids are read back through App.getCurrentUser() after loadCurrentUser, so the
                        // profile request uses what was just stored.
                        loadPatientProfile(App.getCurrentUser().getPatientid(), App.getCurrentUser().getAppkey());

                        // The snackbar is anchored on the list view, so the list must already be
                        // inflated.
                        Utils.showSnackBar("Successfully Sign Up", list);
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }

                    } else if (status.equalsIgnoreCase("500")) {
                        String message = jsonObject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }


                } catch (Exception e) {
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "Network problem. Please try in a moment", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Toast.makeText(getActivity(), "Network problem. Please try in a moment", Toast.LENGTH_LONG).show();
            }
        });

        App.getVolleyQueue().add(api);

    }


    /**
     * Dims the frame behind the floating menu while it is open. Alpha 0 leaves the background
     * transparent, and 240 of 255 makes it almost opaque. While expanded, any touch on the frame
     * collapses the menu and is consumed; collapsing removes that touch listener again.
     */
    private void initializeFabMenu() {


        frameLayout.getBackground().setAlpha(0);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });
    }

    /**
     * Change password reopens the host with request code 1, whose result onActivityResult passes
     * on. The two family buttons open AddFamilyActivity with type "0" (new) or "1" (existing) and
     * request code 100. The add-family button opens the profile screen and finishes the host.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_family_fab: {
                Log.v("ExistingPatientFragment", "add family fab clicked");
            }
            break;
            case R.id.change_password_fab: {
                Log.v("ExistingPatientFragment", "ChangePassword Fab Clicked");
                Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                intent.putExtra("type", "11");
                intent.putExtra("from", "12");
                startActivityForResult(intent, 1);
                fabMenu.collapse();
            }
            break;
            case R.id.add_new_fab: {
                Log.v("ExistingPatientFragment", "Add New Family Fab clicked");
                Intent intent = new Intent(getActivity(), AddFamilyActivity.class);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 100);
                fabMenu.collapse();
            }
            break;
            case R.id.add_existing_fab: {
                Log.v("ExistingPatientFragment", "Add Existing Family Fab clicked");
                Intent intent = new Intent(getActivity(), AddFamilyActivity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 100);
                fabMenu.collapse();
            }
            break;
            case R.id.addfamily:
                Intent familyintent = new Intent(getActivity(), ProfileActivity.class);
                familyintent.putExtra("source", "viewFamily");
                getActivity().startActivity(familyintent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list in case its users changed while the fragment was paused.
        patientListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 returns code 200 when a family member was added; the list is re-read and the
        // empty state toggled to match.
        if (requestCode == 100 && resultCode == 200) {
            //updating the listview with new user details
            patList = App.getUserDb().getUserForSwitchProfile();
            patientListAdapter = new PatientListAdapter(getActivity(), patList);
            list.setAdapter(patientListAdapter);
            patientListAdapter.notifyDataSetChanged();
            noFamily.setVisibility(patList.size() == 0 ? View.VISIBLE : View.GONE);
            list.setVisibility(patList.size() == 0 ? View.GONE : View.VISIBLE);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The verified OTP goes on to the forgotten password's new-password step.
            activityCallback.passData(data.getStringExtra("result"), LoginRegisterActivity.TO_LOGINFRAGMENT_FROM_OTP);
        }
    }

    /**
     * Opens home with the "otp" flag set from the original arguments.
     */
    public void navigatingToHome() {

        Bundle b = new Bundle();
        b.putBoolean("otp", fromOTPLogin);
        Navigate.toHome(getActivity(),b);
    }

    /**
     * Shared last step of the profile and social-save flows: closes the dialog if one exists and
     * finishes the host when the fragment is still attached.
     */
    private void finishHost() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Saves the pending social login for the current user, then opens home when the server returns
     * status "200" or the request fails, and finishes the host.
     */
    private void updatingSocialKey() {
        // Every value comes from the stored user and the saved preferences, so
        // App.getCurrentUser() must be loaded before this runs.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", App.getCurrentUser().getPhone());
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("social_key", App.getPref().get("social_key"));
        params.put("social_source", App.getPref().get("social_source"));

        String api_name = "socialAuth/save?version=7";

        String URL = "https://api.homecare.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    String status = jsonObject.getString("status");
                    // Only status "200" clears the saved social pair and opens home; any other
                    // status finishes the host without opening home, while a network error still
                    // opens home.
                    if ("200".equalsIgnoreCase(status)) {
                        if (App.getPref().isContains("social_key")
                                && App.getPref().isContains("social_source")) {
                            App.getPref().delete("social_key");
                            App.getPref().delete("social_source");
                        }

                        navigatingToHome();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs for every response, including one whose status key is missing and throws
                // above.
                finishHost();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                navigatingToHome();
                finishHost();
            }
        });

        App.getVolleyQueue().add(api);
    }

}
