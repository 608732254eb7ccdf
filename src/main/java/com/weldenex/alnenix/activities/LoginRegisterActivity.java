/*
 * Hosts the phone, sign-up, login, OTP, forgot-password and patient-picker screens in one
 * container, swapping fragments by integer codes. getData reads the launching Intent and picks the
 * first screen. Fragments then call passData, or OTPVerificationCallback once an OTP check ends,
 * to move to the next screen. The TrueClient callbacks fill the t* fields and start a registration
 * check; sendLoginbyOTP and loadProfile then fetch the profile and either finish with a result or
 * go on to patient selection. FRAGMENT_TYPE, FROM_ONBOARD, the static TO_SCREEN and pDialog are
 * shared by these paths.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.LoginApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.ConfirmPhoneScreenFragment;
import com.weldenex.alnenix.fragment.ExistingPatientFragment;
import com.weldenex.alnenix.fragment.ForgotPasswordFragment;
import com.weldenex.alnenix.fragment.ForgotPasswordLoginFragment;
import com.weldenex.alnenix.fragment.LoginFragment;
import com.weldenex.alnenix.fragment.OTPVerificationModuleFragment;
import com.weldenex.alnenix.fragment.PhoneScreenFragment;
import com.weldenex.alnenix.fragment.SignupFragment;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.OTPVerificationCallback;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the FragmentDataPass and OTPVerificationCallback target for its fragments and as the
 * ITrueCallback for mTrueClient, so all screen changes and profile results come back through this
 * activity.
 */
public class LoginRegisterActivity extends AlnenixActivity implements FragmentDataPass, OTPVerificationCallback, ITrueCallback {

    private static final String TAG = "LoginRegisterActivity";
    /**
     * Screen code chosen in getData and read by loadFragment; only 1, 2, 3 and 11 add a fragment
     * there.
     */
    Integer FRAGMENT_TYPE = 0;
    LoginFragment loginFragment;
    private Toolbar toolbar;
    /**
     * passData dispatch code for sign-up pre-filled from a shared profile; isUserRegistered passes
     * the literal 27, which must stay equal to this value.
     */
    private static final int TO_SIGNUP_FRAGMENT_FRM_TRUECALLER = 27;
    /**
     * Codes from here on are compared against the type argument of passData or
     * OTPVerificationCallback. passData tests them in an else-if chain, so the codes it handles
     * must stay distinct from one another or the first match hides later branches.
     */
    public static final Integer TO_SIGNUP_FRAGMENT_FROM_LOGIN = 1;
    public static final Integer TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN = 2;
    public static final Integer TO_EXISTINGPATIENTS_FRAGMENT_FRM_SIGNUP = 3;
    public static final Integer TO_OTP_VERIFICATION_MODULE = 4;
    public static final Integer TO_OTP_VERIFICATION_MODULE_FROM_LOGIN = 5;
    public static final Integer TO_LOGINFRAGMENT_FROM_SIGNUP = 6;
    public static final Integer TO_FORGOT_PASSWORD_FROM_LOGIN = 7;
    /**
     * These two are the type values put into OTP fragment bundles and then matched in
     * OTPVerificationCallback; they share numbers with passData codes (1 and 2) but are never
     * passed to passData.
     */
    public static final Integer OTP_VERIFICATION_FOR_REGESTER = 1;
    public static final Integer OTP_VERIFICATION_FORGOT_PASSWORD = 2;
    public static final Integer TO_CHANGE_PASSWORD_FROM_PROFILE = 9;
    public static final Integer TO_OTP_VERIFICATION_FROM_PROFILE = 10;
    public static final Integer TO_CHANGE_PASSWORD_FRAGMENT_FRM_PROFILE = 11;
    public static final Integer TO_OTP_VERIFICATION_FOR_OTP_LOGIN = 12;
    public static final Integer TO_LOGIN = 13;
    public static final Integer TO_CHERISH_FROM_LOGIN = 18;
    public static final Integer TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_LOGIN = 20;
    public static final Integer TO_CONFIRM_MOBILE_LOGIN = 21;
    public static final Integer TO_CONFIRM_MOBILE_FRAGMENT_FROM_OTPLOGIN = 22;
    public static final Integer TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_SIGNUP = 23;
    public static final Integer TO_CONFIRM_MOBILE_SIGNUP = 24;
    public static final Integer TO_CONFIRM_MOBILE_FRAGMENT_AFTER_OTP_VERI = 25;
    /**
     * Used by getData when the Intent carries booking=family; passData then opens
     * ExistingPatientFragment with bundle type 3.
     */
    private static final int TO_EXISTINGPATIENTS_FRAGMENT_FRM_BOOKING = 17;
    public static final int TO_LOGINFRAGMENT_FROM_OTP = 8;

