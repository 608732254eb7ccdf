/*
 * Lets the user choose a relationship and gender for a found patient, then adds that patient to
 * the current user's family on the server. onCreateView binds the widgets, fills the name, id and
 * phone fields from the arguments, loads the relationship spinner, and reloads the gender spinner
 * each time a relationship is chosen. An add click checks both spinners. addAsExistingFamily then
 * posts the relation, and a "200" status starts loadProfileAPI, whose success sets result 200 on
 * the host activity and finishes it. A single progress dialog field spans both requests and is
 * closed when the flow ends, either on a failure or after the profile reload.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectFamilyRelationFragment extends Fragment implements View.OnClickListener {

    private Button addButton;
    /**
     * The gender spinner's contents are not fixed. They are replaced by setGenderSpinnerAdapter
     * each time the relationship selection changes.
     */
    private Spinner genderSpinner,relationshipSpinner;
    /**
     * Shared by addAsExistingFamily and loadProfileAPI. It stays open across both requests on the
     * success path.
     */
    private ProgressDialog pDialog;
    private EditText etRelationName, etPatientId, etMobileNumber;
    private static final String TAG = "SelectFamilyRelation";
    private FragmentBackPress fragmentBackPress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_relation_family,container,false);
        initViews(view);
        // Has to run after initViews, because it writes into the EditTexts that initViews looks
        // up.
        initData();
        addButton.setOnClickListener(this);
        setRelationshipSpinnerAdapter();
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedRelation = relationshipSpinner.getSelectedItem().toString();
                Log.v(TAG, "selected relation : " + selectedRelation);
                Log.v(TAG, "position : "+position);

                // Matched ignoring case against the chosen relationship text. Each male relation
                // listed here limits gender to the male array; for example, choosing "Nephew"
                // calls setGenderSpinnerAdapter(2).
                if("Father".equalsIgnoreCase(selectedRelation) || "Son".equalsIgnoreCase(selectedRelation)
                        ||"Husband".equalsIgnoreCase(selectedRelation) || "Brother".equalsIgnoreCase(selectedRelation)
                        ||"Cousin-Brother".equalsIgnoreCase(selectedRelation) || "Nephew".equalsIgnoreCase(selectedRelation)
                        ||"Uncle".equalsIgnoreCase(selectedRelation) || "Grand-Son".equalsIgnoreCase(selectedRelation)
                        ||"Grand-Father".equalsIgnoreCase(selectedRelation) || "Son-In-Law".equalsIgnoreCase(selectedRelation)
                        ||"Father-In-Law".equalsIgnoreCase(selectedRelation) || "Brother-In-Law".equalsIgnoreCase(selectedRelation)) {

                    setGenderSpinnerAdapter(2);
                } else if("relationship".equalsIgnoreCase(selectedRelation)){
                    setGenderSpinnerAdapter(1);
                }else {
                    setGenderSpinnerAdapter(3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // getArguments must not be null here. A missing key makes getString return null.
        String patientId = bundle.getString("patientId");
        String phone = bundle.getString("phone");
        String patientName = bundle.getString("name");

        Log.v(TAG, "searchName : " +patientName);
        etRelationName.setText(patientName);
        etMobileNumber.setText(phone);
        etPatientId.setText(patientId);
    }

    private void initViews(View view) {
        addButton = (Button)view.findViewById(R.id.add_bt);
        genderSpinner = (Spinner)view.findViewById(R.id.select_family_gender_spinner);
        relationshipSpinner = (Spinner)view.findViewById(R.id.select_family_relation_spinner);
        etRelationName = (EditText)view.findViewById(R.id.select_relation_name_et);
        etPatientId = (EditText)view.findViewById(R.id.select_relation_patient_id_et);
        etMobileNumber = (EditText)view.findViewById(R.id.select_relation_mobile_et);

    }

    /**
     * setting spinner adapter: 1 = both genders, 2 = male only, 3 = female only
     */
    private void setGenderSpinnerAdapter(int value) {
        Log.v(TAG, "inside setGenderSpinnerAdapter()");
        ArrayAdapter<CharSequence> adapter;
        switch (value) {
            case 1:
                adapter = ArrayAdapter.createFromResource(
                        getActivity(),
                        R.array.gender_array,
                        android.R.layout.simple_spinner_item
                );
                break;
            case 2:
                adapter = ArrayAdapter.createFromResource(
                        getActivity(),
                        R.array.gender_male_array,
                        android.R.layout.simple_spinner_item
                );
                break;
            case 3:
                adapter = ArrayAdapter.createFromResource(
                        getActivity(),
                        R.array.gender_female_array,
                        android.R.layout.simple_spinner_item
                );
                break;
            // Any value other than 1, 2 or 3 falls back to the full gender list, just like case 1.
            default:
                adapter = ArrayAdapter.createFromResource(
                                getActivity(),
                                R.array.gender_array,
                                android.R.layout.simple_spinner_item
                        );
                break;
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        // The full list starts on its first item, while a one-gender list starts on its second
        // item. For example, choosing "Son" loads the male array and selects index 1.
        if(1 == value) {
            genderSpinner.setSelection(0);
        } else {
            genderSpinner.setSelection(1);
        }

    }

    private void setRelationshipSpinnerAdapter() {
        Log.v(TAG, "inside setRelationshipSpinnerAdapter()");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.relationship_array,
                android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The relationship list is loaded once. Later changes only swap the gender adapter.
        relationshipSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_bt:
                // An invalid choice only shows a snackbar; no request is sent.
                if(isValidData()){
                    Log.v(TAG, "data is valid");
                    addAsExistingFamily();

                } else {
                    Utils.showSnackBar("Please enter correct data", addButton);
                }
                break;
        }
    }

    private boolean isValidData() {

        boolean isValid = false;

        // Both spinners must be moved off their placeholder text. The relationship check is
        // skipped when gender already fails.
        if(genderIsValid() && relationshipIsValid()) {
            isValid = true;
        }

        return isValid;
    }

    private boolean genderIsValid() {
        boolean isValid = false;
        if(null != genderSpinner.getSelectedItem().toString()) {
            // Rejects only the text "Gender", ignoring case; any other item passes.
            if (!"Gender".equalsIgnoreCase(genderSpinner.getSelectedItem().toString())) {
                isValid = true;

            } else {
                isValid = false;

            }
        }

        return isValid;
    }

    private boolean relationshipIsValid() {
        boolean isValid = false;

        if(null != relationshipSpinner.getSelectedItem().toString()) {
            // Same rule, with "Relationship" as the placeholder. Because both comparisons ignore
            // case, this is also the entry the selection listener matches as "relationship".
            if (!"Relationship".equalsIgnoreCase(relationshipSpinner.getSelectedItem().toString())) {
                isValid = true;

            } else {
                isValid = false;
            }
        }
        return isValid;
    }


    private void addAsExistingFamily() {
        Log.v(TAG, "inside addAsExistingFamily()");
        // The dialog cannot be cancelled by the user. It is closed by this request's listeners
        // when the add does not succeed, or by either listener in loadProfileAPI.
        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        // The body holds the current user's id and app key, the found patient's id from the form,
        // and the chosen gender and relation in lowercase. For example, "Son-In-Law" is sent as
        // "son-in-law".
        HashMap<String, String> params = new HashMap();


        params.put("patientId",App.getCurrentUser().getPatientid());
        params.put("appKey",App.getCurrentUser().getAppkey());
        params.put("patient_relationId",etPatientId.getText().toString());
        params.put("gender",genderSpinner.getSelectedItem().toString().toLowerCase());
        params.put("relation",relationshipSpinner.getSelectedItem().toString().toLowerCase());

        String api_name = "family/relation/add?version=5";
        String URL ="https://api.homecare.example/patientapp/"+api_name;

        // Posts the map as a JSON object body through PostApi on the shared Volley queue.
        PostApi api = new PostApi(Request.Method.POST,
                URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // A reply without "status" counts as a failure: the dialog closes and
                            // the failure snackbar is shown.
                            if (result.has("status")) {
                                String status = result.getString("status");
                                // The status is compared as text. Only "200" leads on to the
                                // profile reload; any other value is logged and reported.
                                if(status.equalsIgnoreCase("200")) {
                                    Log.v(TAG,"success - status : "+status);
                                    Utils.showSnackBar("Existing Family Added Successfully",addButton);

                                    // The dialog stays open here; loadProfileAPI's listeners close
                                    // it.
                                    loadProfileAPI();

                                } else {
                                    Log.v(TAG, "status : " + status);
                                    if(pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                    Utils.showSnackBar("Could not add family member", addButton);
                                }
                            } else {
                                if(pDialog != null) {
                                    pDialog.dismiss();
                                }
                                Utils.showSnackBar("Could not add family member", addButton);
                            }
                        } catch (Exception e) {
                            Log.e(TAG,e.getMessage());
                            if(pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG,"Volley Error : " + volleyError);
                if(pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
        App.getVolleyQueue().add(api);

    }

    /**
     * Loading Profile API when new user is added
     */

    public void loadProfileAPI() {

        // The parameters travel in the URL: a JSON object with patientId and appKey is URL-encoded
        // as UTF-8 and appended after "data=".
        String url = "https://api.homecare.example/patientapp/" + "profile?version=5&data=";
        try {

            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());

            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
            Log.v(TAG, e.getMessage());
        }
        ProfileApi patientApi = new ProfileApi(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, "profile api loaded" + response.toString());

                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        // getActivity returns null once the fragment is detached, so the result is
                        // set only while it is attached. The host receives result code 200 and
                        // this activity closes.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(200, new Intent());
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only the back-press callback is needed in this fragment. A failed cast is only
            // logged, which leaves the field null when onStart uses it.
            fragmentBackPress = (FragmentBackPress)activity;
        }catch (Exception e) {
            Log.e(TAG, "activity needs to implements fragment data pass"+e);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the value 3 to the host on every start.
        fragmentBackPress.setCurrentFragment(3);
    }
}
