/*
 * Shows the details of a just-booked appointment or order inside CreateAppointmentActivity, and
 * offers pay now, pay later, rating, reschedule, cancel and share actions. onCreateView copies the
 * booked-appointment values from the parent activity's appointmentHolder into fields and loads the
 * stored AppointmentModel from the local database by appointment id. setData then fills the views,
 * and setClinicanRatingFlow wires the rating bar. Which rows, buttons and menu items show depends
 * on SERVICE_ID, FROM_APPOINTMENT, the payment status and the booking status. Payment and
 * pay-later taps start other activities, while rating and cancellation post JSON through the app's
 * Volley queue and report back with a toast or snackbar.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.activities.ThankYouLeadActivity;
import com.weldenex.alnenix.activities.ThankYouSubscriptionActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.pojo.AppointmentModel;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The host must be a CreateAppointmentActivity, because the fragment casts getActivity() to it to
 * reach appointmentHolder and the action bar title. The host should also implement
 * FragmentCallback and FragmentBackPress for the casts in onAttach.
 */
public class ServiceDetailFragment extends Fragment {

    private static final String TAG = "ServiceDetailFragment";

    LinearLayout paymentBtn,paymnetBtnEquip;
    /**
     * Starts as "Booked" and is replaced by the stored appointment's status when one is found.
     * onCreateOptionsMenu and setData compare it case-insensitively against "cancelled" and
     * "successful".
     */
    private String bookingStatus = "Booked";
    /**
     * Read from the booked holder. It picks the setData branch, the visible menu items, the
     * pay-later analytics event and the pay-later thank-you screen.
     */
    private int SERVICE_ID;
    private AppointmentModel mAppointment;
    TextView tv_appointmentId, tv_clinician_name, tv_address, tv_appointment_id_label, tv_appointment_time_label, tv_cost, bt_status, tv_appointment_time, tv_service_orderduration;
    TextView tv_clinician_rating, tv_order_details, tv_order_details_label, tv_rentView, tv_depositamt;
    RelativeLayout rl_appointment_id_container, rl_clinician_name_container, rl_order_details, rl_appointment_time_container, rl_cost_container, rl_address_container, rl_clinician_rating_container,depositlayout;
    RatingBar clinician_rating_bar;
    String clinician_rating;
    Button btn_send_rating;
    FragmentCallback activityCallback;
    FragmentBackPress onBackPress;
    private Menu menu;
    TextView bt_appointment_payment_later_equip, bt_appointment_payment_now, bt_appointment_payment_later;
    private ProgressDialog pDialog;
    /**
     * Overwritten in onCreateView from the booked holder. A value of 0 takes the path that reads
     * the package id and subscription row, and pay later then returns home. Any other value takes
     * the direct-payment and thank-you path.
     */
    private int FROM_APPOINTMENT = 1;

    /**
     * Copies of the booked holder's values. APPOINTMENT_ID is replaced by the holder's ticket
     * value in the service 66 branch of setData, so the order-cancel call and the pay-later intent
     * then send that ticket.
     */
    private String CLINCIAN_NAME, COST, ADDRESS, APPOINTMENT_ID, ORDER_DETAILS, DATE_TIME, PAYMENT_STATUS;
    public String DISPLAY_DATE;
    private int ADDRESSID;

    /* cleverTap */
    HashMap<String, Object> propertyMap = new HashMap<>();

    /* subscription entity */
    private String packageId,isPackage;
    /**
     * Filled only when FROM_APPOINTMENT is 0, from the subscription row matching packageId.
     * Otherwise it stays 0 and pay now uses SERVICE_ID for its analytics name.
     */
    private int serviceTypeId;
    /**
     * Set alongside serviceTypeId from the subscription row's "name" column and passed as
     * "serviceType" to the payments screen.
     */
    private String serviceTypename;
    //===============parent Activity

    CreateAppointmentActivity parentActivity;


