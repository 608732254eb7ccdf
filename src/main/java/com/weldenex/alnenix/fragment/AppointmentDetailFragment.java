/*
 * Shows one appointment's details and lets the user reschedule, cancel, pay, call, track the
 * clinician, report a problem or open chat. onStart takes the appointment id from the fragment
 * arguments. It reads the row from the local database, or, when the screen was opened from a
 * notification, fetches it through getAppointment, which stores the reply and then reloads the
 * row. The row sits in the shared cursor mCursor, which setData reads to fill the views, set the
 * progress steps through setStatus and bind the action listeners. A successful cancel posts to the
 * server and then refetches the appointment, so the screen redraws with the new status.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.MapsActivity;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.api.ParticularAppointmentApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.dataholder.AppointmentHolder;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the shown appointment in mCursor between lifecycle calls. The view fields are set in
 * onCreateView, and every listener that depends on the row is bound again on each setData call.
 */
public class AppointmentDetailFragment extends Fragment {
    private static final String TAG = "ApptDetilFrgmt";
    /**
     * Set by setData, and read only by the reschedule listener that setData binds afterwards. When
     * false, the tap shows a toast instead of opening booking.
     */
    private boolean reshchedule_enable = true;
    private TextView appointmentIdtv, appointmentDateTv, patientNameTv, serviceNameTv,
            serviceCostTv, patientDetails, clinicianName, nursingsubservice;

    /**
     * Cursor over the local row for the shown appointment. onStart and getAppointment close the
     * previous cursor before replacing it, and onDestroy closes the last one. setData and the
     * talk-to-us tap read its current row, so it must be positioned with moveToFirst first.
     */
    private Cursor mCursor;
    private TextView substatusTv;

    private ImageView serviceIv, stepOneIv, stepTwoIv, stepThreeIv, stepFourIv;
    private TextView stepOneTv, stepTwoTv, stepThreeTv, stepFourTv;
    TextView reschedule, cancel;
    Button pay;

