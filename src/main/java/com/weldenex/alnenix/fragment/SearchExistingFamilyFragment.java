/*
 * Lets the user look up an existing patient by mobile number and patient id and, on a match, hands
 * the result to the host activity. onCreateView inflates the layout, binds the widgets in
 * initViews and routes both button clicks to onClick. A search click shows a progress dialog,
 * validates the two fields, then queues a SearchFamilyAPI request on the shared Volley queue. The
 * response listener closes the dialog and either passes a JSON string of phone, patientId and name
 * with code 2, or shows a no-match snackbar. onAttach has to set the host callbacks before onStart
 * and any click use them.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.SearchFamilyAPI;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchExistingFamilyFragment extends Fragment implements View.OnClickListener {

    private EditText mobileNumber;
    private EditText searchPatientId;
    private Button searchFamily;
    private ViewGroup add_new_family_btn;
    private static final String TAG = "SearchExistingFragment";
    private ProgressDialog pDialog;
    /**
     * Set in onAttach from the host activity. It receives the search result with code 2, or null
     * with code 0 from the add-new button.
     */
    private FragmentDataPass activityCallback;
    /**
     * Also the host activity. onStart reports the value 1 to it on every start.
     */
    private FragmentBackPress fragmentBackPress;
    private int currentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_existing_family,container,false);
        Log.v(TAG, "inside onCreateView()");
        initViews(view);
        searchFamily.setOnClickListener(this);
        add_new_family_btn.setOnClickListener(this);

        return view;
    }

    private void initViews(View view) {

        searchFamily = (Button) view.findViewById(R.id.search_family_bt);
        searchPatientId = (EditText) view.findViewById(R.id.family_search_patient_id_et);
        mobileNumber = (EditText) view.findViewById(R.id.family_search_mobile_et);
        add_new_family_btn = (ViewGroup)view.findViewById(R.id.add_family_rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_family_bt:
                            Utils.hideKeyboard(getActivity());
                            // The dialog is shown before validation, so both outcomes have to
                            // dismiss it: the request listeners on the valid path, and the else
                            // branch on invalid input.
                            pDialog = new ProgressDialog(getActivity());
                            pDialog.setIndeterminate(true);
                            pDialog.setMessage("Please Wait");
                            pDialog.show();

                            Log.v(TAG, "search button clicked");
                            Log.v(TAG, "searchPatientId : " + searchPatientId.getText().toString());
                            Log.v(TAG, "contactNumber : " + mobileNumber.getText().toString());
                            Log.v(TAG, "patientId : (my) " + App.getCurrentUser().getPatientid());

                            // The two checks run in order, and the patient id check is skipped
                            // when the number already fails.
                            if (validateData()) {
                                Log.v(TAG, "data is validated");

                                // The mobile number and patient id passed as the last two
                                // constructor arguments are read now, at click time.
                                SearchFamilyAPI searchFamilyAPI = new SearchFamilyAPI(new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.v(TAG, "success response : " + response.toString());
                                        if (pDialog != null) {
                                            pDialog.dismiss();
                                        }
                                        try {
                                            // A reply without a "flag" key throws JSONException,
                                            // which the outer catch only logs. The dialog is
                                            // already closed, so the user sees no message.
                                            String flag = response.getString("flag");
                                            // Compared ignoring case, so "TRUE" also counts as a
                                            // match. Any other value, including "false", shows the
                                            // no-match snackbar.
                                            if("true".equalsIgnoreCase(flag)) {
                                                // The fields are read again when the response
                                                // arrives. Text edited while the request was in
                                                // flight is what gets passed on, not the text that
                                                // was searched.
                                                String phone = mobileNumber.getText().toString();
                                                String patientId = searchPatientId.getText().toString();
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("phone", phone);
                                                    jsonObject.put("patientId", patientId);
                                                    // If the reply has no "name", the inner catch logs
                                                    // it and the object is still passed with only phone
                                                    // and patientId.
                                                    jsonObject.put("name", response.get("name"));
                                                    Log.v(TAG, "search Name : " + jsonObject.get("name"));
                                                }catch (JSONException e) {
                                                    Logger.e(TAG, e.getMessage());
                                                }
                                                Log.v(TAG, jsonObject.toString());
                                                // The keys phone, patientId and name are the same
                                                // ones the details and relation fragments read from
                                                // their arguments.
                                                activityCallback.passData(jsonObject.toString(), 2);
                                            } else {
                                                Utils.showSnackBar("No match Found, please search again",searchFamily);
                                            }

                                        }catch (JSONException e) {
                                            Log.e(TAG, e.getMessage());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any Volley error, network or HTTP, produces the same
                                        // "Invalid Details" snackbar and closes the dialog.
                                        Utils.showSnackBar("Invalid Details",searchFamily);
                                        Log.e(TAG, "error in searching");
                                        if(pDialog != null) {
                                            pDialog.dismiss();
                                        }
                                    }
                                }, mobileNumber.getText().toString(), searchPatientId.getText().toString());
                                App.getVolleyQueue().add(searchFamilyAPI);
                            } else {
                                Log.v(TAG, "invalid data entered");
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                Utils.showSnackBar("Please enter correct data",mobileNumber);
                            }
                    break;
            case R.id.add_family_rl:
                activityCallback.passData(null, 0);
                break;
        }
    }

    private boolean validateData() {
        boolean isValid = false;
        if(mobileNumberValid() && patientIDValid()) {
            Log.v(TAG, "data validated");
            isValid = true;
        }
        return isValid;
    }

    private boolean mobileNumberValid() {
        boolean isValid = false;
        if(null != mobileNumber.getText().toString()) {
            // Accepts exactly 10 characters of any kind. For example, "98765" (length 5) fails and
            // "9876543210" passes.
            if(10 == mobileNumber.getText().toString().length())
            {
            isValid = true;
        } else {
            isValid = false;
        }
        }

        return isValid;
    }

    // The patient id format is not enforced; any entry is accepted.
    private boolean patientIDValid() {
        boolean isValid = false;

        if(null != searchPatientId.getText().toString()) {
            return true;
        }

        return isValid;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity lacks either interface, the cast failure is only logged and the
            // fields stay null. onStart and onClick then dereference them, so the host has to
            // implement both.
            activityCallback = (FragmentDataPass)activity;
            fragmentBackPress = (FragmentBackPress)activity;
        }catch (Exception e) {
            Log.e(TAG, "activity needs to implements fragment data pass"+e);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentBackPress.setCurrentFragment(1);
    }
}
