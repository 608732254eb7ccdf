/*
 * Collects a star rating, a reason and a free-text comment for one appointment and posts them to
 * the rating endpoint. onCreateView reads the appointment id from the arguments, binds the views,
 * wires the listeners and starts a request whose result fills the service, cost, clinician and
 * date labels. The rating bar and radio group update finalRating and reason, which onClick
 * validates before sendQuickFeedback posts them. Every outcome of the post except a response
 * without a status saves a FeedbackModel marking no feedback pending, and only a status of 200
 * opens the home screen.
 */
package com.weldenex.alnenix.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.ParticularAppointmentApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedbackModel;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFeedbackFragment extends Fragment implements RatingBar.OnRatingBarChangeListener,View.OnClickListener {

    RatingBar feedbackRating;
    LinearLayout reasonLinearLayout;
    Button sendFeedback;
    /**
     * Whole-star rating; it stays 0 until the user rates, which onClick treats as not rated.
     */
    int finalRating;
    ProgressDialog pDialog;
    private static final String TAG = "AddFeedbackFragment";
    RadioGroup reasonRadioGroup;
    /**
     * Label of the checked radio button; empty until one is checked, and not cleared when the
     * rating rises to 5.
     */
    String reason="";
    EditText feedbackEditText;
    private String appointmentId;
    ProgressDialog progressDialog;
    TextView clinicianName,serviceCost,serviceName,serviceDateTime;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG,"inside onCreateView()");
        View view = inflater.inflate(R.layout.fragment_add_feedback, container, false);
        // Whoever creates this fragment must supply appointmentId; it keys both the appointment
        // lookup and the posted rating.
        appointmentId = getArguments().getString("appointmentId");
        Log.v(TAG,appointmentId);
        // Views are bound first because the listeners and the loading callback write to them.
        initiateView(view);
        initializeListeners();
        loadingContentAPI();
        initializeRadioGroupListener(view);
        return view;
    }

    private void initiateView(View view){
        feedbackRating=(RatingBar)view.findViewById(R.id.quickFeedBackRatingBar);
        reasonLinearLayout=(LinearLayout)view.findViewById(R.id.reasonLinearLayout);
        sendFeedback=(Button)view.findViewById(R.id.add_bt);
        serviceCost=(TextView)view.findViewById(R.id.servicePrice);
        serviceName=(TextView)view.findViewById(R.id.serviceName);
        serviceDateTime=(TextView)view.findViewById(R.id.serviceDateTime);
        clinicianName=(TextView)view.findViewById(R.id.clinicianName);
        reasonRadioGroup=(RadioGroup)view.findViewById(R.id.reasonRadioGroup);
        feedbackEditText=(EditText) view.findViewById(R.id.feedbackEditText);


    }

    private void initializeListeners(){
        feedbackRating.setOnRatingBarChangeListener(this);
        sendFeedback.setOnClickListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Log.v(TAG,"Inside Rating Chagned Mthod");
        // The cast truncates, e.g. 3.5 stars becomes 3. Ratings 0 to 4 show the reason choices and
        // 5 hides them.
        finalRating=(int)rating;
        if(finalRating<=4) {
            Log.v(TAG,"Rating below or equal to 3");
            reasonLinearLayout.setVisibility(View.VISIBLE);
        }
        else{
            Log.v(TAG,"Rating above 3");
            reasonLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG,"Feedback Send Clicked");
        // Checks run in order: no rating, then a missing reason for ratings up to 4. A rating of 5
        // is sent without a reason check, carrying the last checked reason or an empty string.
        if (finalRating == 0)
            Toast.makeText(getActivity(), "Please Rate your experience", Toast.LENGTH_SHORT).show();
        else if (reason.length() <= 0 && finalRating <= 4)
            Toast.makeText(getActivity(), "Please Select one reason", Toast.LENGTH_SHORT).show();
        else {
            String feedback = feedbackEditText.getText().toString();
            sendQuickFeedback(feedback, finalRating, reason, appointmentId);
        }
    }

    private void initializeRadioGroupListener(final View view){
        reasonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is found in the fragment's root view by its id, and its label
                // becomes the reason.
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                reason = radioButton.getText().toString();
                Log.v(TAG,reason);
            }
        });
    }

    private void loadingContentView(){
        Cursor cursor = App.getDb().getParticularAppointment(appointmentId);
        if(cursor!=null && cursor.getCount()>0){
            serviceName.setText(cursor.getString(cursor.getColumnIndex("service")));
            serviceCost.setText("Rs. "+cursor.getString(cursor.getColumnIndex("cost")));
            clinicianName.setText(cursor.getString(cursor.getColumnIndex("servedby")));
            serviceDateTime.setText(Utils.getBillDate(cursor.getString(cursor.getColumnIndex("startDateTime"))));
        }
    }

    private void sendQuickFeedback(String feedback, int rating, String reason, String appointmentID) {
        Log.v(TAG,"Inside SendQuickFeedback");
        // Not cancellable, so the user waits until one of the callbacks dismisses it.
        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        Log.d("Rating", reason);
        Log.d("Rating", "" + rating);

        final HashMap<String, String> params = new HashMap<>();
        if(App.getCurrentUser()!=null){
            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
        }
        params.put("comment", feedback);
        // The rating goes as text, e.g. 4 becomes "4"; object_type marks object_id as an
        // appointment id.
        params.put("rating", "" + rating);
        params.put("object_id", appointmentID);
        params.put("object_type", "appointment");
        params.put("reason", reason);

        String api_name = "rating/add?version=2";
        String URL = "https://api.homecare.example/patientapp/" + api_name;

        PostApi api = new PostApi(PostApi.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pDialog != null)
                    pDialog.dismiss();
                try {
                    // A response without a status key only dismisses the progress dialog; the
                    // pending feedback state is left as it was and the screen stays open.
                    if (response.has("status")) {
                        // getString returns a numeric status as text too, so both 200 and "200"
                        // match. On success the server message is shown, pending feedback is
                        // cleared, the home screen opens and this activity finishes.
                        if (response.getString("status").equalsIgnoreCase("200")) {
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                            FeedbackModel feedbackModel= new FeedbackModel();
                            feedbackModel.setFeedbackPending(false);
                            feedbackModel.setAppointmentId("");
                            Utils.setFeedbackModel(getActivity(), feedbackModel);
                           Navigate.toHome(getActivity(), new Bundle());
                            getActivity().finish();
                        } else {
                            // Any other status also clears the pending feedback and finishes the
                            // activity, but opens no home screen and shows no message.
                            FeedbackModel feedbackModel= new FeedbackModel();
                            feedbackModel.setFeedbackPending(false);
                            feedbackModel.setAppointmentId("");
                            Utils.setFeedbackModel(getActivity(), feedbackModel);
                            Log.d(TAG, "In else");
                            getActivity().finish();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "e" + e);
                    // A failure inside the try, e.g. a 200 status with no message key, still
                    // clears the pending feedback but leaves the screen open.
                    FeedbackModel feedbackModel= new FeedbackModel();
                    feedbackModel.setFeedbackPending(false);
                    feedbackModel.setAppointmentId("");
                    Utils.setFeedbackModel(getActivity(), feedbackModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Volley Error : " + error);
                if (pDialog != null)
                    pDialog.dismiss();
                // Network errors clear the pending feedback as well and leave the form open for
                // another tap of send.
                FeedbackModel feedbackModel= new FeedbackModel();
                feedbackModel.setFeedbackPending(false);
                feedbackModel.setAppointmentId("");
                Utils.setFeedbackModel(getActivity(), feedbackModel);
            }
        });
        App.getVolleyQueue().add(api);
    }

    private void loadingContentAPI(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The query is a JSON object, URL-encoded as UTF-8 and appended after data=.
        String url = "https://api.homecare.example/patientapp/appointments" + "?version=5" + "&data=";
        try {
            JSONObject json = new JSONObject();
                // Any exception while building the JSON is ignored, and the request then goes out
                // with nothing after data=.
                json.put("patientId", App.getCurrentUser().getPatientid());
                json.put("appKey", App.getCurrentUser().getAppkey());

            json.put("appointmentId", appointmentId);
            json.put("start", 0);
            json.put("end", 10);
            String encoded_params = URLEncoder.encode(json.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception e) {
        }

        ParticularAppointmentApi particularAppointmentApi = new ParticularAppointmentApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray appt_array = response.getJSONArray("appointments");
                    if (appt_array != null) {
                        // Each appointment in the array writes the same four labels, so when
                        // several come back the last one stays on screen.
                        for (int i = 0; i < appt_array.length(); i++) {

                            JSONObject apt_obj = appt_array.getJSONObject(i);
                            String app_id = apt_obj.optString("id");
                            String startDateTime =apt_obj.optString("dateTime");
                            String clinician_name = apt_obj.optString("servedBy");
                            String service_name = apt_obj.optString("service");
                            // optString gives an empty string for a missing field, so a missing
                            // cost shows as "Rs. " alone.
                            String cost = apt_obj.optString("cost");
                            serviceName.setText(service_name);
                            serviceCost.setText("Rs. " + cost);
                            clinicianName.setText(clinician_name);
                            serviceDateTime.setText(Utils.getBillDate(startDateTime));
                        }
                    }
                    // The progress dialog is dismissed on success, on a parse failure such as a
                    // missing appointments array, and on a network error.
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }, url);
        App.getVolleyQueue().add(particularAppointmentApi);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