    public static final int FOR_OTP_LOGIN = 15;
    public static final int TO_CONFIRM_PHONE_FRAGMENT_FRM_LOGIN = 19;

    ExistingPatientFragment existingPatientFragment;
    SignupFragment signupFragment;


    public static final int TO_FORGOT_PASSWORD_FRAGMENT_FROM_LOGIN = 26;
    private ForgotPasswordFragment forgotPasswordFragment;
    /**
     * Profile values taken from onSuccesProfileShared and sent to the sign-up screen by
     * isUserRegistered; tage is read there but nothing in this class assigns it.
     */
    public String tName, temail, tgender, tage, tpassword;
    /**
     * Shared by isUserRegistered, sendLoginbyOTP and loadProfile; each dismisses it when present,
     * whichever method created it.
     */
    ProgressDialog pDialog;

    /**
     * Static, so it keeps the last OTP outcome (1 success, 0 failure) across instances of this
     * activity.
     */
    public static Integer OTP_VERFIED = 0;
    /**
     * Static navigation target from the "nav" extra, 0 by default; loadProfile uses it to pick
     * between going home and returning it as the result code.
     */
    public static int TO_SCREEN = 0;
    public static final int FROM_PROFILE = 12;
    private PhoneScreenFragment phoneScreenFragment;
    /**
     * Origin code from the "from" extra; 123 marks a social-login sign-up in loadFragment, and
     * getData resets it to 0 on the phone path and on failure.
     */
    int FROM_ONBOARD = 0;
    public static final int TO_PHONE_SCREEN_FROM_ONBOARD = 16;
    /**
     * Empty means no gender was supplied, in which case loadFragment leaves "patient_gender" out
     * of the phone screen bundle.
     */
    String patientGender = "";
    String phoneObj = "";

    TrueClient mTrueClient;
    String tmobileNumber;
    /**
     * Raw string from the "socialData" extra, handed unchanged to SignupFragment as
     * "socialsignupbundle" when FROM_ONBOARD is 123.
     */
    String socialData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        toolbar = findViewById(R.id.tool_bar);

        // The client is created with this activity as both context and callback, so
        // onSuccesProfileShared and onFailureProfileShared receive its results and
        // onActivityResult must forward to it.
        mTrueClient = new TrueClient(this, this);

