/*
 * Collects a feedback note and posts it as JSON to the care-order endpoint through the app's
 * Volley queue. onCreate binds the views and hides the name, email and phone fields when
 * App.getCurrentUser() is non-null. It then fills the category spinner and wires the send button.
 * The click handler checks the note, then either validates the guest fields and calls the
 * five-argument addFeedBack, or calls the three-argument overload, which reads contact data from
 * the signed-in user. Both overloads share the dialog field: it is shown before the request and
 * dismissed by whichever callback runs. A receiver registered in onResume and removed in onPause
 * toggles the toolbar's offline banner.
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
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends AlnenixActivity{

    TextInputEditText     name   ;
    TextInputEditText     email  ;
    TextInputEditText     notes  ;
    TextInputEditText     phone  ;

    /**
     * Selects the titles, spinner items, dialog text and the "type" request parameter; onCreate
     * sets it to TYPE_FEEDBACK before anything reads it.
     */
    int type;

    /**
     * Shared by both addFeedBack overloads; each call replaces it, and a callback dismisses
     * whichever dialog it holds at that moment.
     */
    ProgressDialog dialog;

    /**
     * Values of type; they map to the "feedback" and "write-to-us" request types.
     */
    public static final  int TYPE_FEEDBACK  =0;
    public static final int TYPE_WRITE_TO_US=1;

    Spinner issueSpinner;
    Button  sendButton;

    private Toolbar toolbar             ;