    /**
     * Casts the activity once for each callback type. If the first cast fails, the exception is
     * only logged and neither field is assigned.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            activityCallback = (FragmentCallback) activity;
            onBackPress = (FragmentBackPress)activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the host through FragmentBackPress that fragment 5 is current. It runs on every
        // start, so returning from another activity reports it again.
        onBackPress.setCurrentFragment(5);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All holder reads share one try block. If one getter throws, the rest of the block is
        // skipped and the fields after it keep their defaults, but the view is still returned.
        View view = inflater.inflate(R.layout.fragment_service_detail, container, false);

        try {
            // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
            // fragment.
            setHasOptionsMenu(true);

            parentActivity = (CreateAppointmentActivity)getActivity();

            // Binds the views and attaches the click listeners. The listeners read SERVICE_ID,
            // COST and the other fields only when tapped, so filling those fields after this call
            // is fine.
            initView(view);


            //==========================parent activity pojo call===================
            FROM_APPOINTMENT = parentActivity.appointmentHolder.getBookedAppointmentHolder().getFrom_appointment();
            SERVICE_ID = parentActivity.appointmentHolder.getBookedAppointmentHolder().getService_id();
            CLINCIAN_NAME = parentActivity.appointmentHolder.getBookedAppointmentHolder().getProf_name();
            DATE_TIME = parentActivity.appointmentHolder.getBookedAppointmentHolder().getDate_time();
            APPOINTMENT_ID = parentActivity.appointmentHolder.getBookedAppointmentHolder().getAppointment_id();
            COST = parentActivity.appointmentHolder.getBookedAppointmentHolder().getCost();
            Log.d(TAG, "onCreateView: cost :" + COST);
            ADDRESS = parentActivity.appointmentHolder.getBookedAppointmentHolder().getAddress();
            ADDRESSID = parentActivity.appointmentHolder.getAddressHolder().getAddressid();
            ORDER_DETAILS = parentActivity.appointmentHolder.getBookedAppointmentHolder().getOrder_details();
            PAYMENT_STATUS = parentActivity.appointmentHolder.getBookedAppointmentHolder().getPaid_status();
            // DISPLAY_DATE is the formatted date shown when no stored appointment exists, and in
            // the edit dialog's "Scheduled On" line.
            DISPLAY_DATE = Utils.parseDate(DATE_TIME);


            /* if flow comes from isrequired flow */
            if(FROM_APPOINTMENT == 0){

                // Only this flow reads the package flag and id. Pay now later checks isPackage
                // against "1" to decide whether to send packageId.
                isPackage = parentActivity.appointmentHolder.getBookedAppointmentHolder().getIsPackage();
                packageId = parentActivity.appointmentHolder.getBookedAppointmentHolder().getPackageId();

                // Reads the servicetypeId and name columns from the subscription row. A lookup or
                // parse failure is printed and serviceTypeId stays 0. The finally block closes the
                // cursor in both cases.
                Cursor cur = App.getDb().getParticularSubscription(packageId);
                try {
                    serviceTypeId = Integer.parseInt(cur.getString(cur.getColumnIndex("servicetypeId")));
                    serviceTypename = cur.getString(cur.getColumnIndex("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cur.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Kept outside the first try so that the lookup still runs if reading the holder
            // failed. Any error leaves mAppointment null, and the listed-service branch of setData
            // then falls back to the holder values.
            mAppointment = App.getDb().getAppointmentPojo(APPOINTMENT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored status takes precedence over the "Booked" default. This status drives menu
        // visibility and the payment row.
        if (mAppointment != null) {
            bookingStatus = mAppointment.getAppointmentStatus();
        }

        ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Appointment Details");
        // setData must run before setClinicanRatingFlow, since it decides whether the rating input
        // row is visible. The rating flow then sets the bar's starting value and the Send handler.
        setData();
        setClinicanRatingFlow();
        return view;
    }

    /**
     * Binds every view used later and wires the three payment buttons. Both pay-later buttons end
     * in paylaterlogic, but only the general one sends analytics events first.
     */
    private void initView(View view) {

        paymentBtn=view.findViewById(R.id.button_id);
        paymnetBtnEquip=view.findViewById(R.id.equipment_btn_id);
        rl_appointment_id_container = (RelativeLayout) view.findViewById(R.id.rl_appointment_id_container);
        rl_appointment_time_container = (RelativeLayout) view.findViewById(R.id.rl_appointment_time_container);
        rl_clinician_name_container = (RelativeLayout) view.findViewById(R.id.rl_clinician_name_container);
        rl_cost_container = (RelativeLayout) view.findViewById(R.id.rl_cost_container);
        rl_address_container = (RelativeLayout) view.findViewById(R.id.rl_address_container);
        rl_order_details = (RelativeLayout) view.findViewById(R.id.rl_order_details);
        depositlayout=(RelativeLayout)view.findViewById(R.id.depositlayout);

        tv_appointment_id_label = (TextView) view.findViewById(R.id.tv_appointment_id_label);
        tv_appointmentId = (TextView) view.findViewById(R.id.tv_appointment_id);
        bt_status = view.findViewById(R.id.bt_status);

        tv_appointment_time = (TextView) view.findViewById(R.id.tv_appointment_time);
        tv_appointment_time_label = (TextView) view.findViewById(R.id.tv_appointment_time_label);

        tv_order_details_label = (TextView) view.findViewById(R.id.tv_order_details_label);
        tv_order_details = (TextView) view.findViewById(R.id.tv_order_details);


        tv_clinician_name = (TextView) view.findViewById(R.id.tv_clinician_name);
        tv_cost = (TextView) view.findViewById(R.id.tv_cost);
        tv_rentView = (TextView) view.findViewById(R.id.rentView);
        tv_depositamt = (TextView) view.findViewById(R.id.depositamt);
        tv_clinician_rating = (TextView) view.findViewById(R.id.tv_clinician_rating);
        rl_clinician_rating_container = (RelativeLayout) view.findViewById(R.id.rl_clinician_rating_container);
        btn_send_rating = (Button) view.findViewById(R.id.bt_rate_clinician_send);
        clinician_rating_bar = (RatingBar) view.findViewById(R.id.rb_rating);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_service_orderduration = view.findViewById(R.id.tv_service_orderduration);
        bt_appointment_payment_now = (TextView) view.findViewById(R.id.bt_appointment_payment_now);
        bt_appointment_payment_later = (TextView) view.findViewById(R.id.bt_appointment_payment_later);
        bt_appointment_payment_later_equip = view.findViewById(R.id.bt_appointment_payment_later_equip);

            bt_appointment_payment_later_equip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paylaterlogic();
                }
            });


        bt_appointment_payment_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* cleverTap */
                propertyMap.put("pay_later", Utils.getServiceName(SERVICE_ID));
                // propertyMap is a field, so a key put by one tap stays in the map for every later
                // event this fragment pushes.
                Utils.pushCleverTapEvent(propertyMap, "payment", getContext());


                // The event name depends on the service id: 2 sends physiotherapy_paylater, 66
                // sends equipment_paylater, and any other id sends no event. Each event carries
                // the patient id, device id, gender, age and area of the current user.
                if(2 == SERVICE_ID){
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_paylater")
                            .withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge())
                            .withAttribute5(App.getCurrentUser().getAreaName()));

                }else if(66 == SERVICE_ID){

                    Tune.getInstance().measureEvent(new TuneEvent("equipment_paylater")
                            .withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge())
                            .withAttribute5(App.getCurrentUser().getAreaName()));


                }

                paylaterlogic();

            }
        });

        bt_appointment_payment_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 /* cleverTap */
                propertyMap.put("pay_now", Utils.getServiceName(FROM_APPOINTMENT == 0 ? serviceTypeId : SERVICE_ID));
                Utils.pushCleverTapEvent(propertyMap, "payment", getContext());

                // The same event name is sent for every service on pay now.
                Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_paynow")
                        .withAttribute1(App.getCurrentUser().getPatientid())
                        .withAttribute2(Utils.getDeviceId(getActivity()))
                        .withAttribute3(App.getCurrentUser().getGender())
                        .withAttribute4(App.getCurrentUser().getAge())
                        .withAttribute5(App.getCurrentUser().getAreaName()));

                // This intent opens the subscription payments screen. It is started only in the
                // package case and in the FROM_APPOINTMENT 0 case; the direct case builds a
                // separate PaymentActionActivity intent.
                Intent intent = new Intent(getActivity(), MySubscriptionActivity.class);
                intent.putExtra("title", "Payments");
                intent.putExtra("flag", 1);
                intent.putExtra("from_which_flow","bookingflow");
                // COST is trimmed and parsed before the branch is chosen. For example, " 450 "
                // becomes 450.0. The parsed amount is sent only in the PaymentActionActivity
                // branch.
                double cost = Double.parseDouble(COST.trim());

                // An isPackage value of "1" (any case) sends the real packageId with serviceTypeId
                // 0, paying for the subscription package instead of a single service.
                if("1".equalsIgnoreCase(isPackage)){
                    intent.putExtra("packageId", packageId);
                    intent.putExtra("serviceTypeId", 0);
                    intent.putExtra("appointmentId", mAppointment.getAppointmentId());
                    getActivity().startActivity(intent);
                }

                else {
                    intent.putExtra("packageId", "0");
                    // In the FROM_APPOINTMENT 0 flow without a package, the payments screen gets
                    // the subscription's service type and the stored appointment id.
                    if (FROM_APPOINTMENT == 0) {


                        intent.putExtra("serviceTypeId", serviceTypeId);
                        intent.putExtra("serviceType", serviceTypename);

                        intent.putExtra("appointmentId", mAppointment.getAppointmentId());
                        getActivity().startActivity(intent);
                    } else {

                        // In the direct booking flow, the payment screen opens straight away with
                        // the parsed amount and the holder's service tag and type name.
                        Intent paymentactionintent = new Intent(getActivity(), PaymentActionActivity.class);
                        paymentactionintent.putExtra("amount", cost);
                        paymentactionintent.putExtra("packageId", "0");
                        paymentactionintent.putExtra("appointmentId", APPOINTMENT_ID);
                        paymentactionintent.putExtra("serviceTypeId", parentActivity.appointmentHolder.getServiceTag());
                        paymentactionintent.putExtra("serviceType",parentActivity.appointmentHolder.getServiceTypeName());
                        paymentactionintent.putExtra("from_which_flow","bookingflow");
                        getActivity().startActivity(paymentactionintent);
                    }
                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Keeps the menu in a field so postCancelBookingFlow can hide items later. The checks run in
     * order: service 66 shows cancel-order and hides edit, then a cancelled or successful status
     * hides both. So service 66 with status "Cancelled" ends with both hidden. Otherwise the items
     * keep the visibility set in the menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        getActivity().getMenuInflater().inflate(R.menu.menu_service_detail, menu);

        if (SERVICE_ID == 66) {
            menu.findItem(R.id.menu_cancel_order).setVisible(true);
            menu.findItem(R.id.menu_edit).setVisible(false);
        }

        if (bookingStatus.equalsIgnoreCase("cancelled")) {
            menu.findItem(R.id.menu_cancel_order).setVisible(false);
            menu.findItem(R.id.menu_edit).setVisible(false);
        }

        if (bookingStatus.equalsIgnoreCase("successful")) {
            menu.findItem(R.id.menu_cancel_order).setVisible(false);
            menu.findItem(R.id.menu_edit).setVisible(false);
        }
    }

    /**
     * Returns true for the three items handled here and defers to the superclass for any other
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_edit:
                showEditAppointment();
                break;
            case R.id.menu_share:
                socialShare();
                break;
            case R.id.menu_cancel_order:
                cancelOrder();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Fills the views according to the service id. The first check shows the payment row unless
     * the payment status is "Paid" or the booking is cancelled. For example, "unpaid" with
     * "Booked" shows it, while "PAID" hides it because the comparison ignores case. The service 66
     * branch below sets this row again.
     */
    private void setData() {


        /*-------service specific action----*/
        if (!PAYMENT_STATUS.equalsIgnoreCase("Paid") && !bookingStatus.equalsIgnoreCase("Cancelled")) {
            paymentBtn.setVisibility(View.VISIBLE);
        } else {
            paymentBtn.setVisibility(View.GONE);
        }

        // The listed service ids use the appointment layout without the rent, deposit or order
        // rows. The screen name is tagged for session analytics.
        if (SERVICE_ID == 2 || SERVICE_ID == 3 || SERVICE_ID == 51 || SERVICE_ID  == 4107 || SERVICE_ID  == 4084 || SERVICE_ID == 1 || SERVICE_ID == 71 || SERVICE_ID == 7 || SERVICE_ID == 8 || SERVICE_ID == 35 || SERVICE_ID == 36) {
            UXCam.tagScreenName(Utils.getServiceName(SERVICE_ID));
            tv_rentView.setVisibility(View.GONE);
            depositlayout.setVisibility(View.GONE);
            rl_order_details.setVisibility(View.GONE);
            tv_appointment_id_label.setText("Appointment Id");
            // The stored model is preferred for the id, clinician, time, cost and status. The else
            // branch falls back to the holder values and always shows "Booked".
            if (mAppointment != null) {
                tv_appointmentId.setText(mAppointment.getAppointmentId());
                tv_clinician_name.setText(mAppointment.getAppointmentClinician());
                tv_appointment_time.setText(Utils.getDateTimeFromTimstamp(mAppointment.getAppointmentTimeStamp()));
                tv_cost.setText(getString(R.string.indian_rupees) + " " + mAppointment.getAppointmentCost());
                tv_address.setText(ADDRESS);

                bt_status.setText(Utils.camelCase(mAppointment.getAppointmentStatus()));

                // Only services 71 and 1 show the order-details row, each with its own label and
                // ORDER_DETAILS as the text.
                if(SERVICE_ID == 71 ||  SERVICE_ID == 1) {
                    rl_order_details.setVisibility(View.VISIBLE);

                    if(SERVICE_ID == 71 ) {
                        tv_order_details_label.setText("Diagnostic Details");
                    }
                    else {
                        tv_order_details_label.setText("Nursing Details");
                    }
                    tv_order_details.setText(ORDER_DETAILS);
                }

                // An unrated appointment stores the text "null". The rating input appears only
                // when such an appointment is "successful"; in any other status, both rating views
                // keep their layout state. A rated appointment shows the value in brackets, for
                // example "(4.0)", and hides the input.
                if (mAppointment.getAppointmentRating().equalsIgnoreCase("null")) {
                    if (mAppointment.getAppointmentStatus().equalsIgnoreCase("successful")) {
                        tv_clinician_rating.setVisibility(View.GONE);
                        rl_clinician_rating_container.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_clinician_rating.setVisibility(View.VISIBLE);
                    rl_clinician_rating_container.setVisibility(View.GONE);
                    tv_clinician_rating.setText("(" + mAppointment.getAppointmentRating() + ")");
                }
            }
            else {
                tv_appointmentId.setText(APPOINTMENT_ID);
                tv_clinician_name.setText(CLINCIAN_NAME);
                tv_appointment_time.setText(DISPLAY_DATE);
                tv_cost.setText(getString(R.string.indian_rupees) + " " + COST);
                tv_address.setText(ADDRESS);
                bt_status.setText("Booked");

                if(SERVICE_ID == 71 ||  SERVICE_ID == 1) {
                    rl_order_details.setVisibility(View.VISIBLE);

                    if(SERVICE_ID == 71 ) {
                        tv_order_details_label.setText("Diagnostic Details");
                    }
                    else {
                        tv_order_details_label.setText("Nursing Details");
                    }
                    tv_order_details.setText(ORDER_DETAILS);
                }
            }
        }
        else if(SERVICE_ID == 66) {

            // For service 66, FROM_APPOINTMENT decides which row shows. A value of 0 shows the
            // regular payment row; otherwise the equipment row shows, which has its own pay-later
            // button.
            if(FROM_APPOINTMENT == 0){
                paymnetBtnEquip.setVisibility(View.GONE);
                paymentBtn.setVisibility(View.VISIBLE);
            }
            else{
                paymnetBtnEquip.setVisibility(View.VISIBLE);
                paymentBtn.setVisibility(View.GONE);
            }

            ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Order Details");
            bt_status.setText("Booked");
            // ADDRESS is replaced with the address holder's display address. This also changes the
            // address that paylaterlogic sends.
            ADDRESS = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
            tv_appointment_time_label.setText("Order Date and durations");
            rl_clinician_name_container.setVisibility(View.GONE);
            tv_service_orderduration.setVisibility(View.VISIBLE);
            tv_rentView.setVisibility(View.GONE);
            depositlayout.setVisibility(View.VISIBLE);
            rl_order_details.setVisibility(View.VISIBLE);

            tv_order_details_label.setText("Order Details");
            tv_order_details.setText(parentActivity.appointmentHolder.getEquipmentHolder().getName());
            tv_appointment_id_label.setText("Order Id");
            // The ticket value, converted to a string, replaces APPOINTMENT_ID. For example, 1234
            // becomes "1234". Cancel-order sends this as ticketId, and pay later sends it as the
            // ticket id.
            APPOINTMENT_ID = parentActivity.appointmentHolder.getBookedAppointmentHolder().getTicket_it() + "";
            tv_appointmentId.setText(parentActivity.appointmentHolder.getBookedAppointmentHolder().getTicket_it() +"");

            String equipment_date = parentActivity.appointmentHolder.getEquipmentEventHolder().getStartDate();
            tv_appointment_time.setText(parentActivity.appointmentHolder.getEquipmentEventHolder().getEquipmentDateFormat(equipment_date));

            tv_address.setText(ADDRESS);
            tv_depositamt.setText(parentActivity.appointmentHolder.getEquipmentHolder().getDeposit());
            tv_cost.setText(getString(R.string.indian_rupees )  + " "+ COST);
            // The duration text is appended after " for ", so a duration "3 months" displays as "
            // for 3 months" next to the formatted start date.
            tv_service_orderduration.setText(" for "  + parentActivity.appointmentHolder.getEquipmentEventHolder().getDuration());

        }

        else {
            // Any other service id reads every value from the stored model directly, with no
            // holder fallback.
            tv_rentView.setVisibility(View.GONE);
            depositlayout.setVisibility(View.GONE);
            rl_order_details.setVisibility(View.GONE);
            tv_appointment_id_label.setText("Appointment Id");
            tv_appointmentId.setText(mAppointment.getAppointmentId());
            tv_clinician_name.setText(mAppointment.getAppointmentClinician());
            tv_appointment_time.setText(Utils.getDateTimeFromTimstamp(mAppointment.getAppointmentTimeStamp()));
            tv_cost.setText(getString(R.string.indian_rupees) + " " + mAppointment.getAppointmentCost());
            tv_address.setText(ADDRESS);

            bt_status.setText(Utils.camelCase(mAppointment.getAppointmentStatus()));

            if (mAppointment.getAppointmentRating().equalsIgnoreCase("null")) {
                if (mAppointment.getAppointmentStatus().equalsIgnoreCase("successful")) {
                    tv_clinician_rating.setVisibility(View.GONE);
                    rl_clinician_rating_container.setVisibility(View.VISIBLE);
                }
            } else {
                tv_clinician_rating.setVisibility(View.VISIBLE);
                rl_clinician_rating_container.setVisibility(View.GONE);
                tv_clinician_rating.setText("(" + mAppointment.getAppointmentRating() + ")");
            }
        }
    }

    /**
     * The listener keeps clinician_rating in sync with the bar as a string; for example, 3.5 stars
     * becomes "3.5". The starting value comes from the stored rating. A null value, the text
     * "null", or a failed lookup all become "0", and an unparsable value leaves the bar at 0.
     */
    private void setClinicanRatingFlow() {

        clinician_rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {


            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                clinician_rating = String.valueOf(v);
            }
        });

        try {
            clinician_rating = mAppointment.getAppointmentRating();
        } catch (Exception e1) {
            clinician_rating = "0";
        }

        if (clinician_rating == null || clinician_rating.equalsIgnoreCase("null")) {
            clinician_rating = "0";
        }
        float rating = 0;
        try {
            rating = Float.valueOf(clinician_rating);
        } catch (Exception e) {

        }

        clinician_rating_bar.setRating(rating);

        // Send opens a dialog that reuses dialog_forgot_password with its feedback field made
        // visible. Its positive button posts the current clinician_rating together with the typed
        // text.
        btn_send_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_forgot_password,null);
                AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                db.setView(view);
                db.setTitle("Clinician rating");
                final EditText et_clinician_feedback = (EditText)view.findViewById(R.id.et_clinician_feedback);
                et_clinician_feedback.setVisibility(View.VISIBLE);
                db.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String feedback = et_clinician_feedback.getText().toString();

                        sendClinicianRating(feedback);
                    }

                });
                db.show();

            }
        });

    }

    /**
     * Shows a non-cancelable progress dialog, then posts patient id, app key, comment, rating and
     * the appointment id as a JSON object. Both callbacks dismiss the dialog. Only a "status" of
     * "200" shows the thank-you toast; any other reply is silent.
     */
    private void sendClinicianRating(String feedback) {

        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("comment", feedback);
        params.put("rating", clinician_rating);
        params.put("object_id", mAppointment.getAppointmentId() + "");
        params.put("object_type", "appointment");

        String api_name = "rating/add?version=2";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                if (pDialog != null)
                    pDialog.dismiss();

                try {

                    // The has check guards getString, which would throw on a reply without a
                    // status key.
                    if (result.has("status") && result.getString("status").equalsIgnoreCase("200")) {

                        Toast.makeText(getActivity(),"Feedback received. Thank you for giving your feedback.",Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("", "Volley Error : " + volleyError);

                if (pDialog != null)
                    pDialog.dismiss();
            }
        });

        App.getVolleyQueue().add(api);
    }

    /**
     * Asks for confirmation first. Only "Yes" calls callApiForCancelOrder, while "No" just closes
     * the dialog.
     */
    private void cancelOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Confirm Cancellation");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callApiForCancelOrder();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reached from the edit dialog's cancel button. It posts APPOINTMENT_ID to the
     * appointment-cancel endpoint behind a non-cancelable progress dialog, which both callbacks
     * dismiss.
     */
    private void cancelAppointment() {

        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("appointmentId", APPOINTMENT_ID + "");

        String api_name = "appointments/cancel?version=2";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (pDialog != null)
                    pDialog.dismiss();

                Log.e("", "Cancel Appointment : " + jsonObject);

                try {
                    final String status = jsonObject.getString("status");
                    final String message = jsonObject.getString("message");

                    // Both the status and the exact message, compared ignoring case, must match
                    // before the snackbar and the local cancelled state are applied. Any other
                    // reply changes nothing on screen.
                    if (status.equalsIgnoreCase("200") && message.equalsIgnoreCase("Appointment cancelled successfully")) {
                        Utils.showSnackBar(message, bt_appointment_payment_now);
                        postCancelBookingFlow();
                    }

                } catch (Exception ex) {
                    Log.e("", " ex cancel appt : " + ex);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("", "Volley Error : " + volleyError);

                if (pDialog != null)
                    pDialog.dismiss();
            }
        });

        App.getVolleyQueue().add(api);
    }


    /**
     * Updates the screen in place without reloading: the status text, the payment row, and the
     * cancel and edit menu items. The try covers the case where the menu field was never set.
     */
    private void postCancelBookingFlow() {

        bt_status.setText("cancelled");
        paymentBtn.setVisibility(View.GONE);

        try {
            menu.findItem(R.id.menu_cancel_order).setVisible(false);
            menu.findItem(R.id.menu_edit).setVisible(false);
        } catch (Exception ex) {

        }
    }

    /**
     * Used for service 66 orders. It posts APPOINTMENT_ID, which setData set to the ticket value,
     * as ticketId.
     */
    private void callApiForCancelOrder() {

        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());

        params.put("ticketId", APPOINTMENT_ID + "");

        String api_name = "order/cancel?version=2";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (pDialog != null)
                    pDialog.dismiss();

                Log.e("", "Cancel Appointment: " + jsonObject);

                try {
                    final String status = jsonObject.getString("status");
                    final String message = jsonObject.getString("message");

                    // A successful cancel shows the server message but leaves the status, payment
                    // row and menu unchanged. One specific 500 message is replaced with a
                    // network-issue snackbar, and other replies are ignored.
                    if (status.equalsIgnoreCase("200") && message.equalsIgnoreCase("Order cancelled successfully")) {
                        Utils.showSnackBar(message, bt_appointment_payment_now);
                    } else if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Something went wrong, please try again.")) {
                        Utils.showSnackBar("Network Issue. Please try later.", bt_appointment_payment_now);
                    }

                } catch (Exception ex) {
                    Log.e("", " ex cancel appt : " + ex);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("", "Volley Error : " + volleyError);

                if (pDialog != null)
                    pDialog.dismiss();
            }
        });

        App.getVolleyQueue().add(api);
    }

    /**
     * Opens a full-screen dialog showing the service name and DISPLAY_DATE. Reschedule and cancel
     * each close the dialog before running their action, and the title text works as a back
     * button.
     */
    private void showEditAppointment() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        dialog.setContentView(R.layout.dialog_edit_appointment);
        dialog.setTitle("Edit Appointment");

        Button bt_resch_appointment = (Button) dialog.findViewById(R.id.bt_reshedule_appointment);
        Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancel_appointment);
        TextView tv_back = (TextView) dialog.findViewById(R.id.tv_edit_appointment_title);
        TextView tv_appointment_type = (TextView) dialog.findViewById(R.id.tv_service_title);
        TextView tv_appointment_event = (TextView) dialog.findViewById(R.id.tv_service_event);

        // rescheduling is hidden when the service address cannot be loaded
        try {
            App.getDb().getServiceAddress(ADDRESSID);
        } catch (Exception e) {
            bt_resch_appointment.setVisibility(View.GONE);
        }

        tv_appointment_event.setText("Scheduled On: " + DISPLAY_DATE);
        tv_appointment_type.setText(Utils.getServiceName(SERVICE_ID) + "");
        bt_resch_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                rescheduleAppointment();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cancelAppointment();
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends a plain-text ACTION_SEND intent whose message includes the share wording for
     * SERVICE_ID. It is started directly, without a chooser.
     */
    private void socialShare() {
        String service_name = Utils.getServiceNameForShare(SERVICE_ID);

        String social_message = "Hey, I just " + service_name + " with HomeCare. You should try it too - http://homecare.example/myapp";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, social_message);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Resets the holder for a reschedule by clearing the date time and the booked holder, setting
     * the appointment id and raising the reschedule flag. Only then does it ask the host to
     * replace the fragment, so the next fragment sees that state. Any exception shows a retry
     * snackbar.
     */
    private void rescheduleAppointment() {

        try {
            parentActivity.appointmentHolder.setDatetime(null);
            parentActivity.appointmentHolder.setAppointmentId(APPOINTMENT_ID);
            parentActivity.appointmentHolder.setRecheduleFlag(true);
            parentActivity.appointmentHolder.setBookedAppointmentHolder(null);

            if (SERVICE_ID == 71) {

            }

            activityCallback.fragmentReplace();

        } catch (Exception ex) {

            Utils.showSnackBar("Unable to Reschedule, please try in a moment.", bt_appointment_payment_now);
        }
    }

    /**
     * When FROM_APPOINTMENT is 0, it returns to the home screen with an empty bundle. Otherwise it
     * opens a thank-you screen with CLEAR_TOP and SINGLE_TOP: service 66 gets the lead screen with
     * the user's name, phone and email, and others get the subscription screen. Both paths finish
     * the host activity.
     */
    private void paylaterlogic() {
        if(FROM_APPOINTMENT == 0) {

            Navigate.toHome(getActivity(),new Bundle());
            getActivity().finish();
        }
        else {
            Intent intent;
            if (SERVICE_ID == 66) {
                intent = new Intent(getActivity(), ThankYouLeadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", 4);
                intent.putExtra("ticketId", APPOINTMENT_ID);
                intent.putExtra("serviceName", Utils.getServiceName(SERVICE_ID));
                intent.putExtra("name", App.getCurrentUser().getName());
                intent.putExtra("mobile", App.getCurrentUser().getPhone());
                intent.putExtra("email", App.getCurrentUser().getEmail());
                intent.putExtra("cost", COST);
                intent.putExtra("message", "Appointment Booked Successfully");
                intent.putExtra("address", ADDRESS);
                intent.putExtra("equipment", true);
            } else {
                intent = new Intent(getActivity(), ThankYouSubscriptionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", 4);
                intent.putExtra("appointment_id", APPOINTMENT_ID);
                intent.putExtra("serviceName", Utils.getServiceName(SERVICE_ID));
                intent.putExtra("cost", COST);
                intent.putExtra("message", "Appointment Booked Successfully");
                intent.putExtra("address", ADDRESS);
                intent.putExtra("equipment", false);
            }
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Removes the two booking preference keys each time this fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        App.getPref().delete("booking_initiated");
        App.getPref().delete("statusTimestamp");
    }
}