    Activity activity;
    LinearLayout buttonId, llBooked, llConfirmed, llAssigned;
    ImageView clinicianTrack, clinicianCall;
    LinearLayout nursingsublayout;
    private View nursingline;
    /**
     * Filled by setData from the row. The text "null" in clinician means no clinician is assigned.
     * onRequestPermissionsResult reads both fields after the permission dialog closes.
     */
    String clinician, clinicianNumber;
    HashMap<String, Object> propertyMap = new HashMap<>();
    /**
     * A field, so that both getAppointment callbacks can dismiss the dialog that getAppointment
     * last showed.
     */
    private ProgressDialog progressDialog;
    private Button myAppointmentBtn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_my_appointments));

    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible. The row is therefore reloaded, and setData
        // rebinds its listeners, on every return to this screen, for example after coming back
        // from payment or rescheduling. Without arguments nothing is loaded.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A screen opened from a notification may have no local row yet, so the appointment is
            // fetched from the server first. getAppointment then stores and shows it.
            if (bundle.containsKey("notification")) {
                getAppointment(bundle.getString("appointment_id"));
            } else {
                // The old cursor is closed before it is replaced, so repeated onStart calls do not
                // leave cursors open.
                if (mCursor != null) {
                    mCursor.close();
                }
                mCursor = App.getDb().getAppointment(bundle.getString("appointment_id"));
                // With zero rows this returns false. The getCount check below then handles that
                // case, so setData never reads an unpositioned cursor here.
                mCursor.moveToFirst();
                if (mCursor.getCount() > 0) {
                    setData();
                } else {
                    // No stored row matches this id, so the user is sent to the appointment list,
                    // and the hosting activity finishes.
                    Intent intent = new Intent(getActivity(), AppointmentActivity2.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caches view references into fields. setData and setStatus write to these fields, and
        // onStart runs after this in the fragment lifecycle, so the fields are set before the
        // first setData.
        View view = inflater.inflate(R.layout.fragment_appointment_details, container, false);
        Log.d(TAG, "onCreateView: ");
        serviceIv = (ImageView) view.findViewById(R.id.service_image);
        appointmentIdtv = (TextView) view.findViewById(R.id.appointment_id);
        appointmentDateTv = (TextView) view.findViewById(R.id.appointment_date);
        patientNameTv = (TextView) view.findViewById(R.id.patient_name);
        serviceNameTv = (TextView) view.findViewById(R.id.service_name);
        serviceCostTv = (TextView) view.findViewById(R.id.service_fee_tv);
        patientDetails = (TextView) view.findViewById(R.id.patient_details_tv);
        substatusTv = (TextView) view.findViewById(R.id.substatus_tv);
        LinearLayout reportProblem = (LinearLayout) view.findViewById(R.id.report_problem_ll);
        LinearLayout talkToUs = (LinearLayout) view.findViewById(R.id.talk_us_ll);
        clinicianName = (TextView) view.findViewById(R.id.clinician_details_tv);
        reschedule = (TextView) view.findViewById(R.id.bt_appointment_reschedule);
        cancel = (TextView) view.findViewById(R.id.bt_appointment_cancel);
        pay = (Button) view.findViewById(R.id.btn_appointment_pay);
        buttonId = (LinearLayout) view.findViewById(R.id.button_id);
        clinicianTrack = (ImageView) view.findViewById(R.id.iv_clinician_track);
        clinicianCall = (ImageView) view.findViewById(R.id.iv_clinician_call);
        llBooked = (LinearLayout) view.findViewById(R.id.ll_booked);
        llAssigned = (LinearLayout) view.findViewById(R.id.ll_assigned);
        llConfirmed = (LinearLayout) view.findViewById(R.id.ll_confirmed);

        nursingsubservice = (TextView) view.findViewById(R.id.nursingsubservice_tv);
        nursingsublayout = (LinearLayout) view.findViewById(R.id.nursingsublayout);
        nursingline = view.findViewById(R.id.nursingline);

        reportProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception from the event push or from the launch is printed and swallowed,
                // so a failure here leaves the screen unchanged.
                try {
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    // The analytics event is sent before the login check, so it fires whether or
                    // not a user is logged in.
                    propertyMap.put("Report_feeedback_initiated", "Submitted");
                    Utils.pushCleverTapEvent(propertyMap, "Appointment _management", getActivity());


                    // Feedback needs a logged-in user. Without one, login is started from the
                    // activity with request and nav code FEEDBACK_AFTER_LOGIN. onActivityResult
                    // opens feedback once login returns it.
                    if (App.getCurrentUser() != null) {
                        Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                        Bundle bundle = new Bundle();
                        // The direct path passes fromAppointment. The post-login path in
                        // onActivityResult opens the same activity without this bundle.
                        bundle.putBoolean("fromAppointment", true);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                        intent.putExtra("nav", NavigatorMod.FEEDBACK_AFTER_LOGIN);
                        getActivity().startActivityForResult(intent, NavigatorMod.FEEDBACK_AFTER_LOGIN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        talkToUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the service from the cursor row set in onStart or getAppointment. Before
                // that row is loaded, the service is sent empty.
                String service = mCursor != null ? mCursor.getString(mCursor.getColumnIndex("service")) : "";

                // A fresh local map is used, so the event carries only the service of the current
                // row.
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("talk_to_use", service);

                Utils.pushCleverTapEvent(propertyMap, "Appointment _management", getContext());
               Navigate.toChat(getActivity());

            }
        });

        stepOneTv = (TextView) view.findViewById(R.id.stepOneText);
        stepTwoTv = (TextView) view.findViewById(R.id.steptwoText);
        stepThreeTv = (TextView) view.findViewById(R.id.stepThreeText);
        stepFourTv = (TextView) view.findViewById(R.id.stepFourText);

        stepOneIv = (ImageView) view.findViewById(R.id.ivCheckPointOne);
        stepTwoIv = (ImageView) view.findViewById(R.id.ivCheckPointtwo);
        stepThreeIv = (ImageView) view.findViewById(R.id.ivCheckPointThree);
        stepFourIv = (ImageView) view.findViewById(R.id.ivCheckPointFour);

        // All four step labels start black. setStatus later changes only the icons, the visibility
        // and the fourth label's text.
        stepOneTv.setTextColor(getResources().getColor(R.color.black));
        stepTwoTv.setTextColor(getResources().getColor(R.color.black));
        stepThreeTv.setTextColor(getResources().getColor(R.color.black));
        stepFourTv.setTextColor(getResources().getColor(R.color.black));

        return view;
    }

    /**
     * Reads the current row of mCursor and fills the views. It picks the service image and the
     * sub-service block, sets the progress steps, and binds the reschedule, cancel, pay, call and
     * track listeners. Each listener captures values read here, so it acts on the row as it stood
     * when setData last ran. With an empty cursor it does nothing. With a row it needs a logged-in
     * user, because the name and phone come from App.getCurrentUser().
     */
    private void setData() {
        if (mCursor.getCount() > 0) {
            // The patient name and phone come from the logged-in user, not from the appointment
            // row.
            String patient = (App.getCurrentUser().getName());
            String status = mCursor.getString(mCursor.getColumnIndex("status"));
            String appointmentId = mCursor.getString(mCursor.getColumnIndex("appointmentId"));
            String clinicianId = mCursor.getString(mCursor.getColumnIndex("clinician_id"));
            String clinicianTrackFlag = mCursor.getString(mCursor.getColumnIndex("track"));
            App.getCurrentUser().getGender();
            App.getCurrentUser().getAge();
            String dateTime = mCursor.getString(mCursor.getColumnIndex("startDateTime"));
            String subservices=mCursor.getString(mCursor.getColumnIndex("sub_services"));
            String service = mCursor.getString(mCursor.getColumnIndex("service"));
            clinician = mCursor.getString(mCursor.getColumnIndex("servedby"));
            mCursor.getString(mCursor.getColumnIndex("rating"));
            String serviceCost = mCursor.getString(mCursor.getColumnIndex("cost"));
            int addressId = mCursor.getInt(mCursor.getColumnIndex("address_id"));
            clinicianNumber = mCursor.getString(mCursor.getColumnIndex("clinician_number"));
            // Reschedule is allowed only when the service's ID is a key of this map. The mapped
            // Boolean is never read; only the presence of the key matters. For example, a service
            // whose ID is missing from the map disables reschedule.
            Map<Integer, Boolean> reschedulebtnenable = Constants.getAppointmentServiceID();
            if (reschedulebtnenable.containsKey(Utils.getServiceID(service))) {
                reshchedule_enable = true;
            } else {
                reshchedule_enable = false;
            }

            // Prefixed with the rupee sign, U+20B9. The cost text is shown as stored, so "500"
            // shows as ₹500.
            serviceCostTv.setText("\u20b9" + serviceCost);


            // Each listed service ID loads a fixed header image. Only ID 1 shows the sub-service
            // block and its divider; every other ID hides them. An ID matching no branch loads no
            // image, so the ImageView keeps whatever the layout or an earlier setData left in it.
            if (Utils.getServiceID(service) == 2) {
                loadImage("https://s3-ap-southeast-1.amazonaws.com/homecare-app-media/service_images/Physiotherapy.jpg", serviceIv);
                nursingsublayout.setVisibility(View.GONE);
                nursingline.setVisibility(View.GONE);

            } else if (Utils.getServiceID(service) == 71) {
                loadImage("https://s3-ap-southeast-1.amazonaws.com/homecare-app-media/service_images/Lab-tests.jpg", serviceIv);
                nursingsublayout.setVisibility(View.GONE);
                nursingline.setVisibility(View.GONE);
            } else if (Utils.getServiceID(service) == 7 || Utils.getServiceID(service) == 8) {
                loadImage("https://s3-ap-southeast-1.amazonaws.com/homecare-app-media/service_images/Nursing.jpg", serviceIv);
                nursingsublayout.setVisibility(View.GONE);
                nursingline.setVisibility(View.GONE);
            } else if (Utils.getServiceID(service) == 35 || Utils.getServiceID(service) == 36) {
                loadImage("https://s3-ap-southeast-1.amazonaws.com/homecare-app-media/service_images/Attendant.jpg", serviceIv);
                nursingsublayout.setVisibility(View.GONE);
                nursingline.setVisibility(View.GONE);
            } else if (Utils.getServiceID(service) == 1 || Utils.getServiceID(service) == 1) {
                // sub_services is stored comma-separated, and each entry goes on its own line. For
                // example, "Injection,Dressing" shows as two lines, and trim drops the final
                // newline. Any exception while building the list shows "NA" instead.
                String[] subservicearray=subservices.split(",");
                loadImage("https://s3-ap-southeast-1.amazonaws.com/homecare-app-media/service_images/Nursing.jpg", serviceIv);
                nursingline.setVisibility(View.VISIBLE);
                nursingsublayout.setVisibility(View.VISIBLE);
                try {
                    StringBuffer subservicelist=new StringBuffer();
                    for(int i=0;i<subservicearray.length;i++){
                        subservicelist.append(subservicearray[i]+"\n");
                    }
                    nursingsubservice.setText(subservicelist.toString().trim());
                }
                catch (Exception e){
                    nursingsubservice.setText("NA");
                }
            }
            else {
                nursingsublayout.setVisibility(View.GONE);
                nursingline.setVisibility(View.GONE);
            }
            // The tracking icon shows only when the track column is the text "true", with case
            // ignored. setStatus runs later and hides it again for successful or cancelled
            // appointments.
            if ("true".equalsIgnoreCase(clinicianTrackFlag)) {
                clinicianTrack.setVisibility(View.VISIBLE);
            } else {
                clinicianTrack.setVisibility(View.GONE);
            }


            appointmentIdtv.setText(appointmentId);
            appointmentDateTv.setText(Utils.formatDateTime(dateTime));
            patientNameTv.setText(patient);
            serviceNameTv.setText(service);
            // The row holds the text "null" when no clinician is assigned, and that text is shown
            // as Unassigned.
            if ("null".equalsIgnoreCase(clinician)) {
                clinicianName.setText("Unassigned");

            } else {
                clinicianName.setText(clinician);
            }

            // The address text is looked up in the local address table by the row's address_id,
            // and the user's phone is appended on the next line.
            String address = App.getDb().getAddress(addressId);


            patientDetails.setText(address + "\n" + App.getCurrentUser().getPhone());
            // Called after clinician is set, because setStatus chooses its cancelled and default
            // layouts by whether a clinician is assigned.
            setStatus(status, clinician);

            reschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The reschedule, cancel and pay taps each send their own map, so keys from
                    // earlier taps do not go out with later events.
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("reschedule", service);
                    Log.d(TAG, "Onclick:" + serviceNameTv);
                    Utils.pushCleverTapEvent(propertyMap, "Appointment _management", getContext());
                    if (!reshchedule_enable) {
                        Toast.makeText(getActivity(), "Reschedule not allowed", Toast.LENGTH_SHORT).show();
                    } else {
                        // The booking screen receives the stored address and an AppointmentHolder
                        // flagged as a reschedule, both as JSON. The date and the booked holder
                        // are set to null, while the appointment id, service ID and cost carry
                        // over from this row.
                        AddressHolder addressHolder = App.getDb().getServiceAddress(addressId);
                        Gson gson = new Gson();
                        AppointmentHolder appointmentHolder = new AppointmentHolder();
                        appointmentHolder.setDatetime(null);
                        appointmentHolder.setAppointmentId(appointmentId);
                        appointmentHolder.setRecheduleFlag(true);
                        appointmentHolder.setBookedAppointmentHolder(null);
                        appointmentHolder.setService_id(Utils.getServiceID(service));
                        appointmentHolder.setCost(serviceCost);
                        String address = gson.toJson(addressHolder);
                        String order_details = gson.toJson(appointmentHolder);

                        Intent intent = new Intent(getActivity(), CreateAppointmentActivity.class);
                        intent.putExtra("order_details", order_details);
                        intent.putExtra("address", address);
                        startActivity(intent);
                    }


                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("cancel", service);
                    Utils.pushCleverTapEvent(propertyMap, "Appointment _management", getContext());
                    // Only the positive button calls cancelAppointment. Pressing Cancel or
                    // dismissing the dialog sends no request.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage("Are your sure, you want to cancel appointment");

                    alertDialog.setTitle("HomeCare");

                    alertDialog.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            cancelAppointment(appointmentId);
                        }
                    });

                    // Setting Negative Button
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                }
            });


            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("pay", service);
                    Utils.pushCleverTapEvent(propertyMap, "Appointment _management", getContext());
                    Intent paymentactionintent = new Intent(getActivity(), PaymentActionActivity.class);
                    // Fixed extras are packageId "0", an empty serviceType and the paymentflow
                    // marker. The service type ID comes from the service name through
                    // Utils.getServiceTypeId.
                    paymentactionintent.putExtra("packageId", "0");
                    paymentactionintent.putExtra("appointmentId", appointmentId);
                    paymentactionintent.putExtra("serviceTypeId", Utils.getServiceTypeId(service));
                    paymentactionintent.putExtra("serviceType", "");
                    paymentactionintent.putExtra("from_which_flow", "paymentflow");
                    // Cost text that does not parse as a number stops the payment with a message.
                    // Zero or negative costs are sent as 0.0, e.g. "-50" gives 0.0 and "250" gives 250.0.
                    double amount;
                    try {
                        amount = Double.parseDouble(serviceCost);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Payment amount not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (amount <= 0) {
                        paymentactionintent.putExtra("amount", 0.0);
                    } else {
                        paymentactionintent.putExtra("amount", Double.parseDouble(serviceCost));
                    }

                    startActivity(paymentactionintent);
                }
            });

            clinicianCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The call is placed only when CALL_PHONE is granted. Otherwise
                    // askingCallPermission requests it, and onRequestPermissionsResult places its
                    // own call once the permission is granted.
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Intent call = new Intent(Intent.ACTION_CALL);
                        // With no clinician, or with a cancelled or successful appointment, the
                        // first fixed number is dialled. An active appointment with a clinician
                        // dials the second fixed number. The permission callback instead dials
                        // clinicianNumber whenever a clinician is set.
                        if ("null".equalsIgnoreCase(clinician)) {
                            call.setData(Uri.parse("tel:18005550100"));
                        } else {
                            if ("cancelled".equalsIgnoreCase(status) || "successful".equalsIgnoreCase(status)) {
                                call.setData(Uri.parse("tel:18005550100"));
                            } else {
                                call.setData(Uri.parse("tel:08005550199"));
                            }


                        }
                        startActivity(call);

                    } else {
                        askingCallPermission();
                    }

                }
            });
            clinicianTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The address is looked up at tap time to get the patient's coordinates. These
                    // are sent to the map screen together with the clinician, time, service and
                    // status that setData read.
                    AddressHolder addressHolder = App.getDb().getServiceAddress(addressId);
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    intent.putExtra("clinician_id", clinicianId);
                    intent.putExtra("pat_latitude", addressHolder.getLat());
                    intent.putExtra("pat_longitude", addressHolder.getLongitude());
                    intent.putExtra("time", dateTime);
                    intent.putExtra("clinician_name", clinician);
                    intent.putExtra("service", service);
                    intent.putExtra("status", status);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Maps the status text, with case ignored, to the four progress icons and hides actions that
     * no longer apply. "new" shows step one active. Confirmed marks three steps done and the
     * fourth next. successful marks all four done and hides the action row and tracking. cancelled
     * shows the fourth step as cancelled and hides the action row, pay, tracking and call. Views
     * hidden here are never made visible again by this method.
     */
    private void setStatus(String status, String servicedBy) {
        if (status.equalsIgnoreCase("new")) {

            stepOneIv.setImageResource(R.drawable.ic_actived);
            stepTwoIv.setImageResource(R.drawable.ic_action_pending_nextd);
            stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);
            stepFourIv.setImageResource(R.drawable.ic_action_pendingd);
        } else if ("Confirmed".equalsIgnoreCase(status)) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_doned);
            stepFourIv.setImageResource(R.drawable.ic_action_pending_nextd);


        } else if ("successful".equalsIgnoreCase(status)) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_doned);
            stepFourIv.setImageResource(R.drawable.ic_doned);
            buttonId.setVisibility(View.GONE);
            clinicianTrack.setVisibility(View.GONE);

        } else if ("cancelled".equalsIgnoreCase(status)) {
            // Cancelled before assignment marks only booking done and hides the assigned and
            // confirmed rows with their labels. Cancelled after assignment marks two steps done
            // and hides only the confirmed row.
            if ("null".equalsIgnoreCase(servicedBy)) {
                stepOneIv.setImageResource(R.drawable.ic_doned);
                stepTwoIv.setImageResource(R.drawable.ic_actived);
                llAssigned.setVisibility(View.GONE);
                stepTwoTv.setVisibility(View.GONE);
                llConfirmed.setVisibility(View.GONE);
                stepThreeTv.setVisibility(View.GONE);
                stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);
            } else {
                stepOneIv.setImageResource(R.drawable.ic_doned);
                stepTwoIv.setImageResource(R.drawable.ic_doned);
                llConfirmed.setVisibility(View.GONE);
                stepThreeTv.setVisibility(View.GONE);
                stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);

            }


            // Both cancelled branches end with the fourth step showing the cancelled icon and the
            // label "Cancelled".
            stepFourIv.setImageResource(R.drawable.ic_action_cancelledd);
            stepFourTv.setText("Cancelled");

            buttonId.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);
            clinicianTrack.setVisibility(View.GONE);
            clinicianCall.setVisibility(View.GONE);
        } else {
            // Any other status, for example an assigned state: with a clinician, step one is done
            // and step two is active. Without a clinician, the icons match the "new" layout.
            if (!"null".equalsIgnoreCase(servicedBy)) {
                stepOneIv.setImageResource(R.drawable.ic_doned);
                stepTwoIv.setImageResource(R.drawable.ic_actived);
                stepThreeIv.setImageResource(R.drawable.ic_action_pending_nextd);
                stepFourIv.setImageResource(R.drawable.ic_action_pendingd);
            } else {
                stepOneIv.setImageResource(R.drawable.ic_actived);
                stepTwoIv.setImageResource(R.drawable.ic_action_pending_nextd);
                stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);
                stepFourIv.setImageResource(R.drawable.ic_action_pendingd);
            }
        }
    }


    /**
     * Loads the image at url with Picasso, fitted and centred inside the view's bounds. The same
     * placeholder shows while the image loads and again if loading fails.
     */
    public void loadImage(String url, ImageView pImageView) {

        Picasso.with(getActivity())
                .load(url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.placeholder_bg)
                .into(pImageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only when the result code echoes the request code and a user is logged in.
        // FEEDBACK_AFTER_LOGIN belongs to the login started from the report-problem tap.
        if (requestCode == NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    // The post-login appointment path opens the subscription activity titled My
                    // Appointments, with flag 0.
                    Intent intent = new Intent(getActivity(), MySubscriptionActivity.class);
                    intent.putExtra("title", "My Appointments");
                    intent.putExtra("flag", 0);
                    getActivity().startActivity(intent);
                }
            }

        } else if (requestCode == NavigatorMod.FEEDBACK_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.FEEDBACK_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    // Unlike the direct tap in the report-problem listener, this start passes no
                    // fromAppointment bundle.
                    Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                    getActivity().startActivity(intent);

                }
            }
        }

    }

    /**
     * Posts patientId, appKey and the appointment id as a JSON body through the app's Volley
     * queue. A progress dialog that cannot be cancelled stays up until either callback dismisses
     * it. Needs a logged-in user. Success is recognised only when status is "200" and the message
     * equals the exact cancel text, with case ignored. Any other reply is only logged, leaving the
     * screen unchanged and showing the user nothing.
     */
    private void cancelAppointment(String APPOINTMENT_ID) {
        final ProgressDialog pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("appointmentId", APPOINTMENT_ID + "");
        String api_name = "appointments/cancel?version=2";
        String URL = "https://api.homecare.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST,
                URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Log.e("", "Cancel Appointment : " + jsonObject);
                        try {
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if (status.equalsIgnoreCase("200") && message.equalsIgnoreCase("Appointment cancelled successfully")) {

                                Utils.showSnackBar(message, stepFourIv);

                                // The pay and action buttons are hidden, then the appointment is
                                // fetched again so the stored row and status steps show the cancel.
                                postCancelBookingFlow();
                                getAppointment(APPOINTMENT_ID);


                            }

                        } catch (Exception e) {
                            // A missing status or message key throws here, and the error is only
                            // logged.
                            Log.e("", " ex cancel appt : " + e);
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or server error only dismisses the dialog, and the screen
                        // stays as it was.
                        Log.e("", "Volley Error : " + volleyError);
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }
                });

        App.getVolleyQueue().add(api);
    }

    /**
     * Hides the pay button and the action row right after a successful cancel, before the
     * refetched row reaches setStatus.
     */
    private void postCancelBookingFlow() {
        pay.setVisibility(View.GONE);
        buttonId.setVisibility(View.GONE);

    }

    /**
     * Requests CALL_PHONE through the activity with request code 103, the code that
     * onRequestPermissionsResult matches.
     */
    public void askingCallPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 103);

    }

    /**
     * Handles only code 103. If the first result is granted, it dials the fixed number when no
     * clinician is set, and otherwise the clinicianNumber read by setData. A denial or an empty
     * result array places no call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent call = new Intent(Intent.ACTION_CALL);
                    if ("null".equalsIgnoreCase(clinician)) {
                        call.setData(Uri.parse("tel:18005550100"));
                    } else {
                        call.setData(Uri.parse("tel:" + clinicianNumber));
                    }

                    startActivity(call);
                }

        }
    }
    /**
     * Fetches an appointment from the server and writes each returned appointment into the local
     * table. It then reopens mCursor for the id and calls setData, or goes to the appointment list
     * when no row exists. onStart's notification path and the successful cancel both use it. The
     * request is a JSON object, URL-encoded into the data query parameter. If building that object
     * fails, the URL is sent with an empty data value.
     */
    private void getAppointment(final String appointmentId){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        String url = "https://api.homecare.example/patientapp/appointments?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            o.put("appointmentId",appointmentId);
            // start 0 and end 10 are sent along with the id. The loop below stores every
            // appointment in the reply, not just the one requested.
            o.put("start", 0);
            o.put("end", 10);
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {

        }
        ParticularAppointmentApi particularAppointmentApi = new ParticularAppointmentApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // getJSONArray throws when the appointments key is missing, so that reply
                    // stores and shows nothing.
                    JSONArray appt_array = response.getJSONArray("appointments");
                    ArrayList<ContentValues> cons ;
                    cons=new ArrayList<>();
                    if (appt_array != null) {
                        for (int j = 0; j < appt_array.length(); j++) {


                            JSONObject apt_obj = appt_array.getJSONObject(j);
                            String id=apt_obj.optString("id");
                            String startDateTime=apt_obj.optString("dateTime");
                            String clinician_name=apt_obj.optString("servedBy");
                            String service_name=apt_obj.optString("service");
                            String cost=apt_obj.optString("cost");
                            String status=apt_obj.optString("status");
                            String rating=apt_obj.optString("rating");
                            String comment=apt_obj.optString("comment");
                            apt_obj.optString("service_id");
                            String address_id=apt_obj.optString("address_id");
                            String clinician_id=apt_obj.optString("clinician_id");
                            String clinician_number=apt_obj.optString("clinician_number");
                            String subservices=apt_obj.optString("subservices");
                            String subscriptionType = apt_obj.optString("subscriptionType");
                            String isTrial = apt_obj.optString("isTrial");
                            String discount =apt_obj.optString("discount") ;
                            String patientPackageId =apt_obj.optString("patientPackageId") ;
                            // Server keys are renamed to the local column names that setData
                            // reads, for example id to appointmentId, dateTime to startDateTime,
                            // servedBy to servedby and subservices to sub_services.
                            ContentValues appCon = new ContentValues();
                            appCon.put("appointmentId", id);
                            appCon.put("startDateTime", startDateTime);
                            appCon.put("patientPackageId", patientPackageId);
                            appCon.put("isTrial", isTrial);
                            appCon.put("servedby", clinician_name);
                            appCon.put("service", service_name);
                            appCon.put("cost", cost);
                            appCon.put("discount", discount);
                            appCon.put("status", status);
                            appCon.put("subscription_type", subscriptionType);
                            appCon.put("rating", rating);
                            appCon.put("comment", comment);
                            // timestamp holds the start time from Utils.getTimeStamp, compared
                            // with System.currentTimeMillis(). A start now or later is typed
                            // upcoming and an earlier one past, so a start one minute ago counts
                            // as past.
                            appCon.put("timestamp", Long.valueOf(Utils.getTimeStamp(startDateTime)));
                            if (Utils.getTimeStamp(startDateTime) >= System.currentTimeMillis()) {
                                appCon.put("type", "upcoming");
                            } else {
                                appCon.put("type", "past");
                            }
                            appCon.put("clinician_id", clinician_id);
                            appCon.put("clinician_number", clinician_number);
                            appCon.put("address_id", address_id);
                            appCon.put("sub_services", subservices);
                            cons.add(appCon);

                        }

                        // With CONFLICT_REPLACE, a row that breaks a table constraint is replaced
                        // instead of the insert failing, so a refetch after a cancel overwrites
                        // the stored row.
                        App.getDb().insertMySubscriptionAppointments(cons, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    // The same cursor swap as in onStart: the old cursor is closed before the
                    // stored row is read again.
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    mCursor = App.getDb().getAppointment(appointmentId);
                    mCursor.moveToFirst();
                    if (mCursor.getCount() > 0) {
                        setData();
                    } else {
                        Intent intent = new Intent(getActivity(), AppointmentActivity2.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }



                    // Reached only when no earlier step threw. An exception in this block skips
                    // the dismiss and is only printed.
                    progressDialog.dismiss();

                }catch (Exception ex){
                    ex.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes, and the current screen and
                // cursor stay as they were.
                progressDialog.dismiss();
            }
        }, url);
        App.getVolleyQueue().add(particularAppointmentApi);
    }

}
