/*
 * Lets the signed-in user add a family member from a form, then closes the hosting activity with
 * result code 200. onCreateView finds the views, pre-fills contact fields from the arguments, sets
 * up the relationship and gender spinners and posts a request whose reply fills four optional
 * health spinners. A Continue click runs the field checks, then sends the form as JSON through
 * AddFamilyAPI; a "200" status triggers a profile reload, and either outcome of that reload
 * finishes the activity. A single pDialog field is shared by every request, so the dialog from one
 * call can be dismissed by the callback of the next.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AddFamilyActivity;
import com.weldenex.alnenix.activities.AlnenixActivity;
import com.weldenex.alnenix.api.AddFamilyAPI;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement FragmentDataPass and FragmentBackPress (cast in onAttach) and
 * be an AddFamilyActivity (cast in initViews and verifyWithOTP).
 */
public class AddNewFamilyFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in initViews; initBundle needs it to set the title, so initViews must run first.
     */
    AddFamilyActivity parentActivity;
    private Toolbar toolbar;
    private EditText nameEditText;
    private EditText ageEditText;
    private EditText emailEditText;
    private EditText mobileEditText;
    private Spinner relationshipSpinner;
    private Spinner genderSpinner;
    private Button continueButton;
    private static final String TAG = "AddNewFamilyFragment";
    /**
     * Holds the "navTo" argument, or the "phone" argument when that key is also present.
     */
    private String navTo;
    /**
     * Replaced by each request that shows a dialog; the latest dialog is the one the callbacks
     * dismiss.
     */
    private ProgressDialog pDialog;
    /**
     * Both callbacks are set in onAttach and stay null if the cast fails there.
     */
    private FragmentDataPass activityCallback;
    private FragmentBackPress fragmentBackPress;

    private Spinner medicalStatusSpinner;
    private Spinner surgerySpinner;
    private Spinner vaccinationSpinner;
    private Spinner vaccinationPeriodSpinner;

    /**
     * Built only after the KYC reply arrives; until then the four health spinners have no adapter
     * and return null selections.
     */
    ArrayAdapter<String> surgeryAdapter;
    ArrayAdapter<String> medicalStatusAdapter;
    ArrayAdapter<String> vaccinationAdapter;
    ArrayAdapter<String> vaccinationPeriodAdapter;

    /**
     * Each list starts with its hint string, followed by the server's entries in reply order.
     */
    ArrayList<String> generalSurgeryList = new ArrayList<>();
    ArrayList<String> medicalStatusList = new ArrayList<>();
    ArrayList<String> vaccinationsList = new ArrayList<>();
    ArrayList<String> vaccinationPeriodList = new ArrayList<>();

    /**
     * These exact String objects are placed at index 0 of the lists, so later code finds the hint
     * by comparing references with != and by equalsIgnoreCase.
     */
    String surgerySpinnerHint = "Surgery (Optional)";
    String medicalStatusSpinnerHint = "Medical Status (Optional)";
    String vaccinationsSpinnerHint = "Vaccinations (Optional)";
    String vaccinationPeriodSpinnerHint = "Vaccination Period (Optional)";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The order below matters: initViews binds the fields that initBundle and the spinner
        // setup write into.
        View view = inflater.inflate(R.layout.fragment_add_new_family, container, false);
        initViews(view);
        // Reads the arguments after the edit texts exist, because it writes the phone and email
        // into them.
        initBundle();

        setRelationshipSpinnerAdapter();
        // Starts with the full gender list; the relationship listener replaces it as soon as a
        // relation is selected.
        setGenderSpinnerAdapter(1);

        //KYC spinner
        setKYCSpinnerAdapter();

        continueButton.setOnClickListener(this);

        // Spinner reports the initial selection too, so this runs once after the adapter is set
        // and again on each change, each time replacing the gender list and its selection.
        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedRelation = relationshipSpinner.getSelectedItem().toString();
                Log.v(TAG,"selected relation : "+ selectedRelation);
                Log.v(TAG,"position : "+ position);
                // Male relations restrict gender to the male list; the placeholder "relationship"
                // restores the full list; every other entry, such as "Mother" or "Aunt", gets the
                // female list.
                if("Father".equalsIgnoreCase(selectedRelation)||
                        "Son".equalsIgnoreCase(selectedRelation)||
                        "Husband".equalsIgnoreCase(selectedRelation)||
                        "Brother".equalsIgnoreCase(selectedRelation)||
                        "Cousin-Brother".equalsIgnoreCase(selectedRelation)||
                        "Nephew".equalsIgnoreCase(selectedRelation)||
                        "Uncle".equalsIgnoreCase(selectedRelation)||
                        "Grand-Son".equalsIgnoreCase(selectedRelation)||
                        "Grand-Father".equalsIgnoreCase(selectedRelation)||
                        "Son-In-Law".equalsIgnoreCase(selectedRelation)||
                        "Father-In-Law".equalsIgnoreCase(selectedRelation)||
                        "Brother-In-Law".equalsIgnoreCase(selectedRelation)){
                    setGenderSpinnerAdapter(2);
                }else if("relationship".equalsIgnoreCase(selectedRelation)){
                    setGenderSpinnerAdapter(1);
                }else{
                    setGenderSpinnerAdapter(3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * Needs the activity to be an AlnenixActivity; onCreateView does not call it.
     */
    private void initToolbar(View view){
        Log.d(TAG, "initToolbar: ");
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.addFamilyToolbarTitle);
        ((AlnenixActivity) getActivity()).setSupportActionBar(toolbar);
        ((AlnenixActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initBundle(){
        Log.d(TAG, "initBundle: ");
        Bundle bundle = getArguments();

        // Pre-fills both contact fields from the current user when "navTo" is passed.
        if(bundle != null && bundle.containsKey("navTo")){
            navTo = bundle.getString("navTo");
            mobileEditText.setText(App.getCurrentUser().getPhone());
            emailEditText.setText(App.getCurrentUser().getEmail());
        }
        // Runs after the "navTo" branch, so when both keys are present the passed phone overwrites
        // both navTo and the mobile field.
        if(bundle != null && bundle.containsKey("phone")){
            navTo = bundle.getString("phone");
            mobileEditText.setText(bundle.getString("phone"));
            emailEditText.setText(App.getCurrentUser().getEmail());
        }
        // Sets the title on the host activity rather than on this fragment's toolbar.
        if(bundle != null && bundle.containsKey("title")){
            parentActivity.setTitle(bundle.getString("title"));
        }
    }

    /**
     * set custom adapter to spinner
     */
    private void setKYCSpinnerAdapter(){
        Log.v(TAG,"inside setKYCSpinnerAdapter()");
        // A non-cancelable dialog blocks the form until the reply or the error callback dismisses
        // it.
        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();

        // The body carries only the current user's patient id and app key.
        HashMap<String,String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey",App.getCurrentUser().getAppkey());

        String api_name = "kyc/diseases?version=5" ;
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        Log.v(TAG,"url : " + URL);

        // PostApi delivers the reply as a JSONObject; on success it is parsed into the four health
        // lists.
        PostApi api = new PostApi(Request.Method.POST, URL , new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                pDialog.dismiss();
                Log.v(TAG,"result : " +result.toString());
                initKYCAdapter(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG,"Volley Error : " + volleyError);
                // On error the dialog closes and the health spinners keep no adapter, which
                // vaccinationIsValid treats as acceptable.
                if(pDialog != null){
                    pDialog.dismiss();
                }
            }
        });

        App.getVolleyQueue().add(api);
    }

    /**
     * Expects a "diseases" object holding four arrays; each becomes one spinner's entries.
     */
    private void initKYCAdapter(JSONObject result){
        Log.v(TAG,"initKYCAdapter: ");
        try {
            // All four arrays are read before any list is changed, so a missing key throws here
            // and leaves every list and spinner untouched.
            JSONArray generalSurgeryArray = result.getJSONObject("diseases").getJSONArray("kyc_general_surgeries");
            JSONArray medicalStatusArray = result.getJSONObject("diseases").getJSONArray("kyc_general_medical");
            JSONArray vaccinationsArray = result.getJSONObject("diseases").getJSONArray("kyc_general_vaccinations");
            JSONArray vaccinationPeriodArray = result.getJSONObject("diseases").getJSONArray("kyc_general_vaccinations_period");

            // The lists are fields and only ever appended to, so a second reply would add the hint
            // and entries again. Example: a surgery array of two items yields three entries, with
            // the hint at index 0.
            generalSurgeryList.add(surgerySpinnerHint);
            int i ;
            for (i = 0; i<generalSurgeryArray.length();i++){
                Log.v(TAG,generalSurgeryArray.get(i).toString());
                generalSurgeryList.add(generalSurgeryArray.get(i).toString());
            }

            medicalStatusList.add(medicalStatusSpinnerHint);
            for (i = 0; i<medicalStatusArray.length();i++){
                medicalStatusList.add(medicalStatusArray.get(i).toString());
            }

            vaccinationsList.add(vaccinationsSpinnerHint);
            for (i = 0; i<vaccinationsArray.length();i++){
                vaccinationsList.add(vaccinationsArray.get(i).toString());
            }

            vaccinationPeriodList.add(vaccinationPeriodSpinnerHint);
            for (i = 0; i<vaccinationPeriodArray.length();i++){
                vaccinationPeriodList.add(vaccinationPeriodArray.get(i).toString());
            }

            // Each adapter wraps the list object itself with the custom item layout.
            surgeryAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, generalSurgeryList);
            medicalStatusAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, medicalStatusList);
            vaccinationAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, vaccinationsList);
            vaccinationPeriodAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, vaccinationPeriodList);

            // The default selection is index 0, so each spinner starts on its hint.
            surgerySpinner.setAdapter(surgeryAdapter);
            medicalStatusSpinner.setAdapter(medicalStatusAdapter);
            vaccinationSpinner.setAdapter(vaccinationAdapter);
            vaccinationPeriodSpinner.setAdapter(vaccinationPeriodAdapter);

        }catch (JSONException e){
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Codes: 1 for the full list, 2 for male only, 3 for female only; any other value falls back
     * to the full list.
     */
    private void setGenderSpinnerAdapter(int value){
        Log.v(TAG, "inside setGenderSpinnerAdapter()");
        ArrayAdapter<CharSequence> adapter;
        switch (value){
            case 1://without relationship
                adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, android.R.layout.simple_spinner_item);
                break;
            case 2://only male
                adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_male_array, android.R.layout.simple_spinner_item);
                break;
            case 3://only female
                adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_female_array, android.R.layout.simple_spinner_item);
                break;
            default:
                adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, android.R.layout.simple_spinner_item);
                break;
        }
        // The closed spinner and its drop-down use the platform's simple layouts.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        // Code 1 selects the first entry; the male and female lists select their second entry.
        if(1 == value){
            genderSpinner.setSelection(0);
        }else{
            genderSpinner.setSelection(1);
        }
    }

    /**
     * Fills the relationship spinner from a resource array whose entries the listener and
     * relationshipIsValid match by text.
     */
    private void setRelationshipSpinnerAdapter(){
        Log.v(TAG, "inside setRelationshipSpinnerAdapter()");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.relationship_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationshipSpinner.setAdapter(adapter);
    }

    private void initViews(View view) {
        Log.v(TAG, "inside initViews()");
        // The cast ties this fragment to AddFamilyActivity; initBundle and verifyWithOTP use that
        // activity.
        parentActivity = (AddFamilyActivity) getActivity();
        mobileEditText = (EditText) view.findViewById(R.id.mobile_et);
        nameEditText = (EditText) view.findViewById(R.id.name_et);
        emailEditText = (EditText) view.findViewById(R.id.email_et);


        relationshipSpinner = (Spinner) view.findViewById(R.id.relation_spinner);
        genderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        ageEditText = (EditText) view.findViewById(R.id.age_et);
        continueButton = (Button) view.findViewById(R.id.add_family_continue_bt);

        medicalStatusSpinner = (Spinner) view.findViewById(R.id.med_stat_spinner);
        surgerySpinner = (Spinner) view.findViewById(R.id.surgery_spinner);
        vaccinationSpinner = (Spinner) view.findViewById(R.id.vaccinations_spinner);
        vaccinationPeriodSpinner = (Spinner) view.findViewById(R.id.vaccinations_period_spinner);

    }

    @Override
    public void onClick(View v) {
        // Only the Continue button is registered with this listener; other ids do nothing.
        switch (v.getId()){
            case R.id.add_family_continue_bt:
                addFamilyContinue();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the required-field check first, then the vaccination pairing check, and sends only when
     * both pass; each failure shows its own snackbar.
     */
    private void addFamilyContinue(){
        Log.v(TAG,"inside addFamily() - Continue button clicked");
        if(true == validateFormData()){
            Log.v(TAG,"form data validated ");

            if(vaccinationIsValid()){
                // The keyboard is hidden before the request so the snackbar and the dialog are not
                // covered.
                hideKeyboard();
                addAsFamily();
            }else{
                Utils.showSnackBar("Please select both Vaccination and Vaccination Period.",continueButton);
            }
        }else{
            Utils.showSnackBar("Please enter correct data",continueButton);
        }
    }

    private void hideKeyboard(){
        Log.d(TAG, "hideKeyboard: ");
        try {
            // Any exception, for example from a detached fragment with no activity, is printed and
            // the send still goes ahead.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(continueButton.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Verify with OTP
     */
    private void verifyWithOTP(){
        // Saves the full form JSON on the activity, then hands a JSON carrying only the phone to
        // the activity with code 4.
        Log.v(TAG, "inside verifyWithOTP()");
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("phone",mobileEditText.getText().toString());
        }catch (JSONException e){
            Logger.e(TAG,e.getMessage());
        }

        // The form JSON is stored before passData, so the activity already holds it when the
        // callback runs.
        JSONObject json = createJsonObject();
        ((AddFamilyActivity)getActivity()).setAddNewFamilyData(json);
        activityCallback.passData(jsonObject.toString(),4);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the activity that index 0 is the current fragment each time this fragment starts.
        fragmentBackPress.setCurrentFragment(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only logged; the fields stay null and onStart would then throw.
        try {
            // check whether implemented or not
            activityCallback = (FragmentDataPass)activity;
            fragmentBackPress = (FragmentBackPress) activity;
        } catch (Exception e) {
            Log.e(TAG, "activity needs to implements fragment data pass" + e);
        }
    }

    /**
     * adds the family member through the add family api
     */
    public void addAsFamily(){
        // Shows the dialog, posts the form and keeps the dialog open on success until
        // loadProfileAPI finishes.
        Log.v(TAG, "inside addAsFamily()");

        // Only logs a null activity; the dialog below is still created with it.
        if(getActivity()== null){
            Log.e(TAG,"null get activity()");
        }
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();


        // AddFamilyAPI receives the activity, both listeners and the body from createJsonObject,
        // which reads the form at this moment.
        AddFamilyAPI addFamilyAPI = new AddFamilyAPI(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without "status" does nothing, and the dialog stays open.
                    if(response.has("status")){

                        String status = response.getString("status");
                        // Status "200" leaves the dialog open for loadProfileAPI to dismiss. Any
                        // other status closes it and shows the server's "message".
                        if(status.equalsIgnoreCase("200")){
                            Log.v(TAG,"family added successfully : " + response);
                            Utils.showSnackBar("Family Added Successfully",continueButton);
                            loadProfileAPI();

                        }else{
                            if(pDialog != null){
                                pDialog.dismiss();
                            }
                            Utils.showSnackBar(response.getString("message"),continueButton);
                            Log.e(TAG,response.get("message") + ", status : " + status);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG,"e : " + e);
                }
            }
        }, new Response.ErrorListener() {
            // A network error closes the dialog and keeps the form as it is so the user can try
            // again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"error in adding family : "+ error.getMessage());
                if(pDialog != null){
                    pDialog.dismiss();
                }
            }
        },createJsonObject());

        App.getVolleyQueue().add(addFamilyAPI);



    }

    /**
     * Reloads the profile after the member is added, then ends the activity either way.
     */
    public void loadProfileAPI(){
        Log.v(TAG, "inside loadProfileAPI()");
        // The query carries the URL-encoded JSON of patient id and app key appended after "data=".
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";

        try{
            JSONObject o = new JSONObject();
            o.put("patientId",App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());

            // If encoding fails the URL ends at "data=" and the request still goes out.
            String encoded_params = URLEncoder.encode(o.toString(),"UTF-8");
            url += encoded_params;
        }catch (Exception e1 ){
            Log.v(TAG,e1.getMessage());
        }

        // ProfileApi receives the listeners, the built URL and the app key.
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG,"profile api loaded" +response.toString());
                // This dismisses the dialog that addAsFamily opened.
                if(pDialog != null){
                    pDialog.dismiss();
                }
                // Result code 200 with an empty intent lets the caller tell that a member was
                // added.
                getActivity().setResult(200, new Intent());
                getActivity().finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The member was already added, so the error path closes the dialog and reports
                // success the same way.
                Log.e(TAG,"error in loading profile : " + error.getMessage());
                if(pDialog != null){
                    pDialog.dismiss();
                }
                getActivity().setResult(200, new Intent());
                getActivity().finish();
            }
        }, url,App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);
    }

    /**
     * The pipeline stops at the first failing check, so the order here is the order in which
     * checks run.
     */
    private boolean validateFormData(){
        boolean isValid = false;
        if(mobileIsValid()==true &&
                emailIsValid()==true&&
                nameIsValid()==true &&
                relationshipIsValid()==true&&
                genderIsValid()==true&&
                ageIsValid()==true){
            isValid =  true;
            Log.v(TAG,"input is valid");
        }else{
            Log.v(TAG,"input is not valid");
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns true when either health spinner has no selection, which happens when the KYC reply
     * failed or has not arrived.
     */
    private boolean vaccinationIsValid(){
        boolean isValid;
        if(vaccinationSpinner.getSelectedItem() == null || vaccinationPeriodSpinner.getSelectedItem() == null){
            return true;
        }
        // Valid unless exactly one of the pair is on its hint. Example: vaccine chosen with the
        // period hint is rejected; both hints pass and send neither value; both chosen pass.
        isValid = !(vaccinationsSpinnerHint!=vaccinationSpinner.getSelectedItem().toString()&&vaccinationPeriodSpinnerHint.equalsIgnoreCase(vaccinationPeriodSpinner.getSelectedItem().toString())) && !(vaccinationsSpinnerHint.equalsIgnoreCase(vaccinationSpinner.getSelectedItem().toString()) && vaccinationPeriodSpinnerHint != vaccinationPeriodSpinner.getSelectedItem().toString());
        return isValid;
    }
    /**
     * Empty text fails; otherwise the value must be a whole number from 1 to 149. Example: "0" and
     * "150" fail, "42" passes.
     */
    private boolean ageIsValid() {
        boolean isValid = false;
        if(ageEditText.getText().toString() != null && !"".equalsIgnoreCase(ageEditText.getText().toString())){
            Log.v(TAG,"is age valid : " +isValid);
            Log.v(TAG,", age : "+ ageEditText.getText().toString() );
            // Text that is not a whole number makes parseInt throw NumberFormatException.
            if(Integer.parseInt(ageEditText.getText().toString()) < 150 && Integer.parseInt(ageEditText.getText().toString())>0){
                isValid = true;
            }else{
                isValid = false;
            }
        }
        Log.v(TAG,"is age valid : " +isValid+", age : "+ ageEditText.getText().toString() );
        return isValid;
    }

    private boolean genderIsValid() {
        boolean isValid = false;
        if (genderSpinner.getSelectedItem().toString() == null) {
            isValid = false;
        } else {
            // "Gender" is taken as the placeholder entry; any other text counts as a choice.
            if ("Gender".equalsIgnoreCase(genderSpinner.getSelectedItem().toString())) {
                isValid = false;
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    private boolean relationshipIsValid() {
        boolean isValid = false;
        if (relationshipSpinner.getSelectedItem().toString() == null) {
            isValid = false;
        } else {
            // "Relationship" is the placeholder; matched ignoring case, like the listener's
            // "relationship" check.
            if ("Relationship".equalsIgnoreCase(relationshipSpinner.getSelectedItem().toString())) {
                isValid = false;
            }else {
                isValid = true;
            }
        }
        return isValid;
    }

    private boolean nameIsValid() {
        boolean isValid = false;
        if (nameEditText.getText().toString() == null) {
            isValid = false;
        } else {
            // Needs at least three characters, spaces included. Example: "Al" fails and "Ali"
            // passes.
            if (3 <= nameEditText.getText().toString().length()) {
                isValid = true;
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    private boolean emailIsValid() {
        boolean isValid;
        if (emailEditText.getText().toString() == null) {
            isValid = false;
        } else {
            Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher matcher = pattern.matcher(emailEditText.getText().toString());
            isValid = matcher.matches();
        }
        return isValid;
    }

    private boolean mobileIsValid() {
        boolean isValid;
        if (mobileEditText.getText().toString() == null) {
            isValid = false;
        } else {
            // Checks the length only: exactly ten characters of any kind. Example: "98765" fails.
            if (10 == mobileEditText.getText().toString().length()) {
                isValid = true;
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * creates json for add family api
     */
    private JSONObject createJsonObject(){
        // Builds the add-family body from the current user's ids and the form; the health keys are
        // added only when their spinner is off its hint.
        Log.v(TAG, "inside createJsonObject()");
        JSONObject requestObj = new JSONObject();
        try{
            requestObj.put("patientId",App.getCurrentUser().getPatientid());
            requestObj.put("appKey",App.getCurrentUser().getAppkey());
            requestObj.put("mobile",mobileEditText.getText().toString());
            requestObj.put("email",emailEditText.getText().toString());
            requestObj.put("name",nameEditText.getText().toString());
            // Gender and relation are sent in lower case, as shown in the spinner text.
            requestObj.put("gender",genderSpinner.getSelectedItem().toString().toLowerCase());
            requestObj.put("relation",relationshipSpinner.getSelectedItem().toString().toLowerCase());
            requestObj.put("age",ageEditText.getText().toString());

            // A null selection throws here and the catch returns the object without any of the
            // health keys.
            if(medicalStatusSpinnerHint != medicalStatusSpinner.getSelectedItem().toString()){
                requestObj.put("medical_status",medicalStatusSpinner.getSelectedItem().toString());
            }

            if(surgerySpinnerHint != surgerySpinner.getSelectedItem().toString()){
                requestObj.put("surgery_status",surgerySpinner.getSelectedItem().toString());
            }

            // Vaccination and its period are sent together or not at all, matching the rule in
            // vaccinationIsValid.
            if(vaccinationsSpinnerHint != vaccinationSpinner.getSelectedItem().toString() &&
                    vaccinationPeriodSpinnerHint != vaccinationPeriodSpinner.getSelectedItem().toString()){
                requestObj.put("vaccination_status",vaccinationSpinner.getSelectedItem().toString());
                requestObj.put("vaccination_period",vaccinationPeriodSpinner.getSelectedItem().toString());
            }
        }catch (Exception e){
            Log.e(TAG,"error : " + e.getMessage());
        }
        // the request carries the app key, so it is not written to the log
        Log.v(TAG,"sending request add family");
        // Returns whatever was filled before any exception, never null.
        return requestObj;
    }

    /**
     * checks the registration status of the mobile number
     */
    private void isUserRegistered(){
        // Asks the server whether the mobile number already belongs to a patient and chooses the
        // OTP step or a direct add from the reply.
        Log.v(TAG, "inside isUserRegistered()");
        Log.v(TAG,"1" + "mobile : " + mobileEditText.getText().toString()+", name : "+ App.getCurrentUser().getName());

        // Replaces pDialog; addAsFamily, if reached, creates its own dialog after this one closes.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();

        // The body carries only the mobile number.
        HashMap<String,String> params = new HashMap<>();
        params.put("mobile", mobileEditText.getText().toString());

        String api_name = "signUp/check?version=6" ;
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        Log.v(TAG,"url : " + URL);

        PostApi api = new PostApi(Request.Method.POST, URL , new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.v(TAG,"check patient :" + jsonObject);
                if(pDialog!= null){
                    pDialog.dismiss();
                }
                try{
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "500" with that exact message means the number is new, so the flow
                    // moves to OTP verification.
                    if(status.equalsIgnoreCase("500")&& message.equalsIgnoreCase("Not existing patient")){
                        Log.v(TAG,"500 not registered");
                        Logger.v(TAG, " : mobile no. not registered - OTP is required");
                        verifyWithOTP();
                    }else if(status.equalsIgnoreCase("200")){
                        Log.v(TAG,"200 is registered");
                        Log.v(TAG, "mobile no. registered - no need of OTP");
                        addAsFamily();
                    }
                }catch (Exception e){
                    if(pDialog!= null){
                        pDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG,"Volley Error : " + volleyError);
                if(pDialog!= null){
                    pDialog.dismiss();
                }
            }
        });

        // Timeout is raised to 30 seconds per attempt, with Volley's default retry count and
        // backoff multiplier.
        api.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getVolleyQueue().add(api);
    }

}
