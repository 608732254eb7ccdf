/*
 * Runs a multi-step booking flow inside one activity, picking the next screen from what the shared
 * AppointmentHolder already holds. initView fills that holder either from an existing order passed
 * as JSON extras or, when that parse throws, from plain service extras. fragmentReplace then
 * checks the holder field by field and calls loadFragment, and the fragments call back through the
 * FragmentCallback methods once they have filled in their part. Login hand-offs save the holder as
 * JSON in preferences, start LoginRegisterActivity for a result and restore it in onActivityResult
 * before going on. onBackPressed unwinds a number of back-stack entries chosen from the step
 * number the visible fragment reported through setCurrentFragment.
 */
package com.weldenex.alnenix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentAddressCallback;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.dataholder.AppointmentHolder;
import com.weldenex.alnenix.dataholder.DiagnosticHolderSearch;
import com.weldenex.alnenix.dataholder.NursingHolder;
import com.weldenex.alnenix.dataholder.PatientHolder;
import com.weldenex.alnenix.fragment.AddAddressFragment;
import com.weldenex.alnenix.fragment.EquipmentFragment;
import com.weldenex.alnenix.fragment.ExistingAddressFragment;
import com.weldenex.alnenix.fragment.LabBaseFragment;
import com.weldenex.alnenix.fragment.NursingFragmentSearch;
import com.weldenex.alnenix.fragment.OTPAppointmentFragment;
import com.weldenex.alnenix.fragment.OrderFragment;
import com.weldenex.alnenix.fragment.PatientDetailsFragment;
import com.weldenex.alnenix.fragment.RentalDateFragment;
import com.weldenex.alnenix.fragment.ServiceDetailFragment;
import com.weldenex.alnenix.fragment.TimeSlotFragment;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;
import com.weldenex.alnenix.pojo.SelectedNursingSubService;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every booking step in R.id.main_container and acts as the callback target for those
 * fragments, so they move the flow forward only by mutating appointmentHolder and calling
 * fragmentReplace or fragmentCall.
 */
public class CreateAppointmentActivity extends AlnenixActivity implements FragmentCallback, FragmentAddressCallback, FragmentBackPress {


    private ProgressDialog dialog;
    TextView searchbar;
    TabLayout tabLayout;
    /**
     * Starts at 0, which fragmentReplace would send to LeadGenerationActivity. initView sets it
     * before the first fragmentReplace call, to 1 for an existing order or to the "service_type"
     * extra for a new booking.
     */
    private int serviceType = 0;
    private int serviceTag;
    LinearLayout search_layout;
    /**
     * Static, so it keeps pointing at the toolbar view of the most recently created instance of
     * this activity.
     */
    public static ImageView cart;


    private Toolbar toolbar;
    public AddressHolder addressHolder;
    private String patientGender;
    private int serviceId;
    private String serviceTypeName;

    private String TAG = "CreateApptActivity";
    /**
     * The one object all steps read and fill. initView and onActivityResult replace it as a whole
     * object, so anything that kept an earlier reference still sees the old holder.
     */
    public AppointmentHolder appointmentHolder;


    /**
     * Step number reported by the visible fragment through setCurrentFragment. It stays 0 until a
     * fragment reports, and 0 falls into the default branch of onBackPressed.
     */
    private int FRAGMENT_NO = 0;

