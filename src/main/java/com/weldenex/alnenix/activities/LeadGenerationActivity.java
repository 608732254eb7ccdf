/*
 * Collects a patient's contact details for a requested care service and submits them as a lead.
 * onCreate reads the service id and extra descriptive values from the launching intent, and
 * onResume prefills the form from App's current user and picks a title and header image by service
 * id. On submit, onClick validates the fields, then posts either a care order through App's Volley
 * queue or, for service 4310, a contact query through the unauthenticated queue. A progress dialog
 * stays up until a callback dismisses it. A receiver registered in onResume and removed in onPause
 * relays connectivity status to the toolbar notification view through a Handler.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AppointmentHolder;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, and only the submit button is wired to it, so onClick treats
 * every call as a submit.
 */
public class LeadGenerationActivity extends AlnenixActivity implements View.OnClickListener {
    public final String TAG = "LeadGenerationActivity";
    TextInputEditText mName, mAge, mEmailId, mPhone, mSplReq, promoCode;
    RadioButton mMaleRb, mFemaleRb;
    RadioGroup mGenderRg;
    Button mSubmit;
    ImageView mServiceImg;
    TextView mPackagetitle;
    TextInputLayout promocodelayout;
    MyReceiver myReciever;
    public static final Integer FRAGMENT_TYPE_TIME_SLOT = 1;
    /**
     * Compared against FRAGMENT_TYPE_TIME_SLOT in onBackPressed; at 0 a back press with no stacked
     * fragments falls through to the default behaviour.
     */
    Integer FRAGMENT_TYPE = 0;
    /**
     * Read from the intent extras and defaults to 0 when the extra is absent, which matches no
     * branch. It selects the title and image in onResume, and the minimum age, endpoint and
     * payload in onClick.
     */
    int serviceId;
    int serviceType;
    String gender = "M";
    /**
     * Filled from the "equiplist" and "cost" extras and used only in the care-order payload.
     */
    String equiplist, labpackageprice;
    public AppointmentHolder appointmentHolder;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadgeneration);
        initView();
        initListener();
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        // new Handler() binds to the Looper of the calling thread, which is the main thread in
        // onCreate, so updates the receiver posts run on the UI thread.
        myReciever = new MyReceiver( new Handler() );
        appointmentHolder = new AppointmentHolder();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // getExtras can return null when no extras were passed; the exception at the first getInt
        // is then caught below, leaving serviceId at 0 and skipping setToolbar.
        Bundle bundle = getIntent().getExtras();
        try {
            serviceId = bundle.getInt("service_id");
            //setting current screen to uxcam
            UXCam.tagScreenName(Utils.getServiceName(serviceId));
            serviceType = bundle.getInt("service_type");
            // Stored in the field, but onClick sends the checked radio button's tag through a
            // local variable of the same name.
            gender = bundle.getString("gender");
            equiplist = bundle.getString("equiplist");
            labpackageprice = bundle.getString("cost");
            // toolbar must be looked up before this call, since setToolbar dereferences it.
            setToolbar("");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        mName = (TextInputEditText) findViewById(R.id.et_leadgen_name);
        mAge = (TextInputEditText) findViewById(R.id.et_leadgen_age);
        mEmailId = (TextInputEditText) findViewById(R.id.et_leadgen_email);
        mPhone = (TextInputEditText) findViewById(R.id.et_leadgen_phone);
        mSplReq = (TextInputEditText) findViewById(R.id.et_leadgen_splreq);
        mSubmit = (Button) findViewById(R.id.btn_leadgen_submit);
        mMaleRb = (RadioButton) findViewById(R.id.maleRB);
        mFemaleRb = (RadioButton) findViewById(R.id.femaleRB);
        mGenderRg = (RadioGroup) findViewById(R.id.genderRG);
        mPackagetitle = (TextView) findViewById(R.id.package_title_new);
        mServiceImg = (ImageView) findViewById(R.id.iv_leadgen_serviceImage);
        promoCode = (TextInputEditText) findViewById(R.id.et_leadgen_promocode);
        promocodelayout = (TextInputLayout) findViewById(R.id.promocodelayout);
    }

    private void initListener() {
        mSubmit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause so the pair stays balanced; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(myReciever,new IntentFilter( "internet-disconnected" ));

        // Prefills the form on every resume, so values typed before leaving the screen are
        // replaced by the stored user values. Any exception is swallowed and leaves the remaining
        // fields unfilled.
        if (App.getCurrentUser() != null) {
            try {
                mName.setText(App.getCurrentUser().getName());
                Log.d("LeadGen", String.valueOf(App.getCurrentUser().getGender()));
                mAge.setText(App.getCurrentUser().getAge());
                mPhone.setText(App.getCurrentUser().getPhone());
                mEmailId.setText(App.getCurrentUser().getEmail());
                // Any gender other than "Male" in any letter case, including null, checks the
                // female button.
                if ("Male".equalsIgnoreCase(App.getCurrentUser().getGender()))
                    mGenderRg.check(R.id.maleRB);
                else mGenderRg.check(R.id.femaleRB);
            } catch (Exception e) {

            }

        }

        // Title and image are chosen per service id. 4310 also reveals the promo code field, whose
        // text onClick sends as referral_code. An id matching no branch keeps the layout's
        // defaults.
        if (serviceId == 4084) {
            mPackagetitle.setText("Elder Care");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Eldercare.jpg");
        } else if (serviceId == 7 || serviceId == 8 || serviceId == 1) {
            mPackagetitle.setText("Nursing");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Nursing.jpg");
        } else if (serviceId == 35 || serviceId == 36) {
            mPackagetitle.setText("Nursing Attendent");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Attendant.jpg");
        } else if (serviceId == 4107) {
            mPackagetitle.setText("Vaccinations");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Vaccination.jpg");
        } else if (serviceId == 51) {
            mPackagetitle.setText("Postnatal Care");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Postnatal.jpg");
        } else if (serviceId == 4310) {
            mPackagetitle.setText("Surgery");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/surgery.jpg");
            promocodelayout.setVisibility(View.VISIBLE);
        } else if (serviceId == 3) {
            mPackagetitle.setText("Doctor");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Doctor.jpg");
        } else if (serviceId == 66) {
            mPackagetitle.setText("Equipment");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/equipments.jpg");
        } else if (serviceId == 71) {
            mPackagetitle.setText("Lab Tests");
            loadImage("https://s3-ap-southeast-1.amazonaws.com/alnenix-app-media/service_images/Lab-tests.jpg");
        }
    }

    /**
     * Makes the toolbar the action bar with an Up arrow. The navigation click routes through
     * onBackPressed, while the home item in onOptionsItemSelected finishes directly.
     */
    public void setToolbar(String toolbarName) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(toolbarName);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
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
        boolean result = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                backPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void backPressed() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Popped fragments take priority; only with an empty back stack does FRAGMENT_TYPE decide
        // between finishing and the default back behaviour.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (FRAGMENT_TYPE == FRAGMENT_TYPE_TIME_SLOT) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Must mirror the registration in onResume.
        unregisterReceiver( myReciever );
    }

    /**
     * Handles the submit button. A valid form needs a name of at least 3 characters, a valid
     * email, exactly 10 phone characters, and an age from the lower bound up to 150.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: ");
        HashMap<String,Object> propertyMap = new HashMap<>();
        propertyMap.put("Service_Request_Submitted",Utils.getServiceName(serviceId));
        propertyMap.put("Service_requested",Utils.getServiceName(serviceId));
        // Pushed on every tap, before validation, so attempts that fail validation are counted
        // too.
        Utils.pushCleverTapEvent(propertyMap,"services",this);

        String name = mName.getText().toString();
        String phone = mPhone.getText().toString();
        String mail = mEmailId.getText().toString().trim();
        String age = mAge.getText().toString().trim();
        String gender = getRadioGroupSelected(mGenderRg);
        String specialrequest = mSplReq.getText().toString().trim();
        int ageInt =0;
        // Anything but a plain digit string, for example an empty field or "25 y", leaves ageInt
        // at 0, which fails the lower bound of 1.
        if(age!=null && age.matches("[0-9]+")){
             ageInt = Integer.parseInt(age);
        }
        int lowerage = 1;
        // Service 4107 (titled Vaccinations in onResume) raises the minimum age to 11, so an age
        // of 10 fails and 11 passes.
        if(serviceId == 4107){
            lowerage = 11;
        }
        // The phone check counts characters only. For example, name "Ann", age "40", a valid email
        // and phone "9876543210" proceed.
        if (name.length() > 2 && !Validate.isInvalidEmail(mail) && phone.length() == 10 && ageInt<=150 && ageInt>=lowerage) {
            // Clears errors left by an earlier failed attempt before sending.
            removeErrorMessages();
            // Shown now and dismissed by whichever callback runs, or by the catch block if
            // building the surgery request fails.
            ProgressDialog dialog;
            dialog = new ProgressDialog(this);
            dialog.setMessage("Please wait...");
            dialog.setIndeterminate(true);
            dialog.show();
            // Service 4310 takes the contact-query branch below; every other id posts a care
            // order.
            if(serviceId!=4310) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("email", mail);
                params.put("mobileNumber", phone);
                params.put("serviceId", String.valueOf(serviceId));
                params.put("type", "service");
                params.put("age", age);
                params.put("gender", gender);
                // Only 66 and 71 send the intent's equiplist text as description, and only 71 also
                // sends the lab package price.
                if (serviceId == 66) {
                    params.put("description", equiplist);
                } else if (serviceId == 71) {
                    params.put("description", equiplist);
                    params.put("labPackagePrice", labpackageprice);
                }
                params.put("note", specialrequest);
                params.put("deviceId", Utils.getDeviceId(this));
                // Patient id, app key and area are added only for a logged-in user; a guest
                // request carries the device id but no patient fields.
                if (App.getCurrentUser() != null) {
                    params.put("patientId", App.getCurrentUser().getPatientid());
                    params.put("appKey", App.getCurrentUser().getAppkey());
                    // Area prefers the user's stored area name. If that is null or "Unknown" in
                    // any case, the current address locality is used instead, and if neither
                    // exists no area key is sent. E.g. "Unknown" with locality "Eastside" sends
                    // "Eastside".
                    if (App.getCurrentUser().getAreaName() != null && !App.getCurrentUser().getAreaName().equalsIgnoreCase("Unknown")) {
                        params.put("area", App.getCurrentUser().getAreaName());
                    } else if (App.getCurrentAddress() != null && App.getCurrentAddress().getLocality() != null) {
                        params.put("area", App.getCurrentAddress().getLocality());
                    }
                }

                String api_name = "order/care/add?version=2";
                final String URL = "https://api.healthapp.example/patientapp/" + api_name;
                Log.d(TAG, params.keySet().toString() + " params");
                // The map becomes the JSON body with string values only, so age goes out as the
                // typed text, not the parsed number.
                PostApi Api = new PostApi(Request.Method.POST, URL,
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        Log.d(TAG, "result : " + result);
                        // getString throws at the first absent key. A missing status therefore
                        // leaves both values null, and a missing message alone leaves only status
                        // set.
                        String status = null;
                        String message = null;
                        try {
                            status = result.getString("status");
                            message = result.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Status is compared as text: "200" means success and "500" a reported
                        // failure. Any other value, including a missing status, only dismisses the
                        // dialog and tells the user nothing.
                        if ("200".equalsIgnoreCase(status)) {

                            // Logged-in users get the full attribute set, while guests get only
                            // the device id as attribute 2. The event name is the service name
                            // plus "_service_requested".
                            if (App.getCurrentUser() != null) {
                                Tune
                                        .getInstance()
                                        .measureEvent(
                                                new TuneEvent(
                                                        Utils.getServiceName(
                                                                serviceId)
                                                                +"_service_requested"
                                                ).withAttribute1(
                                                        App.getCurrentUser().getPatientid()
                                                ).withAttribute2(
                                                        Utils.getDeviceId(
                                                                LeadGenerationActivity.this)
                                                ).withAttribute3(
                                                        App.getCurrentUser().getGender()
                                                ).withAttribute4(
                                                        App.getCurrentUser().getAge()
                                                ).withAttribute5(
                                                        App.getCurrentUser().getAreaName()
                                                )
                                        );
                            } else {
                                Tune
                                        .getInstance()
                                        .measureEvent(
                                                new TuneEvent(
                                                        Utils.getServiceName(
                                                                serviceId)
                                                                +"_service_requested"
                                                ).withAttribute2(
                                                        Utils.getDeviceId(
                                                                LeadGenerationActivity.this)
                                                )
                                        );
                            }

                            // Any exception in this block, such as a response holding neither
                            // ticketId nor leadId, is caught and shows the network message while
                            // the screen stays open.
                            try{
                                HashMap<String,Object> propertyMap = new HashMap<>();
                                propertyMap.put("Service_Request_Submitted",Utils.getServiceName(serviceId));
                                Utils.pushCleverTapEvent(propertyMap,"services",LeadGenerationActivity.this);
                                Intent intent = new Intent(LeadGenerationActivity.this, ThankYouLeadActivity.class);
                                intent.putExtra("type", 5);
                                intent.putExtra("name", (mName.getText().toString()));
                                intent.putExtra("mobile", (mPhone.getText().toString()));
                                intent.putExtra("email", (mEmailId.getText().toString()));

                                // The whole response, values included, is lowercased, so the test
                                // below matches "ticketid" anywhere in a key or value, not only as
                                // the ticketId key.
                                String resultStr = result.toString().toLowerCase();
                                Log.v("LeadGenerationActivity","result Str : " + resultStr);

                                // the response carries either a ticketId or a leadId
                                if(resultStr.contains("ticketId".toLowerCase())){
                                    Log.v("LeadGenerationActivity","ticketId :  "+ result.getString("ticketId"));
                                    // Either id goes under the same "ticketId" extra, so the
                                    // thank-you screen reads one key.
                                    intent.putExtra("ticketId", result.getString("ticketId"));
                                }else{
                                    Log.v("LeadGenerationActivity","leadId : " + result.getString("leadId"));
                                    intent.putExtra("ticketId", result.getString("leadId"));
                                }

                                intent.putExtra("serviceName", Utils.getServiceName(serviceId));
                                // finish follows startActivity so going back from the thank-you
                                // screen does not return to this form.
                                startActivity(intent);
                                Utils.showSnackBar("Thank you for showing interest. We will get in touch with you soon.", mSubmit);
                                finish();
                            }catch(Exception e){
                                Log.v("LeadGenerationActivity",e.getMessage());
                                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", mSubmit);
                            }

                        } else if ("500".equalsIgnoreCase(status)) {


                            // Logs the same attributes as on success but with the
                            // "_service_requested_failed" suffix. The server's message is then
                            // shown, and it is null if the response lacked one.
                            if (App.getCurrentUser() != null) {
                                Tune
                                        .getInstance()
                                        .measureEvent(
                                                new TuneEvent(
                                                        Utils.getServiceName(
                                                                serviceId)
                                                                +"_service_requested_failed"
                                                ).withAttribute1(
                                                        App.getCurrentUser().getPatientid()
                                                ).withAttribute2(
                                                        Utils.getDeviceId(
                                                                LeadGenerationActivity.this)
                                                ).withAttribute3(
                                                        App.getCurrentUser().getGender()
                                                ).withAttribute4(
                                                        App.getCurrentUser().getAge()
                                                ).withAttribute5(
                                                        App.getCurrentUser().getAreaName()
                                                )
                                        );
                            } else {
                                Tune
                                        .getInstance()
                                        .measureEvent(
                                                new TuneEvent(
                                                        Utils.getServiceName(
                                                                serviceId)
                                                                +"_service_requested_failed"
                                                ).withAttribute2(
                                                        Utils.getDeviceId(
                                                                LeadGenerationActivity.this)
                                                )
                                        );
                            }

                            Utils.showSnackBar(message, mSubmit);
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network and HTTP errors log the same failure event as a "500" status but
                    // show a generic message.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (App.getCurrentUser() != null) {
                            Tune
                                    .getInstance()
                                    .measureEvent(
                                            new TuneEvent(
                                                    Utils.getServiceName(
                                                            serviceId)
                                                            +"_service_requested_failed"
                                            ).withAttribute1(
                                                    App.getCurrentUser().getPatientid()
                                            ).withAttribute2(
                                                    Utils.getDeviceId(
                                                            LeadGenerationActivity.this)
                                            ).withAttribute3(
                                                    App.getCurrentUser().getGender()
                                            ).withAttribute4(
                                                    App.getCurrentUser().getAge()
                                            ).withAttribute5(
                                                    App.getCurrentUser().getAreaName()
                                            )
                                    );
                        } else {
                            Tune
                                    .getInstance()
                                    .measureEvent(
                                            new TuneEvent(
                                                    Utils.getServiceName(
                                                            serviceId)
                                                            +"_service_requested_failed"
                                            ).withAttribute2(
                                                    Utils.getDeviceId(
                                                            LeadGenerationActivity.this)
                                            )
                                    );
                        }

                        // Dismissed here after the analytics event, whereas the success listener
                        // dismisses it first.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.", mSubmit);
                    }
                });
                // Queued asynchronously: onClick returns at once and the listeners above run
                // later.
                App.getVolleyQueue().add(Api);
            }else {
                try {

                    // The body holds top-level lat and lon as strings beside a contact_query
                    // object with the contact fields.
                    JSONObject postObject=new JSONObject();

                    JSONObject contect_query = new JSONObject();
                    contect_query.put("name",name);
                    contect_query.put("email",mail);
                    contect_query.put("phone",phone);
                    contect_query.put("source","alnenix");
                    contect_query.put("mode","mobileApp");

                    // Location fields are sent only when a current address is known; otherwise the
                    // body has no lat, lon, location or locality.
                    if(App.getCurrentAddress()!=null) {
                        contect_query.put("location",App.getCurrentAddress().getLocality());
                        contect_query.put("locality",App.getCurrentAddress().getSubLocality());
                        postObject.put("lat",String.valueOf(App.getCurrentAddress().getLatitude()));
                        postObject.put("lon",String.valueOf( App.getCurrentAddress().getLongitude()));
                    }
                    // An empty special request is replaced by a fixed placeholder, so message is
                    // never empty.
                    if("".equalsIgnoreCase(specialrequest))
                    {
                        contect_query.put("message","Message not updated by patient");
                    }
                    else
                    {
                        contect_query.put("message",specialrequest);
                    }

                    String refferal_code="";
                    // Any failure reading the promo field leaves referral_code as an empty string
                    // instead of aborting the request.
                    try{refferal_code=promoCode.getText().toString();}catch (Exception e){}

                    contect_query.put("referral_code",refferal_code);

                    postObject.put("contact_query",contect_query);

                    final String URL = "https://surgery-partner.example/api/v2/contact_queries";

                    // Goes on the queue without authentication, unlike the care-order branch.
                    PostApi Api = new PostApi(Request.Method.POST, URL,
                            postObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject result) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // only the last key of the response decides success
                            String key="";
                            Iterator<String> keys = result.keys();
                            while(keys.hasNext()) {
                                 key = keys.next();
                            }

                            // E.g. a response whose last key is "success" shows the success
                            // dialog, while an "error" key or an empty object (key stays "") shows
                            // the error dialog. Both dialogs are non-cancelable and go home on ok.
                            if("success".equalsIgnoreCase(key))
                            {
                                AlertDialog.Builder alertDialog =
                                        new AlertDialog.Builder(LeadGenerationActivity.this)
                                                .setTitle("Success")
                                                .setMessage("Request is successfully placed")
                                                .setCancelable(false)
                                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Navigate.toHome(LeadGenerationActivity.this,new Bundle());
                                                    }
                                                });
                                alertDialog.show();
                            }else
                            {
                                AlertDialog.Builder alertDialog =
                                        new AlertDialog.Builder(LeadGenerationActivity.this)
                                                .setTitle("Error")
                                                .setMessage("Some error occurred. Please try after sometime.")
                                                .setCancelable(false)
                                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Navigate.toHome(LeadGenerationActivity.this,new Bundle());
                                                    }
                                                });
                                alertDialog.show();
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The form stays open with its values so the user can submit again.
                            Utils.showSnackBar("Seems like a network issue. Please try in a moment.", mSubmit);
                        }
                    });
                    App.getVolleyQueuewithoutAuth().add(Api);
                }catch (Exception exc)
                {
                    exc.printStackTrace();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Utils.showSnackBar("Seems like a network issue. Please try in a moment.", mSubmit);
                }
            }
        } else {
            // Each failing check sets its error and requests focus in turn, so the last failing
            // field in the order phone, email, name, age ends up focused. E.g. a bad phone and a
            // short name leave focus on the name.
            if (phone.length() != 10) {
                mPhone.setError("Please enter a valid 10 digit phone number");
                mPhone.requestFocus();
            }
            if (Validate.isInvalidEmail(mail)) {
                mEmailId.setError("Please enter a valid email id like example@gmail.com");
                mEmailId.requestFocus();
            }
            if (name.length() <= 2) {
                mName.setError("Please enter your name that is at least 3 char long");
                mName.requestFocus();
            }
            // The age message mirrors the lower bound chosen above. For service 4107, ages of 10
            // or below, 0 included, get the minimum-age message and ages above 150 get the generic
            // one.
            if(serviceId!=4107) {
                if (ageInt > 150 || ageInt < 1) {
                    mAge.setError("Please enter correct age.");
                    mAge.requestFocus();
                }
            }
            else{
                if (ageInt > 150 || ageInt <= 10) {
                    if(ageInt <= 10){
                        mAge.setError("We provide this service for patients above 10 years of age.");
                    }else{
                        mAge.setError("Please enter correct age.");
                    }
                    mAge.requestFocus();
                }
            }
        }
    }

    /**
     * Returns the checked radio button's tag as text. With nothing checked,
     * getCheckedRadioButtonId gives -1, no view is found, and the exception path returns the
     * four-character string "null", which onClick sends as gender.
     */
    public String getRadioGroupSelected(RadioGroup rg) {
        String selected;
        try {
            int selectedId = rg.getCheckedRadioButtonId();
            selected = ((RadioButton) findViewById(selectedId)).getTag().toString();
        } catch (Exception e) {
            e.printStackTrace();
            selected = "null";
        }
        return selected;
    }

    /**
     * Clears only the four validated fields; the special request and promo code fields are never
     * given errors.
     */
    private void removeErrorMessages() {
        mAge.setError(null);
        mName.setError(null);
        mPhone.setError(null);
        mEmailId.setError(null);
    }

    /**
     * fit() defers loading until the image view has a size, and the same placeholder covers both
     * loading and a failed download.
     */
    public void loadImage(String url) {
        Picasso.with(this).load(url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.placeholder_bg)
                .into(mServiceImg);
    }

    /**
     * Runs on the UI thread through MyReceiver's handler. Matching ignores case: "connected" hides
     * the notification and "disconnected" shows it, each also setting the shared
     * App.isNetAvailable flag, while other strings change nothing.
     */
    @Override
    public void updateTheTextView(String message) {
        Log.v("LeadGenerationActivity","in update text view " + message);
        // Returns before touching App.isNetAvailable, so the flag keeps its old value while the
        // view is missing.
        if(tv_toolbarNotification == null){
            Log.v("LeadGenerationActivity","view is null");
            return;
        }
        // A null message would throw here, and the receiver's early return on a null status keeps
        // one from arriving.
        switch(message.toLowerCase()){
            case "connected":
                App.isNetAvailable = true;
                Log.v("LeadGenerationActivity","Value set in app");
                tv_toolbarNotification.setVisibility(View.GONE);
                break;
            case "disconnected":
                App.isNetAvailable = false;
                tv_toolbarNotification.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Non-static inner class so onReceive can call this activity's updateTheTextView. It listens
     * for the "internet-disconnected" action only between onResume and onPause.
     */
    public class MyReceiver extends BroadcastReceiver {

        private final Handler handler;

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            Log.v("LeadGenerationActivity","onReceive() : ");
            // An intent without the "status" extra is ignored.
            String status = intent.getStringExtra( "status" );
            Log.v("LeadGenerationActivity","status : " + status);
            if(status==null){
                Log.v("LeadGenerationActivity","null is status");
                return;
            }
            try{
                final String internetStatus = status;
                 // Posting to the main-thread handler queues the update behind already pending
                 // work instead of running it inside onReceive.
                 handler.post( new Runnable() {
                    public void run() {
                        updateTheTextView( internetStatus );
                    }
                } );

            } catch(Exception e){

            }

        }

    }
}
