/*
 * Lets a user check a mobile number before password recovery: the number is validated locally,
 * then posted to a sign-up check endpoint. If the reply's status is anything but "500", the
 * fragment sends a JSON string holding the phone to the hosting activity through the
 * FragmentDataPass callback set in onAttach. The activity's target depends on the "type" argument
 * read in onCreateView. When a user is already logged in, their phone fills the field and the
 * field is locked. SMS read and receive permissions are requested when the view is built, and
 * pDialog is replaced by each step that shows progress.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.util.HashMap;

import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class ForgotPasswordFragment extends FragmentManagePermission implements View.OnClickListener {
    private final static String TAG = "ForgotPasswordFragment";

    //widgets
    private EditText cet_mobile_no;
    private Button verify_button;
    ProgressDialog pDialog;
    LoginRegisterActivity parentActivity;
    /**
     * Holds the "type" argument. It is compared with TO_OTP_VERIFICATION_FROM_PROFILE to pick
     * where the activity sends the user after a successful check; any other value, including the
     * fallback 0, takes the login path.
     */
    Integer SOURCE_TYPE;
    /**
     * Set in onAttach only when the host implements FragmentDataPass, otherwise it stays null. A
     * null value makes passData throw inside the inner try of the success path, where the
     * exception is only logged.
     */
    private FragmentDataPass activityCallback;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // The host must be a LoginRegisterActivity; any other activity makes this cast throw
        // ClassCastException.
        parentActivity = (LoginRegisterActivity) getActivity();
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key. A null argument bundle throws NullPointerException,
        // which the catch also turns into 0.
        try {
            SOURCE_TYPE = bundle.getInt("type");
        }catch(Exception e){
            SOURCE_TYPE = 0;
        }
        // initViews must run before initData and setOnClickListener, because both dereference the
        // widget fields it assigns.
        initViews(view);
        initData();
        checkForSmsPermission();
        verify_button.setOnClickListener(this);
        ((LoginRegisterActivity) (getActivity())).setToolbar("Password", false);
        return view;
    }

    private void initData() {
        verify_button.setText("Verify");
        // With a logged-in user, only that user's stored phone can be checked, because the field
        // is disabled.
        if(App.getCurrentUser()!=null){
            cet_mobile_no.setText(App.getCurrentUser().getPhone());
            cet_mobile_no.setEnabled(false);
        }
    }

    private void initViews(View view) {
        cet_mobile_no = (EditText) view.findViewById(R.id.cet_mobile_no);
        verify_button = (Button) view.findViewById(R.id.verify_button);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String mobile_no;
        switch (id) {
            case R.id.verify_button:

                pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.show();

                mobile_no = cet_mobile_no.getText().toString().trim();
                // Validate returns the literal "OK" for a valid number, compared without case; any
                // other string is treated as the error text and shown on the field.
                String result = Validate.isMobileNoValid(mobile_no);
                if (!result.equalsIgnoreCase("OK")) {
                    Log.d(TAG, "invalid mobile number entered");
                    pDialog.dismiss();
                    cet_mobile_no.setError(result);
                } else {
                    Log.d(TAG, "valid mobile number is entered");
                    pDialog.dismiss();
                    // Only a number that passed local validation reaches the server check.
                    checkIfPatientExistForNumber(mobile_no);
                }
                break;
        }
    }

    /**
     * Posts {"mobile": number} and routes on the reply. A "500" status shows a no-account message,
     * any other status hands off to OTP verification, and network or parse failures show a retry
     * message. Every path dismisses the dialog.
     */
    private void checkIfPatientExistForNumber(final String mobile_no) {
        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile_no);

        String api_name = "signUp/check?version=6";
        String URL = "https://api.carehub.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if(pDialog != null){
                                pDialog.dismiss();
                            }
                            // getString throws JSONException when either key is absent, which
                            // lands in the outer catch and shows the network message.
                            String message = jsonObject.getString("message");
                            String status = jsonObject.getString("status");

                            // Both "500" branches show the same text, so for a 500 the message
                            // only picks which branch runs. Any other status, such as "200",
                            // counts as an existing account.
                            if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Please enter valid mobile number.")) {
                              Utils.showSnackBar("No account found with this number, please create a new account.", verify_button);
                            } else if (status.equalsIgnoreCase("500")) {
                                Utils.showSnackBar("No account found with this number, please create a new account.", verify_button);
                            } else {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("phone", mobile_no);
                                    // SOURCE_TYPE is unboxed here. It is never null at this point
                                    // because onCreateView assigns it in both try and catch.
                                    if (SOURCE_TYPE == LoginRegisterActivity.TO_OTP_VERIFICATION_FROM_PROFILE) {
                                        activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_FROM_PROFILE);
                                    } else {
                                        activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_MODULE_FROM_LOGIN);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, "e :" + e);
                                }
                            }
                        } catch (Exception e) {
                            Logger.v(TAG, "check patient" + e);
                            Utils.showSnackBar("Seems like a network issue. Please try in a moment.", verify_button);
                            if(pDialog != null){
                                pDialog.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("", "Volley Error : " + volleyError);
                        if(pDialog != null){
                            pDialog.dismiss();
                        }
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.", verify_button);
                    }
                });
        // First attempt times out after 5000 ms; Volley's default retry count and backoff
        // multiplier apply after that.
        api.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FragmentDataPass throws ClassCastException, which is
            // caught and logged, so attaching still succeeds.
            activityCallback = (FragmentDataPass) activity;
        }catch(Exception e){
            Log.e(TAG,"activity needs to implements fragment data pass"+e);
        }
    }

    private void checkForSmsPermission(){
        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.RECEIVE_SMS);
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.READ_SMS);
        // The request is made only when both permissions are missing; if either is already
        // granted, nothing is asked. The callbacks are empty, so the user's answer does not change
        // this fragment's flow.
        if(!isSmsReadSmsPermissionGranted  && !isSmsReceivePermissionGranted) {
            askCompactPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, new PermissionResult() {
                @Override
                public void permissionGranted() {

                }

                @Override
                public void permissionDenied() {

                }

                @Override
                public void permissionForeverDienid() {

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