    /**
     * Created in onCreate with a main-thread Handler, registered in onResume and unregistered in
     * onPause.
     */
    CreateAppointmentActivity.MyReceiver myReciever;

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(this.TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookappointment);
        toolbar = findViewById(R.id.tool_bar_white);
        tabLayout = findViewById(R.id.bookingtabLayout);
        search_layout = findViewById(R.id.search_layout);
        searchbar = findViewById(R.id.searchbar);
        cart = findViewById(R.id.toolbarcart);
        // Must exist before initView, because the new-booking path in initView writes service
        // fields into this instance rather than creating one.
        appointmentHolder = new AppointmentHolder();
        // initView ends in fragmentReplace, so the first fragment transaction is already queued
        // before the notification view and the receiver below are assigned. updateTheTextView
        // checks the view for null for that reason.
        initView();
        tv_toolbarNotification = findViewById(R.id.toolbar_notification);
        // A Handler built here on the main thread is tied to the main looper, so the receiver's
        // posted updates run on the UI thread.
        myReciever = new CreateAppointmentActivity.MyReceiver(new Handler());
         context=this;




    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only for the "internet-disconnected" action. Its "status" extra,
        // not the action name, decides whether the banner is shown or hidden.
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));
    }
    private void initView() {
        Log.d(this.TAG, "initView: ");
        // getExtras can be null when the intent carries no extras. The try below depends on the
        // bundle being present.
        Bundle bundle = getIntent().getExtras();
        initToolbar();

        // The existing-order path. If "address" or "order_details" is missing, Gson returns null
        // for the null string and getService_id throws. Control then falls into the catch, which
        // is the new-booking path.
        try {
            // Forces the step-by-step branch of fragmentReplace for any existing order, whatever
            // service type it had.
            serviceType = 1;
            Gson gson = new Gson();
            String address  = bundle.getString("address");
            String order = bundle.getString("order_details");
            AddressHolder holder = gson.fromJson(address,new TypeToken<AddressHolder>() {
            }.getType());
            AppointmentHolder bookedAppointmentHolder = gson.fromJson(order,new TypeToken<AppointmentHolder>() {
            }.getType());
            serviceId = bookedAppointmentHolder.getService_id();

            // For service id 71, the appointment's stored comma-separated sub-service names become
            // SelectedDiagnostic entries. For example "A,B" gives two entries with lab tests A and
            // B. A non-null diagnostic holder then makes fragmentReplace skip the lab selection
            // screen.
            if(serviceId == 71){
                String subservice=App.getDb().getSubServices(bookedAppointmentHolder.getAppointmentId());
                String []SubserviceArray=new String[0];
                ArrayList<SelectedDiagnostic> selectedDiagnostics =new ArrayList<>();
                // If subservice is null, split throws and the empty array stays, giving an empty
                // list. An empty string instead splits into one empty name, so it gives one entry
                // with an empty lab test.
                try {
                    SubserviceArray= subservice.split(",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for(int i=0;i<SubserviceArray.length;i++) {
                    SelectedDiagnostic selectedDiagnostic=new SelectedDiagnostic();
                    selectedDiagnostic.setLabtest(SubserviceArray[i]);
                    selectedDiagnostics.add(selectedDiagnostic);
                }
                DiagnosticHolderSearch diagnosticHolderSearch =new DiagnosticHolderSearch();
                diagnosticHolderSearch.setSelDiagList(selectedDiagnostics);
                bookedAppointmentHolder.setDiagnosticHolderSearch(diagnosticHolderSearch);


            }
           // Same rebuild for service id 1, producing a NursingHolder. Once it is set,
           // fragmentReplace skips the nursing selection screen.
           if(serviceId == 1){
               String subservice=App.getDb().getSubServices(bookedAppointmentHolder.getAppointmentId());
               String []SubserviceArray=new String[0];
               ArrayList<SelectedNursingSubService> selectedNursingSubServicesArrayList =new ArrayList<>();
               try {
                    SubserviceArray= subservice.split(",");
               } catch (Exception e) {
                   e.printStackTrace();
               }
               for(int i=0;i<SubserviceArray.length;i++) {
                   SelectedNursingSubService selectedNursingService=new SelectedNursingSubService();
                   selectedNursingService.setSubserviceName(SubserviceArray[i]);
                   selectedNursingSubServicesArrayList.add(selectedNursingService);
               }
                NursingHolder nursingHolder=new NursingHolder();
                nursingHolder.setSelSubserviceList(selectedNursingSubServicesArrayList);
                bookedAppointmentHolder.setNursingHolder(nursingHolder);

           }

            // The order's holder replaces the fresh one from onCreate. With the address attached,
            // fragmentReplace starts from the first step still missing, usually the time slot.
            appointmentHolder = bookedAppointmentHolder;
            appointmentHolder.setAddressHolder(holder);
            fragmentReplace();

        }catch (Exception e){
            e.printStackTrace();
            serviceId = bundle.getInt("service_id");
            serviceType = bundle.getInt("service_type");
            // The tag arrives as a string with a default of "0". A non-numeric value throws
            // NumberFormatException, which is not caught here and leaves initView before
            // fragmentReplace runs.
            serviceTag = Integer.parseInt(bundle.getString("service_tag", "0"));
            serviceTypeName = bundle.getString("servicetype_name");
            // A guest has no profile, so the gender passed in seeds a PatientHolder for later
            // steps.
            if(App.getCurrentUser() == null){
                try {
                    patientGender = bundle.getString("gender");
                    PatientHolder patientHolder = new PatientHolder();
                    patientHolder.setGender(patientGender);
                    appointmentHolder.setPatientHolder(patientHolder);
                }catch (Exception ex){
                    Log.e(this.TAG, ex.getMessage());
                }
            }
            appointmentHolder.setService_id(serviceId);
            appointmentHolder.setService_type(serviceType);
            appointmentHolder.setServiceTag(serviceTag);
            appointmentHolder.setServiceTypeName(serviceTypeName);
            // A new booking is under way until ServiceDetailFragment shows it booked; Back on the
            // service's description screen then asks before abandoning it.
            App.getPref().putStatus("booking_initiated", true);
            // For a signed-in user, the saved service address is preselected only when its city id
            // is in the list of cities for this service id. For example, service 2 looks up key
            // "2" in the map. If the list holds the address's city id and the locality is not the
            // literal text "null", the address screen is skipped.
            boolean city_serviciable = false;
            if(App.getCurrentUser() != null){
                AddressHolder addressHolder = App.getDb().getServiceAddress();
                if(addressHolder != null){
                    String city_id_str = App.getDb().getCityId(addressHolder.getCity(), false);
                    ArrayList<String> availableCities = App.getAllCitiesServices().get(String.valueOf(serviceId));
                    if(availableCities != null){
                        city_serviciable = availableCities.contains(city_id_str);
                    }
                }
                if(addressHolder != null && city_serviciable && !addressHolder.getLocality().equalsIgnoreCase("null")){
                    appointmentHolder.setAddressHolder(addressHolder);
                }else{
                    if(Utils.isPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){
                    }
                }

            }
            fragmentReplace();
        }

    }
    public void initToolbar() {

        setSupportActionBar(toolbar);
        // The navigation click below goes through onBackPressed, so the toolbar arrow and the
        // system back key share the same FRAGMENT_NO-based unwinding.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.GRAY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Maps a step number to a screen: 2 existing addresses, 3 add address, 4 time slot, 5 order, 6
     * equipment, 7 rental dates, 8 service detail, 9 labs, 10 nursing, 12 patient details, 13 OTP.
     * Each step replaces main_container and adds one unnamed back-stack entry. Any other number
     * begins a transaction but commits nothing.
     */
    private void loadFragment(int FRAGMENT_TYPE, String fragmentName) {
        Log.d(this.TAG, "loadFragment: ");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (FRAGMENT_TYPE) {
            case 2:
                ExistingAddressFragment addressExistingFragment = new ExistingAddressFragment();
                fragmentTransaction.replace(R.id.main_container, addressExistingFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 3:
                Log.d(this.TAG, "loadFragment: add address");
                AddAddressFragment addressFragment = new AddAddressFragment();
                // Only this case uses fragmentName as a tag. fragmentReplace passes "addadd" for a
                // guest on the service-type-1 path, and onBackPressed case 2 checks for that tag.
                fragmentTransaction.replace(R.id.main_container, addressFragment,fragmentName);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 4:
                // Cases 4 and 5 post the commit to the main looper, so the transaction begun here
                // is committed only after the current callback returns, for example after a
                // network response handler that called fragmentReplace.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        TimeSlotFragment timeSlotFragment = new TimeSlotFragment();
                        // The "timeslot" tag is how onBackPressed cases 3 and 4 detect that the
                        // slot picker is on the stack.
                        fragmentTransaction.replace(R.id.main_container, timeSlotFragment,"timeslot");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });
                break;
            case 5:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        OrderFragment orderFragment = new OrderFragment();
                        fragmentTransaction.replace(R.id.main_container, orderFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });
                break;
            case 6:
                EquipmentFragment equipmentFragment = new EquipmentFragment();
                fragmentTransaction.replace(R.id.main_container, equipmentFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 7:
                RentalDateFragment equipCalFragment = new RentalDateFragment();
                fragmentTransaction.replace(R.id.main_container, equipCalFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 8:
                ServiceDetailFragment serviceDetailFragment = new ServiceDetailFragment();
                fragmentTransaction.replace(R.id.main_container, serviceDetailFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 9:
                LabBaseFragment diagnosticFragment = new LabBaseFragment();
                fragmentTransaction.replace(R.id.main_container, diagnosticFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 10:
                NursingFragmentSearch nursingFragment = new NursingFragmentSearch();

                fragmentTransaction.replace(R.id.main_container, nursingFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 12:
                PatientDetailsFragment patientDetailsFragment = new PatientDetailsFragment();
                // The "patient_details" tag lets onBackPressed case 4 tell the details screen
                // apart from the time slot screen.
                fragmentTransaction.replace(R.id.main_container, patientDetailsFragment, "patient_details");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 13:
                Log.d(this.TAG, "loadFragment: FRAGMENT_TYPE_PHONE_VERIFY_OTP");
                OTPAppointmentFragment otpFragment = new OTPAppointmentFragment();
                // The OTP screen gets the patient's phone as a JSON string under the "obj"
                // argument. fragmentReplace reaches type 13 only when the patient holder is
                // non-null, so the getPhone call here has a holder to read.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("phone", appointmentHolder.getPatientHolder().getPhone());
                    Bundle bundle = new Bundle();
                    bundle.putString("obj", obj.toString());
                    otpFragment.setArguments(bundle);
                } catch (JSONException e) {
                    Log.e(this.TAG, "loadFragment: " + e.getMessage());
                }



                fragmentTransaction.replace(R.id.main_container, otpFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }



    public void setActionBarTitle(String string) {
        getSupportActionBar().setTitle(string);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // and the catch absorbs that case.
        try {
            unregisterReceiver(myReciever);
        } catch (Exception e) {

        }
    }

    /**
     * Decision chain that shows the first missing step. For service type 1, only ids 1, 2, 3 and
     * 71 load anything. Checks run in this order: address, nursing selection (id 1), lab selection
     * (id 71), date and time, patient name, OTP verification, order, then service detail. For
     * example, a signed-in user with a matching saved address booking service 2 without a slot
     * gets the time slot screen.
     */
    @Override
    public void fragmentReplace() {
        Log.d(this.TAG, "fragmentReplace: ");
        if (serviceType == 1) {
            if(serviceId ==2 || serviceId ==3 || serviceId ==1 || serviceId ==71){
                // No address yet: a signed-in user picks from saved addresses, while a guest goes
                // straight to the add-address form tagged "addadd".
                if (appointmentHolder.getAddressHolder() == null) {
                    if (App.getCurrentUser() != null) {
                        loadFragment(2, "");
                    } else {
                        loadFragment(3, "addadd");
                    }
                }

                else if (serviceId==1 && appointmentHolder.getNursingHolder()==null) {

                    loadFragment(10, "");

                } else if (serviceId==71  && appointmentHolder.getDiagnosticHolderSearch()==null) {

                            loadFragment(9, "");



                } else if (appointmentHolder.getDatetime() == null ) {
                    loadFragment(4, "");
                }
                else if (appointmentHolder.getPatientHolder() != null && appointmentHolder.getPatientHolder().getPhone() != null
                        && ((appointmentHolder.getPatientHolder().getName() == null || "".equalsIgnoreCase(appointmentHolder.getPatientHolder().getName())))
                        && appointmentHolder.getAddressHolder().getAddress() != null) {
                    loadFragment(12, "");
                }
                else if (appointmentHolder.getPatientHolder() != null && !appointmentHolder.getPatientHolder().isVerified()) {

                    loadFragment(13, "");

                } else if (appointmentHolder.getPatientHolder() != null && appointmentHolder.getPatientHolder().isVerified() && appointmentHolder.getBookedAppointmentHolder() == null) {
                    loadFragment(5, "");
                }
                else if (appointmentHolder.getPatientHolder() != null && appointmentHolder.getPatientHolder().getPhone() != null
                        && ((appointmentHolder.getPatientHolder().getName() == null || "".equalsIgnoreCase(appointmentHolder.getPatientHolder().getName())))
                        && appointmentHolder.getAddressHolder().getAddress() != null) {
                    loadFragment(12, "");
                }
                else if (appointmentHolder.getPatientHolder() != null && !appointmentHolder.getPatientHolder().isVerified()) {
                    loadFragment(13, "");

                } else if (appointmentHolder.getPatientHolder() != null && appointmentHolder.getPatientHolder().isVerified() && appointmentHolder.getBookedAppointmentHolder() == null) {
                    loadFragment(5, "");
                } else if (appointmentHolder.getPatientHolder() != null && appointmentHolder.getPatientHolder().isVerified() && appointmentHolder.getBookedAppointmentHolder() != null) {
                    loadFragment(8, "");
                }
                else if (appointmentHolder.getBookedAppointmentHolder() == null) {
                    loadFragment(5, "");
                } else if (App.getCurrentUser() != null) {
                    loadFragment(8, "");
                } else {
                    doLogin(100);
                }
            }

        } else if (serviceType == 2) {
            Intent leadIntent = new Intent(this, LeadGenerationActivity.class);
            leadIntent.putExtra("service_id", serviceId);
            leadIntent.putExtra("service_type", serviceType);
            leadIntent.putExtra("gender", patientGender);
            startActivity(leadIntent);
            finish();
        } else if (serviceType == 3) {
                if (appointmentHolder.getAddressHolder() == null) {
                if (App.getCurrentUser() != null) {
                    loadFragment(2, "");
                } else {
                    loadFragment(3, "");
                }
            } else if (appointmentHolder.getEquipmentHolder() == null) {
                loadFragment(6, "");
            } else if (appointmentHolder.getEquipmentEventHolder() == null) {
                loadFragment(7, "");
            } else if (appointmentHolder.getBookedAppointmentHolder() == null) {
                if (App.getCurrentUser() != null) {
                    loadFragment(5, "");
                } else {
                    doLogin(100);
                }
            } else {
                loadFragment(8, "");
            }
        } else if (serviceType == 4) {
            if (App.getCurrentUser() != null) {
                loadFragment(2, "");
            } else {
                loadFragment(3, "");
            }
        } else {
            Intent leadIntent = new Intent(this, LeadGenerationActivity.class);
            leadIntent.putExtra("service_id", serviceId);
            leadIntent.putExtra("service_type", serviceType);
            leadIntent.putExtra("gender", patientGender);
            startActivity(leadIntent);
            finish();
        }
    }

    @Override
    public void fragmentCall() {
        Log.d(this.TAG, "fragmentCall: ");
        if (appointmentHolder.getEditAddressFlag()) {
            if (App.getCurrentUser() != null) {
                if (App.getDb().getAddressCount() > 0) {
                    loadFragment(2, "");
                } else {
                    loadFragment(3, "");
                }
            } else {
                loadFragment(3, "");
            }
        } else {
            loadFragment(3, "");
        }
    }

    /**
     * The holder is stored under "appointment_holder" because onActivityResult rebuilds the flow
     * from that preference rather than from the returned intent. pScreen is both the "nav" extra
     * and the request code, and only 100 with result 100 is acted on.
     */
    public void doLogin(int pScreen) {

        try{
            Gson gson = new Gson();
            String json = gson.toJson(appointmentHolder);
            App.getPref().put("appointment_holder", json);

            Intent intent = new Intent(this, LoginRegisterActivity.class);
            intent.putExtra("gender", patientGender);
            intent.putExtra("nav", pScreen);
            startActivityForResult(intent, pScreen);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same hand-off with fixed request code 117. The phone goes to login wrapped as a JSON string
     * under the "phone" extra, and the 117 result restores the holder and marks the patient
     * verified.
     */
    public void doLoginNewFlow(String phone) {
        Log.d(this.TAG, "doLoginNewFlow: "+phone);
        try{
            Gson gson = new Gson();
            String json = gson.toJson(appointmentHolder);
            App.getPref().put("appointment_holder", json);

            Intent intent = new Intent(this, LoginRegisterActivity.class);
            intent.putExtra("nav", 117);
            JSONObject obj = new JSONObject();
            obj.put("phone", phone);
            intent.putExtra("phone", obj.toString());
            startActivityForResult(intent, 117);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void setCurrentFragment(int pFragmentNo) {
        Log.d(this.TAG, "setCurrentFragment: ");
        // Only stored here. onBackPressed reads it later to decide how many steps one back press
        // removes.
        FRAGMENT_NO = pFragmentNo;
    }

    /**
     * Each super.onBackPressed pops one back-stack entry while any remain and finishes the
     * activity once none are left, so repeated calls unwind several steps at once. The counts per
     * case are chosen from FRAGMENT_NO, and steps 5 and 7 close the whole booking.
     */
    @Override
    public void onBackPressed() {

        switch (FRAGMENT_NO) {
            case 5:

                finish();
                break;


            case 4:

                // Patient details on the stack: the queued popBackStack plus the immediate super
                // pop remove two entries.
                if(getSupportFragmentManager().findFragmentByTag("patient_details") !=null){
                    getSupportFragmentManager().popBackStack();
                    super.onBackPressed();
                }
                else if(getSupportFragmentManager().findFragmentByTag("timeslot") !=null){
                    // Leaving the slot picker clears the chosen time, so fragmentReplace offers
                    // slots again. A reschedule instead closes the activity, since there is no
                    // earlier step to return to.
                    getSupportFragmentManager().popBackStack();
                    appointmentHolder.setDatetime(null);
                    if(appointmentHolder.getRescheduleFlag()){

                        finish();
                    }
                }

                else {
                    // The equipment choice and rental event are cleared before two entries are
                    // popped, so fragmentReplace asks for both again.
                    appointmentHolder.setEquipmentEventHolder(null);
                    appointmentHolder.setEquipmentHolder(null);
                    super.onBackPressed();
                    super.onBackPressed();

                }


                break;
            case 1:

                if(serviceType == 4){
                    super.onBackPressed();
                    super.onBackPressed();
                }
                else {
                    super.onBackPressed();

                }


                break;
            case 2:
                // The "addadd" tag marks the guest add-address form loaded by fragmentReplace,
                // which needs one extra pop to leave.
                if(getSupportFragmentManager().findFragmentByTag("addadd") !=null){
                    super.onBackPressed();
                    super.onBackPressed();
                }
                else {
                    super.onBackPressed();
                }


                break;
            case 3:
                // The time is cleared first in both branches. With the slot picker present, a
                // queued pop plus five immediate pops unwind most of the flow, otherwise two pops
                // are made.
                appointmentHolder.setDatetime(null);
                if(getSupportFragmentManager().findFragmentByTag("timeslot") !=null){
                    getSupportFragmentManager().popBackStack();
                    super.onBackPressed();
                    super.onBackPressed();
                    super.onBackPressed();
                    super.onBackPressed();
                    super.onBackPressed();
                }
                else {
                    super.onBackPressed();
                    super.onBackPressed();
                }

                break;
            case 6:
                super.onBackPressed();
                break;
            case 7:
                finish();
                break;
            // Covers step 0, the value before any fragment reports, with four pops.
            default:
                super.onBackPressed();
                super.onBackPressed();
                super.onBackPressed();
                super.onBackPressed();
                break;

        }
    }


    /**
     * Both save overrides only call super, so the holder is not put into the bundle. A recreated
     * activity rebuilds it from the intent extras in initView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Matching ignores case. "connected" hides the banner and "disconnected" shows it, and both
     * also set the process-wide App.isNetAvailable flag. Any other status is ignored, and null
     * never arrives here because onReceive filters it out.
     */
    @Override
    public void updateTheTextView(String t) {

        if (tv_toolbarNotification != null) {
            switch (t.toLowerCase()) {
                case "connected":
                    App.isNetAvailable = true;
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
    }




    /**
     * Inner (non-static) class, so it can call the activity's updateTheTextView. Each status
     * update is posted to the handler given at construction rather than applied inside onReceive.
     */
    public class MyReceiver extends BroadcastReceiver {
        private final Handler handler; // Handler used to execute code on the UI thread

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String status = intent.getStringExtra("status");
            if (status != null) {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTheTextView(status);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Handles only request code 200. An empty permissions array, as on a cancelled request, is
     * ignored. A grant starts location processing through Utils.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                if (permissions.length == 0) {
                    break;
                }
                String permission = permissions[0];
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.processCurrentLocation(this);
                } else {
                    boolean showRationale = false;
                    //On Marshmallow and above, ask whether a rationale should be shown
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below Marshmallow this stays false, so any denial there goes straight to
                        // the settings dialog. On newer versions false also covers the "don't ask
                        // again" state.
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!showRationale) {
                        String msg = "Please turn on your locations for the Carely App in your device settings." +
                                "This will help us detect your current location precisely.";
                        showPermissionDialog(msg);
                        //Take the user to app settings
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    }
                }
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, only by its buttons. Ok opens this
     * package's system app-details screen with request code 1000, a code onActivityResult does not
     * handle.
     */
    public void showPermissionDialog (String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle("Permission");
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //Open the app settings to allow the permissions
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", CreateAppointmentActivity.this.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1000);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showNeedAssistanceDialog (final HashMap<String, Object> propertyMap){
        final Dialog needAssistanceDialog = new Dialog(this, R.style.upload_prescription_style);

        needAssistanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        needAssistanceDialog.setContentView(R.layout.dialog_need_assistance);
        needAssistanceDialog.setCancelable(true);
        needAssistanceDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = needAssistanceDialog.getWindow()
                .getAttributes();

        // Gravity top-left with y = 2000 pushes the dialog toward the bottom edge. On screens
        // shorter than that, the window manager keeps it inside the screen.
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;

        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.y = 2000;

        ViewGroup chatll = needAssistanceDialog.findViewById(R.id.chat_ll);
        ViewGroup callbackll = needAssistanceDialog.findViewById(R.id.callback_ll);

        chatll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's map is changed in place, so its "event_type" key holds whichever
                // option was tapped last when the event is pushed.
                propertyMap.put("event_type", "chat_with_us");
                Utils.pushCleverTapEvent(propertyMap, "need_assistance", CreateAppointmentActivity.this);
                needAssistanceDialog.dismiss();
                Navigate.toChat(CreateAppointmentActivity.this);
            }
        });

        callbackll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                propertyMap.put("event_type", "request_a_callback");
                Utils.pushCleverTapEvent(propertyMap, "need_assistance", CreateAppointmentActivity.this);
                Intent intent = new Intent(CreateAppointmentActivity.this, RequestCallbackActivity.class);
                // Gender falls back to "male" both when there is no patient holder and when the
                // holder has no gender.
                if(appointmentHolder.getPatientHolder() != null)
                    intent.putExtra("gender", appointmentHolder.getPatientHolder().getGender() == null ? "male": appointmentHolder.getPatientHolder().getGender() );
                else intent.putExtra("gender", "male");
                intent.putExtra("service_id", appointmentHolder.getService_id());
                startActivity(intent);
            }
        });

        needAssistanceDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        needAssistanceDialog.show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(this.TAG, "onActivityResult: ");
        // Login from doLogin succeeded: restore the saved holder, drop the preference and save its
        // address to the server. That request and the profile load then continue the flow through
        // fragmentReplace.
        if (requestCode == 100) {
            if (resultCode == 100) {
                Gson gson = new Gson();
                String json = App.getPref().get("appointment_holder");

               appointmentHolder = gson.fromJson(json,new TypeToken<AppointmentHolder>() {
                }.getType());
                App.getPref().delete("appointment_holder");
                proceedToSaveAddress(appointmentHolder.getAddressHolder());
            }
        }
        else if(requestCode == 117){
            if (resultCode == 117) {
                Gson gson = new Gson();
                String json = App.getPref().get("appointment_holder");

                appointmentHolder = gson.fromJson(json,new TypeToken<AppointmentHolder>() {
                }.getType());
                App.getPref().delete("appointment_holder");
                // A login whose account gender differs from the one chosen earlier clears the
                // time, so the slot step is offered again. This branch assumes a signed-in user
                // after result 117.
                if(appointmentHolder.getPatientHolder().getGender() != null && !appointmentHolder.getPatientHolder().getGender().equalsIgnoreCase(App.getCurrentUser().getGender())){
                    appointmentHolder.setDatetime(null);
                }
                // Marking the patient verified makes fragmentReplace skip the OTP step and go to
                // the order or detail screen.
                appointmentHolder.getPatientHolder().setVerified(true);
                fragmentReplace();
            }
        }
        else if(requestCode == 107){
            if (resultCode == 107) {
                if (App.getCurrentUser() != null) {

                }
            }
        }
    }
    /**
     * The progress dialog stays up through both requests. Only the profile response, a reply
     * without "address_id" or a network error dismisses it.
     */
    private void proceedToSaveAddress(final AddressHolder pHolder) {

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();

        // The body holds the signed-in user's id and key plus the address fields, sent as a JSON
        // object to the address endpoint with version 3.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("address", pHolder.getAddress());
        params.put("locality", pHolder.getLocality() );
        params.put("city", pHolder.getCity() );
        params.put("pincode", pHolder.getPincode());
        params.put("latitude", pHolder.getLat());
        params.put("longitude", pHolder.getLongitude());
        String api_name = "address/add" + "?version=" + "3";
        String URL = "https://api.carely.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // The server's new address id and the user's patient id are written onto the
                    // holder before it is attached, so later steps use the saved address.
                    if(result.has("address_id")){
                        pHolder.setPatientId(App.getCurrentUser().getPatientid());
                        pHolder.setAddressid(result.getInt("address_id"));
                        appointmentHolder.setAddressHolder(pHolder);

                        loadPatientProfile();
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog != null) {
                    dialog.dismiss();
                }
               Log.e("", "Volley Error : " + volleyError);
            }
        });
        App.getVolleyQueue().add(api);

    }

    public void loadPatientProfile() {
        // The query value is the URL-encoded JSON of patientId and appKey. For example
        // {"patientId":"12","appKey":"k"} becomes %7B%22patientId%22%3A%2212%22... If encoding
        // throws, the request goes out with an empty "data=".
        String url = "https://api.carely.example/patientapp/" + "profile"+ "?version=" + "5" + "&data=";
        JSONObject o;
        String encoded_params = "";

        try {
            o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception e) {
        }

        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The profile body is not read here. Success only closes the progress dialog and
                // moves to the next step, while an error leaves the user on the current screen.
                if (dialog != null) {
                    dialog.dismiss();
                }
                fragmentReplace();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, url,  App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);
    }


    /**
     * Has a side effect: both the search layout and the tabs become visible before the tab layout
     * is returned.
     */
    public TabLayout getTablayout(){
        search_layout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        return tabLayout;
    }

    /**
     * Also makes the search layout visible, while the tabs keep whatever visibility they had.
     */
    public LinearLayout getSearchLayout(){
        search_layout.setVisibility(View.VISIBLE);
        return search_layout;
    }

    public TextView getSearchbar(){
        return searchbar;
    }
}