        try {
            // Read on every creation, including after recreation, because loadProfile relies on it
            // once login completes.
            TO_SCREEN = getIntent().getIntExtra("nav", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initToolbar();
        // When recreated, FragmentManager restores the fragments already added, so running getData
        // again would stack a second screen on top.
        if (savedInstanceState == null) {
            getData();
        }
    }

    /**
     * Chooses the first screen from the Intent extras in priority order: booking, then phone, then
     * type/from. Any exception, such as a null extras bundle or a non-numeric "from" or "type",
     * lands in the catch and shows the phone screen with FROM_ONBOARD 0.
     */
    private void getData() {
        Bundle extras = getIntent().getExtras();

        try {
            // A "booking" extra with any value other than "family" shows nothing, because no else
            // branch loads a fragment.
            if(extras.containsKey("booking")){
               if("family".equalsIgnoreCase(extras.getString("booking"))){
                   FRAGMENT_TYPE = TO_EXISTINGPATIENTS_FRAGMENT_FRM_BOOKING;
                   passData("",FRAGMENT_TYPE);
               }
            }else if(extras.containsKey("phone")){
                // 6 is TO_LOGINFRAGMENT_FROM_SIGNUP, so the phone string goes straight to
                // LoginFragment as its "obj" argument through passData instead of loadFragment.
                FRAGMENT_TYPE = 6;
                phoneObj = extras.getString("phone");
                FROM_ONBOARD = 0;
                passData(phoneObj,FRAGMENT_TYPE);
            }else {
                String type = extras.getString("type");
                String from = extras.getString("from");

                if (extras.containsKey("gender")) {
                    patientGender = extras.getString("gender");
                }

                // "from" is parsed before "type"; if either is missing or not numeric, parseInt
                // throws and getData falls back to the default screen.
                FROM_ONBOARD = Integer.parseInt(from);
                FRAGMENT_TYPE = Integer.parseInt(type);

                if(extras.containsKey("socialData")){
                    socialData = extras.getString("socialData");
                }

                loadFragment();
            }
        }catch (Exception e){
            FRAGMENT_TYPE = 1; // default screen

            FROM_ONBOARD = 0;
            loadFragment();
        }
    }

    /**
     * Uses add rather than replace for codes 1 to 3 because it runs only on first creation, when
     * the container is empty. Code 11 uses replace and opens ForgotPasswordFragment with
     * TO_OTP_VERIFICATION_FROM_PROFILE, the same set-up passData uses for
     * TO_CHANGE_PASSWORD_FROM_PROFILE. Any other code begins a transaction that is never
     * committed, so no screen is shown.
     */
    private void loadFragment() {
        Log.d(TAG, "loadFragment: ");
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (FRAGMENT_TYPE) {
            case 1:
                phoneScreenFragment = new PhoneScreenFragment();
                Bundle phoneBundle = new Bundle();
                phoneBundle.putInt("from", FROM_ONBOARD);
                // For example, an Intent with gender "male" makes the phone screen receive
                // patient_gender "male"; with no gender extra the key is absent.
                if (patientGender.length() > 0) {
                    phoneBundle.putString("patient_gender", patientGender);
                }
                phoneScreenFragment.setArguments(phoneBundle);
                fragmentTransaction.add(R.id.main_container, phoneScreenFragment);
                fragmentTransaction.commit();
                break;
            case 2:
                signupFragment = new SignupFragment();
                Bundle signupBundle = new Bundle();

                if (FROM_ONBOARD == 123){ // user is signing up through social login
                    signupBundle.putBoolean("fromSocialLogin",true);
                    signupBundle.putString("socialsignupbundle",socialData);
                }

                signupFragment.setArguments(signupBundle);
                fragmentTransaction.add(R.id.main_container, signupFragment);
                fragmentTransaction.commit();
                break;
            case 3:

                existingPatientFragment = new ExistingPatientFragment();
                Bundle existingBundle = new Bundle();
                // The patient picker here gets an empty JSON object and the SWITCH_PROFILE mode,
                // unlike passData, which forwards the caller's obj.
                existingBundle.putString("obj", new JSONObject().toString());
                existingBundle.putInt("type", ExistingPatientFragment.SWITCH_PROFILE);
                existingPatientFragment.setArguments(existingBundle);
                fragmentTransaction.add(R.id.main_container, existingPatientFragment);
                fragmentTransaction.commit();
                break;

            case 11:
                forgotPasswordFragment = new ForgotPasswordFragment();
                Bundle forgotBundle = new Bundle();
                forgotBundle.putInt("type", TO_OTP_VERIFICATION_FROM_PROFILE);
                forgotPasswordFragment.setArguments(forgotBundle);
                fragmentTransaction.replace(R.id.main_container, forgotPasswordFragment);
                fragmentTransaction.commit();
                break;
        }

    }


    /**
     * Moves between screens for the fragments. Each branch builds a new fragment with its
     * arguments and swaps it into main_container; branches that call addToBackStack can be undone
     * with back, while the others replace the current screen for good. An unmatched type commits
     * nothing.
     */
    @Override
    public void passData(String obj, int type) {
        Log.d(TAG, "passData: ");
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (type == TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN) {
            Log.d(TAG, "passData: to existing patients from login ");
            ExistingPatientFragment existingPatientFragment = new ExistingPatientFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", ExistingPatientFragment.ACTIVITY_LOGIN);
            existingPatientFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, existingPatientFragment);
            fragmentTransaction.commit();
        }  else if (type == TO_EXISTINGPATIENTS_FRAGMENT_FRM_BOOKING) {
            Log.d(TAG, "passData: to existing patients fragment from booking flow");
            ExistingPatientFragment existingPatientFragment = new ExistingPatientFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            // Booking flow passes mode 3 to ExistingPatientFragment as a plain number, unlike the
            // login and sign-up branches, which use named modes.
            bundle.putInt("type", 3);
            existingPatientFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, existingPatientFragment);
            fragmentTransaction.commit();
        } else if (type == TO_EXISTINGPATIENTS_FRAGMENT_FRM_SIGNUP) {
            Log.d(TAG, "passData: to existing patients fragment from sign up");
            ExistingPatientFragment existingPatientFragment = new ExistingPatientFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", ExistingPatientFragment.ACTIVITY_SIGNUP);
            existingPatientFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, existingPatientFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_OTP_VERIFICATION_MODULE) {
            Log.d(TAG, "passData: to otp verification module");
            OTPVerificationModuleFragment otpFragment = new OTPVerificationModuleFragment();
            Bundle bundle = new Bundle();

            bundle.putString("obj", obj);

            // The OTP fragment gets OTP_VERIFICATION_FOR_REGESTER, the type
            // OTPVerificationCallback then matches to mark sign-up as verified and pop back to
            // SignupFragment.
            bundle.putInt("type", OTP_VERIFICATION_FOR_REGESTER);
            otpFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, otpFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_SIGNUP_FRAGMENT_FROM_LOGIN) {
            signupFragment = new SignupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj.toString());
            signupFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, signupFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_OTP_VERIFICATION_MODULE_FROM_LOGIN) {
            OTPVerificationModuleFragment otpFragment = new OTPVerificationModuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj.toString());
            bundle.putInt("type", OTP_VERIFICATION_FORGOT_PASSWORD);
            otpFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, otpFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else if (type == TO_LOGINFRAGMENT_FROM_SIGNUP || type == TO_LOGINFRAGMENT_FROM_OTP) {
            loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj.toString());
            loginFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, loginFragment);
            fragmentTransaction.commit();
        } else if (type == TO_FORGOT_PASSWORD_FROM_LOGIN) {
            forgotPasswordFragment = new ForgotPasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", OTP_VERIFICATION_FORGOT_PASSWORD);
            forgotPasswordFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, forgotPasswordFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else if (type == TO_CHANGE_PASSWORD_FROM_PROFILE) {
            forgotPasswordFragment = new ForgotPasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", TO_OTP_VERIFICATION_FROM_PROFILE);
            forgotPasswordFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, forgotPasswordFragment);
            fragmentTransaction.commit();
        } else if (type == TO_OTP_VERIFICATION_FROM_PROFILE) {

            OTPVerificationModuleFragment otpFragment = new OTPVerificationModuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", TO_CHANGE_PASSWORD_FROM_PROFILE);
            otpFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, otpFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_OTP_VERIFICATION_FOR_OTP_LOGIN) {
            OTPVerificationModuleFragment otpFragment = new OTPVerificationModuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", TO_LOGIN);
            otpFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, otpFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_CHERISH_FROM_LOGIN) {
            // Starts CherishActivity2 in front and commits no fragment change, leaving this
            // activity and its current screen underneath.
            Intent intent = new Intent(this, CherishActivity2.class);
            startActivity(intent);
        } else if (type == TO_CONFIRM_PHONE_FRAGMENT_FRM_LOGIN) {
            ConfirmPhoneScreenFragment confirmPhone = new ConfirmPhoneScreenFragment();
            fragmentTransaction.replace(R.id.main_container, confirmPhone);
            fragmentTransaction.commit();
        } else if (type == TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_LOGIN) {
            OTPVerificationModuleFragment otpFragment = new OTPVerificationModuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", TO_CONFIRM_MOBILE_LOGIN);
            otpFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, otpFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_SIGNUP) {
            OTPVerificationModuleFragment otpFragment = new OTPVerificationModuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", TO_CONFIRM_MOBILE_SIGNUP);
            otpFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, otpFragment);
            // Unlike the social-login OTP branch, this one is not added to the back stack, so back
            // from the OTP screen does not return to the previous screen.
            fragmentTransaction.commit();
        } else if (type == TO_CONFIRM_MOBILE_FRAGMENT_FROM_OTPLOGIN) {
            ConfirmPhoneScreenFragment confirmFragment = new ConfirmPhoneScreenFragment();
            Bundle bundle = new Bundle();
            bundle.putString("obj", obj);
            bundle.putInt("type", FOR_OTP_LOGIN);
            confirmFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, confirmFragment);
            fragmentTransaction.commit();
        } else if (type == TO_CONFIRM_MOBILE_FRAGMENT_AFTER_OTP_VERI) {
            String mob = "";
            try {
                JSONObject mobobj = new JSONObject(obj);
                mob = mobobj.getString("phone");
            } catch (Exception e) {

            }

            signupFragment = new SignupFragment();
            Bundle signupbundle = new Bundle();

            JSONObject signupobj = new JSONObject();
            try {
                signupobj.put("OTPVerified",true);
                signupobj.put("mobile", mob);
                signupobj.put("socialDataAvail", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            signupbundle.putString("socialsignupbundle", signupobj.toString());
            signupFragment.setArguments(signupbundle);
            fragmentTransaction.replace(R.id.main_container, signupFragment);
            fragmentTransaction.commit();
        } else if (type == TO_FORGOT_PASSWORD_FRAGMENT_FROM_LOGIN) {
            String mob = "";
            Bundle bundle = new Bundle();
            try {
                JSONObject mobobj = new JSONObject(obj);
                mob = mobobj.getString("phone");
            } catch (Exception e) {
                e.printStackTrace();
            }
            forgotPasswordLoginFragment = new ForgotPasswordLoginFragment();
            bundle.putString("phone", mob);
            forgotPasswordLoginFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, forgotPasswordLoginFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (type == TO_LOGINFRAGMENT_FROM_OTP_FOR_OTPLOGIN) {
            String mob = "";
            String otp = "";
            Bundle bundle = new Bundle();

            try {
                JSONObject mobobj = new JSONObject(obj);
                mob = mobobj.getString("phone");
                otp = mobobj.getString("otp");
            } catch (Exception e) {
                e.printStackTrace();
            }

            forgotPasswordLoginFragment = new ForgotPasswordLoginFragment();
            bundle.putString("phone", mob);
            bundle.putString("otp", otp);
            forgotPasswordLoginFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, forgotPasswordLoginFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if(type == TO_SIGNUP_FRAGMENT_FRM_TRUECALLER){
            signupFragment = new SignupFragment();
            Bundle bundle = new Bundle();
            // The pre-filled profile JSON built in isUserRegistered goes under the "truecaller"
            // key, not "obj", so SignupFragment can tell this start apart.
            bundle.putString("truecaller", obj.toString());
            signupFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, signupFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    /**
     * Wires the toolbar's back icon to onBackPressed, so it pops the back stack like the hardware
     * button; it must run after toolbar is found in onCreate.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        toolbar.setTitleTextColor(getResources().getColor(R.color.grey));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Lets the hosted screens set the title and show or hide the toolbar; it needs initToolbar to
     * have run so an action bar exists.
     */
    public void setToolbar(String title, boolean visibility) {
        getSupportActionBar().setTitle(title);
        toolbar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }


    @Override
    public void OTPVerificationCallback(boolean result, int type, JSONObject jsonObj) {
        Log.d(TAG, "OTPVerificationCallback: ");
        if (type == OTP_VERIFICATION_FOR_REGESTER) {
            if (result == false) {
                OTP_VERFIED = 0;

            } else if (result == true) {
                OTP_VERFIED = 1;
                // signupFragment must already exist, which holds when this OTP screen was reached
                // from SignupFragment through TO_OTP_VERIFICATION_MODULE.
                signupFragment.calledFromActivity();
            }
            // Pops the OTP screen off the back stack on both success and failure, returning to
            // SignupFragment.
            super.onBackPressed();
        } else if (type == OTP_VERIFICATION_FORGOT_PASSWORD) {

            if (result == false) {
                OTP_VERFIED = 0;
            } else if (result == true) {
                OTP_VERFIED = 1;
                Logger.v("LoginRegisterActivity", "calling login fragment");
                passData(jsonObj.toString(), TO_LOGINFRAGMENT_FROM_OTP);

            }
        } else if (type == TO_CHANGE_PASSWORD_FROM_PROFILE) {
            if (result == false) {
                OTP_VERFIED = 0;
            } else if (result == true) {
                OTP_VERFIED = 1;
                Logger.v("LoginRegisterActivity", "calling login fragment");
                // On a successful change-password OTP from the profile, the verified JSON goes
                // back to the calling activity as the "result" extra with RESULT_OK, and this
                // activity closes.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", jsonObj.toString());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } else if (type == TO_LOGIN) {
            if (result == false) {
                OTP_VERFIED = 0;
            } else if (result == true) {
                OTP_VERFIED = 1;
                // These reads keep no value and any exception is ignored, so the JSON is forwarded
                // unchanged whether or not it holds phone and otp.
                try {
                    jsonObj.getString("phone");
                    jsonObj.getString("otp");
                } catch (Exception e) {

                }

                passData(jsonObj.toString(), TO_LOGINFRAGMENT_FROM_OTP_FOR_OTPLOGIN);
            }
        } else if (type == TO_CONFIRM_MOBILE_LOGIN) {
            if (result == false) {
                OTP_VERFIED = 0;
            } else if (result == true) {
                OTP_VERFIED = 1;
                try {
                    jsonObj.getString("phone");
                    jsonObj.getString("otp");
                } catch (Exception e) {

                }

                passData(jsonObj.toString(), TO_CONFIRM_MOBILE_FRAGMENT_FROM_OTPLOGIN);
            }
        } else if (type == TO_CONFIRM_MOBILE_SIGNUP) {
            if (result == false) {
                OTP_VERFIED = 0;
            } else if (result == true) {
                OTP_VERFIED = 1;
                try {
                    jsonObj.getString("phone");
                    jsonObj.getString("otp");
                } catch (Exception e) {

                }

                passData(jsonObj.toString(), TO_CONFIRM_MOBILE_FRAGMENT_AFTER_OTP_VERI);
            }
        }

    }

    /**
     * Declared here, but passData compares against it as well; 14 must stay different from the
     * other passData codes.
     */
    public static final int TO_LOGINFRAGMENT_FROM_OTP_FOR_OTPLOGIN = 14;

    private ForgotPasswordLoginFragment forgotPasswordLoginFragment;
    /**
     * Set once OTP login succeeds in sendLoginbyOTP; nothing in this class reads it.
     */
    public boolean fromOTPLogin;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TrueClient returns true when the result belongs to its own flow, so only other results
        // go on to the superclass and fragments.
        if (mTrueClient.onActivityResult(requestCode, resultCode, data))
            Log.d(TAG, "onActivityResult: ");
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {
        Log.d(TAG, "onSuccesProfileShared: " + trueProfile);
        // substring(3) drops the first three characters, so a 13-character value such as +91
        // followed by ten digits becomes the ten digits; a number shorter than three characters
        // would throw.
        tmobileNumber = trueProfile.phoneNumber.substring(3);
        tName = trueProfile.firstName + " " + trueProfile.lastName;
        temail = trueProfile.email;
        tgender = trueProfile.gender;
        // A fixed placeholder password is stored for the pre-filled sign-up, and isUserRegistered
        // sends the same literal.
        tpassword = "password";
        isUserRegistered(tmobileNumber);
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {
        Log.d(TAG, "onFailureProfileShared: ");
    }

    /**
     * Posts the mobile number to the sign-up check endpoint while a progress dialog is shown.
     * Status 500 with "Not existing patient" opens pre-filled sign-up; status 200 starts OTP login
     * for that number; any other status, a parse error or a network error only dismisses the
     * dialog.
     */
    private void isUserRegistered(String phone) {
        Log.v("LoginRegisterActivity", "inside isUserRegistered()");
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);

        String api_name = "signUp/check?version=6";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        Log.v("LoginRegisterActivity", "url : " + URL);
        PostApi api = new PostApi(Request.Method.POST, URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.v("LoginRegisterActivity", "check patient :" + jsonObject);
                        try {
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // Both the status and the exact message, ignoring case, must match; a
                            // 500 with any other message is treated as an unknown reply.
                            if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Not existing patient")) {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                JSONObject signupinfo = new JSONObject();

                                signupinfo.put("Name", tName);
                                signupinfo.put("Email", temail);
                                signupinfo.put("Gender", tgender);
                                signupinfo.put("Age", tage);
                                signupinfo.put("Phone", tmobileNumber);
                                signupinfo.put("password", "password");
                                // otpverified is set to true because the number came from the
                                // shared profile rather than from an OTP sent by this app.
                                signupinfo.put("otpverified", true);

                                passData(signupinfo.toString(), 27);
                            }else if(status.equalsIgnoreCase("200")){ //user is already registered with phone
                                Log.v("LoginRegisterActivity","200 - phone no. is registered");
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                JSONObject phoneinfo = new JSONObject();
                                phoneinfo.put("phone", tmobileNumber);
                                passData(phoneinfo.toString(), TO_OTP_VERIFICATION_FOR_OTP_LOGIN);
                            } else if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        } catch (Exception e) {
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("LoginRegisterActivity" , "Volley Error : " + volleyError);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
        // Uses the app-wide timeout with Volley's default retry count and backoff multiplier.
        api.setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
    }

    /**
     * Logs in with a phone number and an OTP the caller already has, sending the device id and
     * build details as a JSON string in phone_details. It shows no dialog itself; its dismiss
     * calls act on whatever pDialog is currently set. A successful reply leads into
     * loadProfile(false).
     */
    public void sendLoginbyOTP(String mobile_no, String otp) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phonenumber", mobile_no);
        params.put("otp", otp);
        params.put("deviceId", Utils.getDeviceId(this));
        JSONObject infoObj = new JSONObject();
        try {
            // A failure building this object is ignored, so phone_details can be a partial or
            // empty JSON string.
            infoObj.put("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE", Build.DEVICE);
            infoObj.put("android.os.Build.MODEL", Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT", Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND", Build.BRAND);
        } catch (Exception e1) {

        }
        params.put("phone_details", infoObj.toString());

        String api_name = "otp/login?version=5";
        String URL = "https://api.homecare.example/patientapp/" + api_name;

        LoginApi api = new LoginApi(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The reply body is not inspected; any successful response counts as
                            // logged in and triggers the profile load.
                            fromOTPLogin = true;
                            loadProfile(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "ex : " + e);
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
        api.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
        api.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Requests the profile with patientId and appKey as URL-encoded JSON in the data parameter, so
     * App.getCurrentUser() must already return the logged-in user. If encoding fails, the request
     * goes out with an empty data value. The reply is not parsed here; the next screen is chosen
     * from how many users the user database holds.
     */
    private void loadProfile(boolean socialLogin) {
        Log.d(TAG, "loadProfile: ");
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            // For example, {"patientId":"5","appKey":"k"} becomes
            // %7B%22patientId%22%3A%225%22%2C%22appKey%22%3A%22k%22%7D before it is appended.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e1) {

        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("LoginRegisterActivity", "response load profile : " + response.toString());

                if (pDialog != null) {
                    pDialog.dismiss();
                }
                ArrayList<User> users = App.getUserDb().getAllUsers();
                // finish() only schedules closing, so the users-count branch below still runs
                // after a social login returns TO_SCREEN as the result code.
                if(socialLogin){
                    App.loadCurrentUser();

                    setResult(TO_SCREEN, new Intent());
                    finish();
                }
                // Exactly one stored user means a single patient: it becomes current, a local
                // "loggedin" broadcast goes out, and the pharmacy token and push profile are
                // refreshed before navigation.
                if (users.size() == 1) {
                    App.loadCurrentUser();

                    Intent in = new Intent("loggedin");
                    LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(in);
                    Utils.getPharmacyToken(App.getCurrentUser().getAppkey());
                    Utils.cleverPushProfile();
                    // TO_SCREEN 0 or HOME_AFTER_LOGIN goes to home with otp=true; any other value
                    // is returned to the caller as the result code, for example 5 gives
                    // setResult(5).
                    if (TO_SCREEN == 0 || TO_SCREEN == NavigatorMod.HOME_AFTER_LOGIN) {
                        Bundle b = new Bundle();
                        b.putBoolean("otp", true);
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Navigate.toHome(LoginRegisterActivity.this,b);
                        finish();
                    } else {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        setResult(TO_SCREEN, new Intent());
                    }
                    finish();
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", "otp");

                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        passData(obj.toString(), TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN);
                    } catch (Exception ex) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        ex.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }

        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

}
