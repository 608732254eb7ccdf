/*
 * Full-screen dialog where the user enters a mobile number while booking an appointment in
 * CreateAppointmentActivity. A valid 10-character entry is posted to the mobile/validate endpoint
 * and the dialog closes at once. When the response arrives, an unregistered number goes on to
 * patient details through the host's fragmentReplace; a registered number goes to doLoginNewFlow.
 * Navigation and appointment state live in the host's appointmentHolder, which this dialog reads
 * and changes.
 */
package com.weldenex.alnenix.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.WebViewActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.PatientHolder;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneDialogFragment extends DialogFragment {

    /**
     * Set in onAttach. Every callback relies on it, including the network callbacks that run after
     * the dialog has closed.
     */
    CreateAppointmentActivity parentActivity;
    EditText et_phone;
    Button bt_continue;
    String phone;
    private String serviceName, address, locality;
    private ProgressDialog pDialog;
    private RelativeLayout need_assistance_btn;

    private Toolbar toolbar;

    private TextView privacy_policy_tv;

    private static final String TAG = "PhoneDialogFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with a ClassCastException if any other activity hosts this dialog.
        parentActivity = (CreateAppointmentActivity) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the dialog's content is set. onCreateDialog runs
        // before onCreateView, so the title bar is removed in time.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the soft keyboard to be visible as the dialog opens, so the number can be typed
        // straight away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart because the dialog's window is laid out by then. MATCH_PARENT on both
            // sides with a white background makes the dialog fill the screen like a normal page.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.phone_dialog_fragment, container, false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getDialog().setTitle("Phone Number");
        initViews(rootView);
        initToolbar(rootView);

        // getArguments() must not be null here, so the caller has to supply arguments. serviceName
        // is used later for analytics.
        address = getArguments().getString("address");
        serviceName = getArguments().getString("serviceName");

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                phone = et_phone.getText().toString();
                // Only the length is checked. "98765" shows the toast; any entry of exactly 10
                // characters goes on to the server.
                if (phone != null && 10 == phone.length()) {

                    HashMap<String, Object> propertyMap = new HashMap<>();
                    // Sends a CleverTap "logged_in" event whose Check_Mobile_no property holds the
                    // service name, not the number.
                    propertyMap.put("Check_Mobile_no", serviceName);
                    Utils.pushCleverTapEvent(propertyMap,"logged_in",getContext());
                    // The request is queued before dismiss(). Its callbacks use only pDialog and
                    // parentActivity, so they still run after the dialog has gone.
                    isUserRegistered(phone);
                    dismiss();
                } else
                    Toast.makeText(getActivity(), "Please enter valid 10 digit mobile number", Toast.LENGTH_SHORT).show();

            }
        });
        need_assistance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("service_name", serviceName);
                propertyMap.put("position", "timeslot_for_phone_assistance");
                // The host opens its assistance dialog with this map. The "position" value tells
                // the host this request came from the phone step.
                parentActivity.showNeedAssistanceDialog(propertyMap);
            }
        });

        initPrivacyPolicy();

        return rootView;

    }

    private void initPrivacyPolicy() {
        privacy_policy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://www.carehome.example/privacypolicy");
                startActivity(intent);
            }
        });
    }

    /**
     * Method to initialize Toolbar
     *
     * @param view
     */
    private void initToolbar(View view) {
        Log.v("PhoneDialogFragment", "inside initToolBar()");
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle("Phone Verification");
        toolbar.setTitleTextColor(getResources().getColor(R.color.alnenixColor));
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing by the toolbar also clears the chosen date and time, then asks the host
                // to redraw its current step, so the user goes back to choose a slot again.
                getDialog().dismiss();
                parentActivity.appointmentHolder.setDatetime(null);
                parentActivity.fragmentReplace();
            }
        });
    }

    /**
     * Method to check if the user is registered for appointment
     *
     * @param phone
     */
    private void isUserRegistered(final String phone) {
        Log.v("PhoneDialogFragment", "inside isUserRegistered() : " + phone);
        // The progress dialog is built on the activity, not on this dialog, so it stays on screen
        // after dismiss() until a callback closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobileNumber", phone);
        String api_name = "mobile/validate";
        String URL = "https://api.carehome.example/patientapp/" + api_name;
        Log.v("PhoneDialogFragment", "url : " + URL);
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d(TAG, "onResponse: "+jsonObject.toString());
                try {
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    // getString throws if "message" or "status" is missing. The catch below then
                    // shows the network-issue toast and does not navigate.
                    String message = jsonObject.getString("message");
                    // Either a "500" status or this exact message means the number is not
                    // registered. In that case a new PatientHolder holding only the phone and the
                    // old gender replaces the existing one, and the host shows the details step.
                    if (jsonObject.getString("status").equalsIgnoreCase("500") || message.equalsIgnoreCase("Please enter valid mobile number.")) {
                        Log.v("PhoneDialogFragment", "500 not registered");
                        Logger.v("PhoneDialogFragment", " : mobile no. not registered - OTP is required after patient details are filled");
                        PatientHolder patientHolder = new PatientHolder();
                        patientHolder.setPhone(phone);
                        // appointmentHolder.getPatientHolder() must not be null at this point,
                        // because the gender chosen earlier is copied from it.
                        Log.d(TAG, "gender: "+parentActivity.appointmentHolder.getPatientHolder().getGender());
                        patientHolder.setGender(parentActivity.appointmentHolder.getPatientHolder().getGender());
                        parentActivity.appointmentHolder.setPatientHolder(patientHolder);
                        parentActivity.fragmentReplace();

                    } else {
                        Log.v("PhoneDialogFragment", "200 is registered");
                        Log.v("PhoneDialogFragment", "mobile no. registered - no need of OTP - go to login");
                        // Any other status, such as "200", counts as registered, and the host logs
                        // in with this number.
                        parentActivity.doLoginNewFlow(phone);

                    }

                } catch (Exception e) {
                    Logger.v("PhoneDialogFragment", "check patient" + e);
                    Toast.makeText(parentActivity, "Seems like a network issue. Please try in a moment.", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("PhoneDialogFragment", "Volley Error : " + volleyError);
                Log.e("PhoneDialogFragment", "Volley Error : " + volleyError.getMessage());
                if (pDialog != null)
                    pDialog.dismiss();
                Toast.makeText(parentActivity, "Seems like a network issue. Please try in a moment.", Toast.LENGTH_SHORT).show();

            }
        });
        // DefaultRetryPolicy arguments are the initial timeout in ms, the number of retries and
        // the backoff multiplier. With 5000, 1 and 1, one retry is allowed and its timeout grows
        // to 10000 ms.
        api.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1));
        App.getVolleyQueue().add(api);
        api.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1));
    }

    /**
     * Method to initialize views
     *
     * @param rootView
     */
    private void initViews(View rootView) {
        et_phone = (EditText) rootView.findViewById(R.id.mobile_et);
        bt_continue = (Button) rootView.findViewById(R.id.bt_phone_proceed);
        need_assistance_btn = (RelativeLayout) rootView.findViewById(R.id.need_assistance_rl);
        privacy_policy_tv = (TextView) rootView.findViewById(R.id.privacy_policy);
    }
}