//    receiver for network status broadcasts
    MyReceiver myReciever;

    private static final String TAG="FeedbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_layout);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Must run before the user check and the switch below, which dereference the fields it
        // assigns.
        initView();
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Feedback");
        // Looked up after setContentView; updateTheTextView checks it for null before using it.
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        // The Handler is created here on the main thread, so the runnables the receiver posts to
        // it run on the UI thread.
        myReciever = new MyReceiver(new Handler());

        // Signed-in users get their contact details from their account, so only the notes and the
        // category stay visible.
        if(App.getCurrentUser()!=null)
        {
            name .setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }

            ArrayAdapter<CharSequence> adapter=null;
            getIntent().getExtras();
            // type is fixed here, so the switch always takes the feedback branch, giving the
            // "Submit" label and the shorter category array.
            type=TYPE_FEEDBACK;
            switch (type)
            {
                case TYPE_FEEDBACK      :
            getSupportActionBar().setTitle("Feedback");
                                        sendButton.setText("Submit");
                    adapter = ArrayAdapter.createFromResource(this, R.array.feedback_cateogry_small, R.layout.autocomplete_single_textview);
                    break;
                case TYPE_WRITE_TO_US   :
                    getSupportActionBar().setTitle("Write to us");
                    sendButton.setText("Send Message");
                    adapter= ArrayAdapter.createFromResource(this, R.array.feedback_cateogry, R.layout.autocomplete_single_textview);
                    break;
            }
            issueSpinner.setAdapter(adapter);



           sendButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The event is pushed on every tap, before any validation, so empty or rejected
                   // submissions are counted too.
                   HashMap<String,Object> propertyMap = new HashMap<String, Object>();
                   propertyMap.put("Report_feedback_submitted","TRUE");
                   Utils.pushCleverTapEvent(propertyMap,"user_activity", FeedBackActivity.this);


                 // Only emptiness is checked, so a note made only of spaces passes.
                 if(notes.getText().toString().isEmpty())
                 {
                     Toast.makeText(FeedBackActivity.this,"Please enter some notes.",Toast.LENGTH_SHORT).show();
                 }
                 else
                 {
                     Utils.hideKeyboard(FeedBackActivity.this);

                     // for guest user
                     if(App.getCurrentUser() == null)
                     {
                         String email1 = email.getText().toString();
                         String phone1 = phone.getText().toString();
                         String name1 = name .getText().toString();

                         // Guest checks stop at the first failure: the phone must be exactly 10
                         // characters long, then the name at least 3. Only the length is counted,
                         // not digits, and the email is not checked at all.
                         if(phone1.length()!=10)
                         {
                             phone.setError("Please enter a valid 10 digit phone number");
                             phone.requestFocus();
                         }
                         else
                         if(name1.length()<3)
                         {
                             name.setError("Please enter your name that is at least 3 char long");
                             name.requestFocus();
                         }
                         else
                         {
                             try {
                                 // throws when no feedback type is selected
                                 issueSpinner.getSelectedItem().toString();
                                 // The selected category becomes the title, which addFeedBack
                                 // prefixes to the notes to form the description.
                                 addFeedBack(issueSpinner.getSelectedItem().toString(), notes.getText().toString(), name1, email1, phone1);
                             }
                             catch (Exception ex)
                             {
                                 ex.printStackTrace();
                                 Toast.makeText(FeedBackActivity.this, "Please select a feedback type.", Toast.LENGTH_LONG).show();
                             }

                         }

                     }

                     else                   // When the user is signed in
                     {
                        try {
                            // throws when no feedback type is selected
                            issueSpinner.getSelectedItem().toString();
                            // The selected item is passed both as title and as category, so the
                            // description starts with it and the category field repeats it.
                            addFeedBack(issueSpinner.getSelectedItem().toString(), notes.getText().toString(),issueSpinner.getSelectedItem().toString());
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            Toast.makeText(FeedBackActivity.this, "Please select a feedback type.", Toast.LENGTH_LONG).show();
                        }

                     }


                     }

               }
           });

        }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground; the action string must match
        // the one the network-status broadcast is sent with, or onReceive never fires.
        registerReceiver(myReciever,new IntentFilter("internet-disconnected"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReciever);
    }

    /**
     * Guest submission: builds the request from the arguments plus a JSON string of device
     * details, shows a progress dialog whose wording depends on type, and queues a POST. The
     * caller has already checked the phone and name.
     */
    public void addFeedBack(final String title, final String desc, final String name, final String email, final String phone)
    {

            if(type==TYPE_FEEDBACK)
            {
                dialog=new ProgressDialog(this);
                dialog.setTitle("Feedback");
                dialog.setMessage("Sending your feedback, please wait..");
                dialog.show();
            }
            else
            {
                dialog=new ProgressDialog(this);
                dialog.setTitle("Message");
                dialog.setMessage("Sending your message, please wait..");
                dialog.setIndeterminate(true);
                dialog.show();
            }
            final HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("email", email);
            params.put("mobileNumber", phone);
            // Title and notes are joined with one space; for example, "App" and "Slow" give "App
            // Slow".
            params.put("description", title + " "+desc);


        // deviceDetails is sent as a string that holds JSON, not as a nested object. A
        // JSONException is only logged, and the partly filled object is still sent.
        JSONObject json=new JSONObject();
        try {
            json.put("sdkVersion", Build.VERSION.SDK_INT);
            json.put("platform","android");
            // The click handler calls this overload only when there is no current user, so this
            // branch does not run from there.
            if (App.getCurrentUser() != null) {
                json.put("email",App.getCurrentUser().getEmail());
                json.put("name",App.getCurrentUser().getName());
            }

            json.put("appVersion", App.version);
        } catch (JSONException e) {
            Log.v(TAG,e.getMessage());
        }

            params.put("deviceDetails",json.toString());
       Log.v(TAG,"device Deatails : "+json.toString());
            // The server tells feedback from write-to-us messages by this field, not by the URL,
            // which is the same for both.
            if(type==TYPE_FEEDBACK)
                params.put("type","feedback");
            else
                params.put("type","write-to-us");

            String api_name = "order/care/add?version=2";

            final String URL = "https://api.homecare.example/patientapp/" + api_name;
            // Both callbacks dismiss the dialog and report the outcome through a snackbar anchored
            // on the send button; any exception from the snackbar is swallowed.
            PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        Utils.showSnackBar("Thanks for your feedback. We will work on it to make your experience better.", sendButton);

        } catch (Exception e) {

        }

    }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (dialog != null)
                        dialog.dismiss();
                    try {
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.", sendButton);

        } catch (Exception e) {

        }

    }
            });
            // Adding the request to the shared queue sends it asynchronously, so the method
            // returns before either callback runs.
            App.getVolleyQueue().

    add(api);

}

    /**
     * Signed-in submission: App.getCurrentUser() must be non-null, as every contact field and the
     * patientId and appKey come from it; no device details are sent.
     */
    public void addFeedBack(final String title, final String desc,final String category)
{

    // Both branches show the same message text; only the dialog title differs.
    if(type==TYPE_FEEDBACK)
    {
        dialog=new ProgressDialog(this);
        dialog.setTitle("Feedback");
        dialog.setMessage("Sending your feedback, please wait..");
        dialog.setIndeterminate(true);
        dialog.show();
    }
    else
    {
        dialog=new ProgressDialog(this);
        dialog.setTitle("Message");
        dialog.setMessage("Sending your feedback, please wait..");
        dialog.setIndeterminate(true);
        dialog.show();
    }
    final HashMap<String, String> params = new HashMap<>();
    params.put("name", App.getCurrentUser().getName());
    params.put("email", App.getCurrentUser().getEmail());
    params.put("mobileNumber", App.getCurrentUser().getPhone());
    params.put("description", title  + " "+desc);
    // Unlike the guest overload, this one sends category, patientId and appKey, but no
    // deviceDetails.
    params.put("category", category);

    if(type==TYPE_FEEDBACK)
        params.put("type","feedback");
    else
        params.put("type","write-to-us");

    params.put("patientId",App.getCurrentUser().getPatientid());
    params.put("appKey",App.getCurrentUser().getAppkey());

    String api_name = "order/care/add?version=2";

    final String URL = "https://api.homecare.example/patientapp/"  + api_name;
    PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result) {
            if(dialog!=null)
                dialog.dismiss();
            try {
                Utils.showSnackBar("Thanks for your feedback. We will work on it to make your experience better.", sendButton);

            } catch (Exception e) {

            }

        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(dialog!=null)
                dialog.dismiss();
            try {
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", sendButton);

            } catch (Exception e) {

            }

        }
    });
    // Queued the same way as the guest request, and its callbacks reuse the shared dialog field.
    App.getVolleyQueue().add(api);

}

    /**
     * Looks up the input views and the button by ID; it must run after setContentView, or every
     * lookup returns null.
     */
    private void initView() {
        name=(TextInputEditText)findViewById(R.id.et_feedback_name);
        phone=(TextInputEditText)findViewById(R.id.et_feedback_phone);
        email=(TextInputEditText)findViewById(R.id.et_feedback_email);
        notes=(TextInputEditText)findViewById(R.id.et_feedback_notes);
        issueSpinner=(Spinner)findViewById(R.id.issueSpinner);
        sendButton=(Button)findViewById(R.id.btn_feedback_send);


    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as Back; every other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Listens for network-status broadcasts and forwards a non-null "status" extra to
     * updateTheTextView through the handler; a missing extra is only logged.
     */
    public class MyReceiver extends BroadcastReceiver {
        private final Handler handler; // Handler used to execute code on the UI thread

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG,"onReceive() : ");
            // Extract data included in the Intent
            final String status = intent.getStringExtra("status");
            Log.v(TAG,"status : "+status);
            if(status!=null) {
                // Post the UI updating code to our Handler
                try {
                    // Posting defers the view update to the handler's thread instead of running it
                    // inside onReceive; any exception from posting is ignored.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            updateTheTextView(status);
                        }
                    });
                }catch (Exception e){

                }
            }
            else
            {
                Log.v(TAG,"null is status");
            }
        }

    }

    @Override
    public void updateTheTextView(final String t) {
        Log.v(TAG,"in update text view "+t);
        if(tv_toolbarNotification != null ) {
            switch (t.toLowerCase()) {

                case "connected":
                    App.isNetAvailable = true;
                    Log.v(TAG,"Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);

                    break;
                case "disconnected":

                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);

                    break;
            }
        }
        else
            Log.v(TAG,"view is null");
    }
}
