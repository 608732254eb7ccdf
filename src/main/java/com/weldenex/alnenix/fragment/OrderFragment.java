/*
 * Drives the confirm-booking step of CreateAppointmentActivity: it draws an order summary from the
 * activity's appointmentHolder and sends the order to the server through Volley. onCreateView
 * picks a branch from the holder's reschedule flag and service id, and each branch wires
 * btn_proceed to its own request chain, while onResume redraws patient details and the per-service
 * summary. A guest booking runs signUpUser, saveAddress, BookAppointment and RealTimeBookAppt in
 * turn. Logged-in users start at saveAddress or BookAppointment, equipment goes to
 * EquipmentRental, and reschedules go to proceedButtonListenerForRESCH. The callbacks share cost,
 * discountedCost, promo, the progress dialog and the button's enabled state.
 */
package com.weldenex.alnenix.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.adapter.SelectedDiagnosticItemAdapter;
import com.weldenex.alnenix.adapter.SelectedSubServiceItemAdapter;
import com.weldenex.alnenix.api.ApplyCodeAPi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.dataholder.BookedAppointmentHolder;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;
import com.weldenex.alnenix.pojo.SelectedNursingSubService;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {

    private static final String TAG = "OrderFragment";
    /**
     * One SecureRandom is shared by every generateAccountPassword call, so each guest sign-up
     * draws its password from the same generator instead of building a new one.
     */
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();
    private ViewGroup need_assistance_btn;
    private ViewGroup equipment_details, edit_appointment;
    private TextView tv_service_name, test_name_tv, equipment_name_tv, tv_service_cost;
    private View lineview;
    private TextView tv_service_date;
    private TextView tv_service_address;
    private TextView tv_service_deposit;
    /**
     * Progress dialog for the booking and order requests. Each proceed click creates a new one,
     * and the Volley callbacks of BookAppointment, saveAddress, signUpUser and EquipmentRental
     * dismiss whichever instance is current.
     */
    ProgressDialog dialog;
    private TextView tv_service_deposit_msg;
    private TextView tv_patient_name;
    private TextView tv_patient_phone;
    private TextView tv_patient_mail;
    private AppCompatButton btn_proceed;
    private AppCompatButton btn_promo_apply;
    private TextInputEditText edt_promo;
    FragmentCallback activityCallback;
    AddressHolder addressHolder;
    private TextView tv_service_cost_sym;
    FragmentBackPress onBackPress;
    ArrayList<SelectedDiagnostic> diagList;
    String[] diagcode, diagname;
    ArrayList<SelectedNursingSubService> subServiceList;
    TextView orderCostViewForDiag;
    ProgressDialog pg;
    private CardView serviceInfo;
    View view;

    StringBuffer sb;

    /**
     * Service id read from the holder. 71 takes the lab-test branch, 66 equipment, 1 nursing
     * sub-services, and 2 or 3 the physio and doctor branch. It also selects the subservices
     * payload in BookAppointment and the item text in RealTimeBookAppt.
     */
    int serviceId = 0;
    /**
     * cost is the digits-only price that is stored in the holder and in the booked-appointment
     * record. It starts as the list price and is overwritten from the cost label, which may by
     * then show a promo price, when proceed is clicked or a booking succeeds.
     */
    String datetime = "", diagprice = "", equipcode = "", equipname = "", eqrent_day = "", eqdeposit = "", eqrent_month = "", enddate = "", cost = "";
    /**
     * Id of the appointment being rescheduled. It is copied from the holder in reschedule mode and
     * sent as appointment_id by proceedButtonListenerForRESCH.
     */
    String appointentId = "";
    /**
     * promo stays null until a promo call succeeds. BookAppointment and EquipmentRental add it to
     * their params only when it is non-null, and the Remove button sets it back to null.
     */
    String patientId, equip_duration, promo =null , equipment_date_format = "" ;
    String appKey;
    ProgressDialog pDialog;
    private ImageView edit_address;
    private ImageView edit_patient;
    private ListView itemlist;

    /**
     * Host activity, cast in onCreateView. Its appointmentHolder supplies the service, address,
     * patient and price data that the methods here read and update.
     */
    CreateAppointmentActivity parentActivity;
    /**
     * List price before any promo, set by each setData method and by rescheduleAppointmentFlow.
     * The Remove button restores the cost label from it.
     */
    String originalServiceCost = "";
    /**
     * Target price of the last promo animation, empty when no promo is active. onResume writes it
     * back into the cost label after the summary methods have reset that label to the list price.
     */
    String discountedCost = "";

    /**
     * Appointment id returned by a successful booking. RealTimeBookAppt turns it into the string
     * stored in the booked-appointment record.
     */
    int appointmentId ;
    /**
     * Analytics properties shared by the two physio and doctor proceed handlers. Each click puts
     * service_booked into the map before sending the booking_initiated event.
     */
    HashMap<String,Object> propertyMap = new HashMap<>();

    /**
     * Makes a ListView that sits inside scrolling content tall enough to show every row at once.
     * Each row is measured with an unspecified height, the heights are summed, and one divider is
     * added per gap: three rows of 48 px with 2 px dividers give 144 + 2 × 2 = 148 px. This
     * variant needs an ArrayAdapter and is the one LabReschedule uses.
     */
    public void setListViewHeightBasedOnChildrenNew(ListView listView) {
        ArrayAdapter listAdapter = (ArrayAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        // The row returned by getView is passed back in as convertView on the next turn, so the
        // adapter may recycle one view for all the measurements instead of inflating one per row.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets explicit width and wrap-content params. Later turns measure
            // the view the adapter hands back.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Same measuring as setListViewHeightBasedOnChildrenNew, but the adapter must be a
     * SelectedDiagnosticItemAdapter, or the cast throws. OrderSummaryForLab calls it right after
     * installing that adapter.
     */
    public void setListViewHeightBasedOnChildrenNews(ListView listView) {
        SelectedDiagnosticItemAdapter listAdapter = (SelectedDiagnosticItemAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    /**
     * Same measuring again, for the SelectedSubServiceItemAdapter that OrderSummaryForNursing
     * installs just before calling it.
     */
    public void setListViewHeightBasedOnChildrenNursing(ListView listView) {
        SelectedSubServiceItemAdapter listAdapter = (SelectedSubServiceItemAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    @Override
    public void onAttach(Activity activity) {
        // The host must implement both FragmentCallback and FragmentBackPress. If a cast fails,
        // the exception is only logged and any callback field not yet assigned stays null, yet
        // onStart and the booking callbacks call through these fields.
        super.onAttach(activity);
        try {
            activityCallback = (FragmentCallback) activity;
            onBackPress = (FragmentBackPress) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports index 4 to the host through FragmentBackPress each time the fragment starts,
        // including when it becomes visible again after another screen.
        onBackPress.setCurrentFragment(4);
    }

    @Override
    public void onResume() {
        super.onResume();
        //to reset the data from the holder to fill the summary details
        setUserData();
        // Redraws the per-service summary on each resume, so values changed in the holder while
        // the fragment was away appear. In reschedule mode rescheduleAppointmentFlow has already
        // drawn the summary from the holder's stored cost, so these calls are skipped.
        if (serviceId == 71) {
            if (!RESCHEDULE_FLAG) OrderSummaryForLab();

        } else if (serviceId == 66) {
            if (!RESCHEDULE_FLAG) OrderSummaryForEquip();
        } else if (serviceId == 1) {
            if (!RESCHEDULE_FLAG) OrderSummaryForNursing();
        }

        // The summary methods above set the cost label back to the list price, so an applied promo
        // price is written again here. Example: list price 1200 and promo result 900 give a label
        // of "INR 900/-" after the resume.
        if (discountedCost != null && discountedCost.length() > 0) {
            tv_service_cost.setText("INR " + discountedCost + "/-");
        }
    }

    /**
     * Copied from the holder in onCreateView. When true, the screen runs the reschedule flow and
     * onResume skips the summary methods.
     */
    boolean RESCHEDULE_FLAG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The reschedule flag and service id are read from the holder before
        // initView, and initView must run before any branch sets text on its views. ADJUST_PAN
        // makes the keyboard for the promo field pan the window rather than resize it.
        diagList = new ArrayList<SelectedDiagnostic>();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        parentActivity = (CreateAppointmentActivity) getActivity();
        RESCHEDULE_FLAG = parentActivity.appointmentHolder.getRescheduleFlag();
        serviceId = parentActivity.appointmentHolder.getService_id();
        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);
        initView(view);
        // Equipment orders get their own button text. The physio and doctor branch later sets Book
        // Appointment and reschedule sets Reschedule Appointment, while labs and nursing keep the
        // text the layout defines.
        if (serviceId == 66) btn_proceed.setText("Order Equipment");
        ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Confirm Booking");
        // Reschedule mode reuses the holder's stored datetime and appointment id and hides the
        // promo controls; the reschedule request carries no price or promo.
        if (RESCHEDULE_FLAG) {
            datetime = parentActivity.appointmentHolder.getDatetime();
            appointentId = parentActivity.appointmentHolder.getAppointmentId();
            serviceId = parentActivity.appointmentHolder.getService_id();
            edt_promo.setVisibility(View.GONE);
            btn_promo_apply.setVisibility(View.GONE);
            rescheduleAppointmentFlow();
        } else {
            setUpPromoButton();
            serviceId = parentActivity.appointmentHolder.getService_id();
            datetime = parentActivity.appointmentHolder.getDatetime();
            // Tags the screen for session analytics with the name Utils.getServiceName gives for
            // the service id.
            UXCam.tagScreenName(Utils.getServiceName(serviceId));
            // In booking mode, ids outside 1, 2, 3, 66 and 71 leave btn_proceed without a click
            // handler. The lab, nursing and equipment summaries are drawn later, in onResume.
            if (serviceId == 2 || serviceId == 3) {
                setDataForPhysioAndDoctor();
            } else if (serviceId == 71) {
                setDataForDiagnostics();
            } else if (serviceId == 66) {
                setDataForEquipment();
            } else if (serviceId == 1) {
                setDataForNursing();
            }
        }
        // The edit-address and edit-time handlers are attached in both modes.
        editAddress();
        editAppointment();
        parentActivity.getTablayout().setVisibility(View.GONE);
        parentActivity.getSearchLayout().setVisibility(View.GONE);

        return view;
    }

    private void initView(View view) {
        equipment_details = (ViewGroup) view.findViewById(R.id.equipment_ll);
        equipment_name_tv = (TextView) view.findViewById(R.id.equipment_name_tv);
        test_name_tv = (TextView) view.findViewById(R.id.test_name_tv);
        tv_service_name = (TextView) view.findViewById(R.id.tv_service_name);
        tv_service_cost = (TextView) view.findViewById(R.id.tv_service_cost);
        tv_service_date = (TextView) view.findViewById(R.id.tv_service_date);
        tv_service_address = (TextView) view.findViewById(R.id.tv_service_address);
        tv_service_deposit = (TextView) view.findViewById(R.id.tv_service_deposit);
        tv_service_deposit_msg = (TextView) view.findViewById(R.id.tv_service_deposit_msg);
        tv_patient_name = (TextView) view.findViewById(R.id.tv_patient_name);
        tv_patient_phone = (TextView) view.findViewById(R.id.tv_patient_phone);
        btn_promo_apply = (AppCompatButton) view.findViewById(R.id.promo_apply_button);
        btn_proceed = (AppCompatButton) view.findViewById(R.id.proceed);
        edt_promo = (TextInputEditText) view.findViewById(R.id.promoText);
        tv_service_cost_sym = (TextView) view.findViewById(R.id.tv_service_cost_sym);
        lineview = (View) view.findViewById(R.id.line);
        itemlist = (ListView) view.findViewById(R.id.itemList);
        edit_address = (ImageView) view.findViewById(R.id.iv_address_edit);
        edit_appointment = (ViewGroup) view.findViewById(R.id.card_appointment_time);
        need_assistance_btn = (ViewGroup) view.findViewById(R.id.need_assistance_rl);
        serviceInfo = (CardView) view.findViewById(R.id.layout_card_appointment_detail);

        // Need assistance builds a fresh property map with the service name and the fixed position
        // confirm_booking and hands it to the activity's dialog. It does not touch the shared
        // propertyMap field.
        need_assistance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap <String, Object> propertyMap  = new HashMap<>() ;
                propertyMap.put("service_name" , Utils.getServiceName(serviceId));
                propertyMap.put("position" , "confirm_booking");
                parentActivity.showNeedAssistanceDialog(propertyMap);
            }
        });
    }

    /**
     * The apply button is a two-state toggle keyed on its own text. "Apply" validates the code,
     * and on success the promo callbacks switch the text to "Remove"; "Remove" undoes the
     * discount.
     */
    private void setUpPromoButton() {
        btn_promo_apply.setVisibility(View.VISIBLE);
        edt_promo.setVisibility(View.VISIBLE);
        edt_promo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_promo_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getActivity());
                //promo codes are only applied for a logged-in patient
                if (btn_promo_apply.getText().toString().equalsIgnoreCase("Apply")) {

                    if (Utils.isPatientLoggedIn()) {
                        // An empty code only sets an error on the field. No request is sent and no
                        // progress dialog is started.
                        if (edt_promo.getText().toString().isEmpty()) {
                            edt_promo.setError("Please enter a valid promo code");
                        } else {
                            // The dialog is shown before the request is queued, and
                            // applyPromoCode's response and error callbacks dismiss it.
                            pg = new ProgressDialog(getActivity(), 0);
                            pg.setTitle("Alnenix");
                            pg.setMessage("Validating Promo Code");
                            pg.show();
                            applyPromoCode(edt_promo.getText().toString());
                        }
                    }

                } else if (btn_promo_apply.getText().toString().equalsIgnoreCase("Remove")) {
                       // Remove clears promo and discountedCost, so neither the next booking
                       // request nor onResume applies the discount. It also unlocks the field and
                       // puts the list price from originalServiceCost back into the label.
                       edt_promo.setEnabled(true);
                       edt_promo.setText("");
                       btn_promo_apply.setText("Apply");
                       promo = null;
                       discountedCost = "";
                       if (serviceId == 71)
                           tv_service_cost.setText("INR " + originalServiceCost + "/-");
                       else
                        tv_service_cost.setText("INR " + originalServiceCost + "/-");
                }

            }
        });
    }

    /**
     * Physio and doctor booking. The price comes from the local table by city and service id, and
     * the summary is filled directly. One of two proceed handlers is attached, depending on
     * whether a patient is logged in when the screen is built. Any exception while filling is
     * logged and leaves the rest of the screen unfilled.
     */
    private void setDataForPhysioAndDoctor() {

        try{
        String city = parentActivity.appointmentHolder.getAddressHolder().getCity();
        String rupees = getActivity().getResources().getString(R.string.indian_rupees);
        datetime = parentActivity.appointmentHolder.getDatetime();
        String orderType = parentActivity.appointmentHolder.getServiceName();
        String duration = parentActivity.appointmentHolder.getDuration();
        String format_datetime = parentActivity.appointmentHolder.getFormatDatetime();
        // The price lookup is called with the name Bangalore when the holder's city is Bengaluru,
        // in any letter case.
        if (city.equalsIgnoreCase("Bengaluru")) city = "Bangalore";
        String cost = App.getDb().getServiceCost(city, serviceId);
        Log.v(TAG, "cost : " + cost);
        final String mainAddress = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
        final String addressId = parentActivity.appointmentHolder.getAddressHolder().getAddressid() + "";
        // Both a null result and the literal text "null" become NA, so the label reads "INR NA/-".
        // The later digit parsing then finds no number and keeps the earlier cost.
        if (cost == null) {
            cost = "NA";
        } else if (cost.equalsIgnoreCase("null")) {
            cost = "NA";
        }
        this.cost = cost;
        originalServiceCost = cost ;
        tv_service_name.setText(orderType);
        tv_service_date.setText(format_datetime);
        btn_proceed.setText("Book Appointment");
        tv_service_cost.setText("INR " + cost + "/-");
        tv_service_address.setText(mainAddress);
        // The landing-page JSON supplies the name and number first, and a logged-in user's details
        // below replace them. A malformed string is only printed.
        if (App.getLandingPageData() != null) {
            try {
                JSONObject obj = new JSONObject(App.getLandingPageData());
                tv_patient_name.setText(obj.optString("name"));
                tv_patient_phone.setText(obj.optString("number"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Utils.isPatientLoggedIn()) {
            tv_patient_name.setText(App.getCurrentUser().getName());
            tv_patient_name.setEnabled(false);
            tv_patient_phone.setText(App.getCurrentUser().getPhone());
            tv_patient_phone.setEnabled(false);
            // Logged-in handler. It disables the button against repeat taps until a failure
            // callback re-enables it, then books with the stored user.
            btn_proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    propertyMap.put("service_booked" , Utils.getServiceName(serviceId));
                    Utils.pushCleverTapEvent( propertyMap , "booking_initiated" , getContext());

                    btn_proceed.setEnabled(false);
                    if (App.getCurrentUser() != null) {
                        Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_confirm_booking")
                                .withAttribute1(App.getCurrentUser().getPatientid())
                                .withAttribute2(Utils.getDeviceId(getActivity()))
                                .withAttribute3(App.getCurrentUser().getGender())
                                .withAttribute4(App.getCurrentUser().getAge())
                                .withAttribute5(App.getCurrentUser().getAreaName()));
                        dialog = new ProgressDialog(getContext());
                        dialog.setMessage("preparing appointment...");
                        dialog.setCancelable(false);
                        dialog.setIndeterminate(true);
                        dialog.show();
                        // The whole label is passed, for example "INR 1200/-". setServiceCost's
                        // scanner skips "INR " and stores 1200.
                        setServiceCost((tv_service_cost.getText().toString()));
                        int addressId_int = Integer.parseInt(addressId);
                        // An address id of 0 means the holder's address has no server id yet.
                        // saveAddress then creates the address and books with the id it returns;
                        // any other id books directly.
                        if (addressId_int == 0) {
                            saveAddress();
                        } else {
                            BookAppointment(addressId, serviceId, datetime);
                        }
                    } else {
                        Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_failed")
                                .withAttribute2(Utils.getDeviceId(getActivity())));
                        Utils.showSnackBarwithOk("Please Login Again", btn_proceed);
                    }
                }
            });
        } else { //IF LOGIN NOT DONE
            // Guest handler. A patient holder must exist, because signUpUser registers the account
            // from it before the address is saved and the appointment booked.
            btn_proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    propertyMap.put("service_booked" , Utils.getServiceName(serviceId));
                    Utils.pushCleverTapEvent( propertyMap , "booking_initiated" , getContext());

                    btn_proceed.setEnabled(false);
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_confirm_booking")
                            .withAttribute2(Utils.getDeviceId(getActivity())));
                    if (parentActivity.appointmentHolder.getPatientHolder() != null) {
                        dialog = new ProgressDialog(getContext());
                        dialog.setMessage("preparing appointment...");
                        dialog.setCancelable(false);
                        dialog.setIndeterminate(true);
                        dialog.show();
                        // Takes the number out of the label: "INR 1200/-" splits into "INR" and
                        // "1200/-", and dropping the last two characters leaves "1200".
                        String[] temp = tv_service_cost.getText().toString().split(" ");
                        String temcost = temp[1];
                        String cost = temcost.substring(0, temcost.length() - 2);
                        setServiceCost((cost));
                        signUpUser();
                    } else {
                        HashMap<String,Object> propertyMap = new HashMap<>();
                        propertyMap.put( "Book_Appointment_Api_failed"
                                , Utils.getServiceName(serviceId));
                        Utils.pushCleverTapEvent(propertyMap , "booking_initiated" , getContext());

                        Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_failed")
                                .withAttribute2(Utils.getDeviceId(getActivity())));
                        Utils.showSnackBarwithOk("Please try again", btn_proceed);
                    }

                }
            });
        }
    }catch (Exception e){
        Log.e(TAG,e.getMessage());
    }
    }

    /**
     * Reads the price for promo requests back from the cost label, so it reflects whatever the
     * label shows. "INR 1200/-" gives "1200/-", then "1200", then the first digit run, 1200. Any
     * failure, such as a label without a space or without digits, returns an empty string, and
     * both promo methods check for that before sending.
     */
    private String getServiceCostForCouponProcess() {

        String s = "";
        try {
            String temcost = tv_service_cost.getText().toString().split(" ")[1];
            String cost = temcost.substring(0, temcost.length() - 2);
            String discount_price;
            if (serviceId == 71) {
                discount_price = cost;
            } else { // for physio and doc and equip
                discount_price = cost;
            }
            Scanner in = new Scanner(discount_price).useDelimiter("[^0-9]+");
            int new_discount_price = in.nextInt();
            s = ("" + new_discount_price);
        } catch (Exception e) {

        }

        return s;
    }

    /**
     * Stores the first digit run of its argument as cost and copies it into the holder, so "1500"
     * stays 1500 and "INR 900/-" becomes 900. With no digits, the previous cost is restored and
     * written to the holder again, so the holder is updated in both cases.
     */
    private void setServiceCost(String discount_price) {

        String tempCost = cost;
        try {
            Scanner in = new Scanner(discount_price).useDelimiter("[^0-9]+");
            int new_discount_price = in.nextInt();
            this.cost = ("" + new_discount_price);
            parentActivity.appointmentHolder.setCost(this.cost);
        } catch (Exception e) {
            Log.d("apicall", " in catch inside");
            this.cost = tempCost;
            parentActivity.appointmentHolder.setCost(this.cost);
        }
        Log.d("apicall", this.cost + " cost at last inside");

    }

    /**
     * Lab booking. It copies codes, names, price and the selected tests from the diagnostic search
     * holder and sets cost and originalServiceCost to that price. The list and label are drawn by
     * OrderSummaryForLab in onResume. The proceed handler books with the current user, going
     * through saveAddress when the address id is 0.
     */
    private void setDataForDiagnostics() {
        final String addressId = parentActivity.appointmentHolder.getAddressHolder().getAddressid() + "";
        datetime = parentActivity.appointmentHolder.getDatetime();
        diagcode = parentActivity.appointmentHolder.getDiagnosticHolderSearch().getCode();
        diagname = parentActivity.appointmentHolder.getDiagnosticHolderSearch().getName();
        diagprice = parentActivity.appointmentHolder.getDiagnosticHolderSearch().getPrice();
        diagList = parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList();

        String format_datetime = parentActivity.appointmentHolder.getFormatDatetime();
        diagprice.replaceAll("\\.0*$", "");

        String rupees = getActivity().getResources().getString(R.string.indian_rupees);
        String mainAddress = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
        cost = diagprice;
        originalServiceCost = cost ;
        sb = new StringBuffer();

        for (SelectedDiagnostic s : diagList) {
            sb.append(s.getLabtest());
            sb.append("\n");
        }
        SelectedDiagnosticItemAdapter adapter=new SelectedDiagnosticItemAdapter(getContext(),diagList);


        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EIssue", "here 4");
                btn_proceed.setEnabled(false);
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Placing your order..");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();
                String pid = App.getCurrentUser().getPatientid();
                // The regex strips a trailing dot followed only by zeros, so "1500.00" becomes
                // "1500", while "1500.50" is left for the scanner, which keeps 1500. The price
                // comes from the holder here, not from the label.
                setServiceCost((diagprice.replaceAll("\\.0*$", "")));
                int addressId_int = Integer.parseInt(addressId);
                if(addressId_int == 0 ){
                    saveAddress();
                } else {
                    BookAppointment(addressId, serviceId, datetime);
                }
            }
        });
    }

    /**
     * Nursing booking mirrors the lab branch with the nursing holder. Codes, names, price and the
     * selected sub-services are copied, and the proceed handler prices from the holder before
     * booking through saveAddress or BookAppointment.
     */
    private void setDataForNursing() {
        final String addressId = parentActivity.appointmentHolder.getAddressHolder().getAddressid() + "";
        datetime = parentActivity.appointmentHolder.getDatetime();
        diagcode = parentActivity.appointmentHolder.getNursingHolder().getCode();
        diagname = parentActivity.appointmentHolder.getNursingHolder().getName();
        diagprice = parentActivity.appointmentHolder.getNursingHolder().getPrice();
        subServiceList = parentActivity.appointmentHolder.getNursingHolder().getSelSubserviceList();

        String format_datetime = parentActivity.appointmentHolder.getFormatDatetime();
        diagprice.replaceAll("\\.0*$", "");

        String rupees = getActivity().getResources().getString(R.string.indian_rupees);
        String mainAddress = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
        cost = diagprice;
        originalServiceCost = cost ;
        sb = new StringBuffer();

        for (SelectedNursingSubService s : subServiceList) {
            sb.append(s.getSubserviceName());
            sb.append("\n");
        }
        SelectedSubServiceItemAdapter adapter=new SelectedSubServiceItemAdapter(getContext(),subServiceList);


        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EIssue", "here 4");
                btn_proceed.setEnabled(false);
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Placing your order..");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();
                String pid = App.getCurrentUser().getPatientid();
                setServiceCost((diagprice.replaceAll("\\.0*$", "")));
                int addressId_int = Integer.parseInt(addressId);
                if(addressId_int == 0 ){
                    saveAddress();
                } else {
                    BookAppointment(addressId, serviceId, datetime);
                }
            }
        });
    }
    /**
     * Equipment order. datetime becomes the rental start date, and the price is days × daily rent.
     * The first digit run of the duration gives the days, so "7 Days" gives 7. A rent of "150.0"
     * loses its ".0" and parses to 150, giving 1050 for cost and originalServiceCost.
     */
    private void setDataForEquipment() {

        datetime = parentActivity.appointmentHolder.getEquipmentEventHolder().getStartDate();
        enddate = parentActivity.appointmentHolder.getEquipmentEventHolder().getEndDate();
        equip_duration = parentActivity.appointmentHolder.getEquipmentEventHolder().getDuration();
        equipcode = parentActivity.appointmentHolder.getEquipmentHolder().getCode();
        equipname = parentActivity.appointmentHolder.getEquipmentHolder().getName();
        eqrent_day = parentActivity.appointmentHolder.getEquipmentHolder().getRentDay();
        eqrent_month = parentActivity.appointmentHolder.getEquipmentHolder().getRentMonth();
        eqdeposit = parentActivity.appointmentHolder.getEquipmentHolder().getDeposit();
        equipment_date_format = parentActivity.appointmentHolder.getEquipmentEventHolder().getEquipmentDateFormat( datetime );

        String mainAddress = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();

        Scanner in = new Scanner(equip_duration).useDelimiter("[^0-9]+");
        int no_of_days = in.nextInt();

        String rent = eqrent_day.replaceAll("\\.0*$", "");
        Integer rent_per_day = Integer.parseInt(rent);
        Integer final_order_cost = rent_per_day * no_of_days;
        cost = String.valueOf(final_order_cost);
        originalServiceCost = cost ;

        // Unlike the other branches, this progress dialog can be cancelled. The label price is
        // parsed and stored, then the order goes to EquipmentRental with the logged-in user's id
        // and appKey.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("EIssue", "here 6");
                btn_proceed.setEnabled(false);
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Placing your order..");
                dialog.setCancelable(true);
                dialog.setIndeterminate(true);
                dialog.show();
                String pid = App.getCurrentUser().getPatientid();
                String[] temp = tv_service_cost.getText().toString().split(" ");
                String temcost = temp[1];
                String cost = temcost.substring(0, temcost.length() - 2);
                setServiceCost((cost));
                EquipmentRental(pid, App.getCurrentUser().getAppkey());

            }
        });
    }

    /*********RESCHEDULE CASE HERE**************/

    private void rescheduleAppointmentFlow() {

        // Labs and nursing (71 and 1) show their items through LabReschedule. Other services show
        // the holder's stored cost as given, without the INR prefix, and a name from
        // setDurationAndOrderType. A failure is logged, and the proceed handler below is still
        // attached.
        try {
            ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Reschedule Appointment");
            btn_proceed.setText( "Reschedule Appointment" );
            if (serviceId == 71 || serviceId == 1) {
                LabReschedule();
            } else {
               cost = parentActivity.appointmentHolder.getCost();
               tv_service_cost.setText(cost);
               originalServiceCost = cost ;
               setDurationAndOrderType();
            }

            String service_address = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
            String format_datetime = parentActivity.appointmentHolder.getFormatDatetime();

            tv_service_date.setText("" + format_datetime);
            tv_service_address.setText("" + service_address);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d( TAG,  e.getMessage());
        }

        // Proceed asks for confirmation first: Reschedule sends the request and Cancel re-enables
        // the button. The dialog cannot be cancelled, so one of the two buttons must be chosen.
        btn_proceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_proceed.setEnabled(false);
                Log.d("EIssue", "here 10 ");
                String format_datetime = parentActivity.appointmentHolder.getFormatDatetime();

                AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
                db.setCancelable(false);
                db.setTitle("Reschedule Appointment?");
                db.setMessage(
                        "Reschedule this Appointment on: " + "\n" +
                                format_datetime);
                db.setPositiveButton("Reschedule", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceedButtonListenerForRESCH();
                    }
                });
                db.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btn_proceed.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                db.show();
            }
        });
    }

    /**
     * Picks a display name from the service id, and an id not listed leaves the current text. The
     * catch writes a generic Order Type label.
     */
    private void setDurationAndOrderType() {
       try{
        if (serviceId == 7) {
            tv_service_name.setText("12 Hour Nursing");
        } else if (serviceId == 6) {
            tv_service_name.setText("Trained Attendant");
        } else if (serviceId == 3) {
            tv_service_name.setText("General Physician");
        } else if (serviceId == 2) {
            tv_service_name.setText("Physiotherapy");
        } else if (serviceId == 1) {
            tv_service_name.setText("1 Hour Nursing");
        } else if (serviceId == 8) {
            tv_service_name.setText("24 Hour Nursing");
        } else if (serviceId == 35) {
            tv_service_name.setText("12 Hour Nursing Attendants");
        } else if (serviceId == 36) {
            tv_service_name.setText("24 Hour Nursing Attendants");
        }
       }catch (Exception e){
         tv_service_name.setText("Order Type");
       }
    }

    /**
     * ********************************
     * API CALL FUNCTIONS
     *********************************
     */

    public void BookAppointment(String addressId, int serviceId, String datetime) {

        // The booking body carries patient id, appKey, service id, datetime and address id, with
        // description and splINS sent empty. The extra fields added below depend on the address
        // id, the promo and the service.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("serviceId", String.valueOf(serviceId));
        params.put("datetime", datetime);
        params.put("addressId", addressId);
        params.put("description", "");
        params.put("splINS", "");

        String city = parentActivity.appointmentHolder.getAddressHolder().getCity();

        // areaId is added only for address id "0", taken from the local city table. A lookup
        // failure is swallowed and the field is left out.
        if (addressId.equalsIgnoreCase("0")) {
            try {
                params.put("areaId", App.getDb().getCityId(city, false) + "");
            } catch (Exception e) {

            }
        }

        if (promo != null) {
            params.put("promo", promo);
        }

        // Lab codes go as a JSON array encoded into a string, so codes L1 and L2 become the text
        // ["L1","L2"] inside the outer object.
        if (serviceId == 71) {

            ArrayList<String> finalCode = new ArrayList<>();

            for (SelectedDiagnostic s : diagList) {
                finalCode.add(s.getLabcode());
            }
            JSONArray json = new JSONArray(finalCode);
            json.toString();
            params.put("subservices", json.toString());


        }
        // Nursing sends every selected sub-service code, the last entry included, in the same
        // string-encoded array form.
        if (serviceId == 1) {

            ArrayList<String> finalCode = new ArrayList<>();

            for (SelectedNursingSubService s : subServiceList) {
                finalCode.add(s.getSubserviceCode());
            }
            JSONArray json = new JSONArray(finalCode);
            json.toString();
            params.put("subservices", json.toString());


        }

        // Only this logged copy drops appKey. The request is built from a fresh JSONObject of
        // params and still carries it.
        JSONObject obj = new JSONObject(params);
        obj.remove("appKey");
        Log.d("parameter", obj.toString());
        String api_name = "appointments/book?version=4";
        String URL = "https://api.carebooking.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    Log.v(TAG, "result : " + result.toString());
                    // Success is signalled by an appointment_id key rather than by a status code.
                    if (result.has("appointment_id")) {
                        if (dialog != null) dialog.dismiss();
                        appointmentId = result.getInt("appointment_id");

                        // The time passed on to the confirmation comes from the server's data
                        // object, not from the datetime that was sent.
                        String dateTime = result.getJSONObject("data").getString("appointmentTime");

                        // the first assigned professional supplies the name shown on the booking
                        JSONArray assignObjectArray = result.getJSONArray("assignprofessional");

                        // An empty assignment list, or a first entry without prof_id, books under
                        // the unassigned text. prof_name is read only when prof_id is present.
                        if ( assignObjectArray.length() > 0 ) {
                            JSONObject assignObject = (JSONObject) assignObjectArray.get(0);
                            if (assignObject.has("prof_id") ) {
                                String proffName = assignObject.getString("prof_name");
                                RealTimeBookAppt(proffName, dateTime);
                            } else {
                                RealTimeBookAppt(getString(R.string.appointment_details_unassigned), dateTime);
                            }
                        }else {
                            RealTimeBookAppt(getString(R.string.appointment_details_unassigned), dateTime);
                        }

                    } else {
                        // Without an appointment_id, the server's status and message are read.
                        // Status 500 and every other status both show the message and re-enable
                        // the button.
                        if (dialog != null) dialog.dismiss();
                        String status = result.getString("status");
                        String message = result.getString("message");
                        if (status.equalsIgnoreCase("500")) {
                            Utils.showSnackBar(message, tv_patient_name);
                            btn_proceed.setEnabled(true);
                            return;
                        }
                        Utils.showSnackBar(message, tv_patient_name);
                        btn_proceed.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Any missing key, such as data.appointmentTime or status, lands here and is
                    // reported as a network issue.
                    if (dialog != null) dialog.dismiss();
                    btn_proceed.setEnabled(true);
                    Toast.makeText(getActivity(), "Seems like a network issue. Please try in a moment", Toast.LENGTH_LONG).show();
                    btn_proceed.setEnabled(true);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure events are named from Utils.getServiceName for the service followed by
                // _booking_failed. The user attributes are added only when someone is logged in.
                if (dialog != null) dialog.dismiss();
                btn_proceed.setEnabled(true);
                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent(Utils.getServiceName(serviceId) + "_booking_failed")
                            .withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge())
                            .withAttribute5(App.getCurrentUser().getAreaName()));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent(Utils.getServiceName(serviceId) + "_booking_failed")
                            .withAttribute2(Utils.getDeviceId(getActivity())));
                }
                Toast.makeText(getActivity(), "Seems like a network issue. Please try in a moment", Toast.LENGTH_LONG).show();
            }
        });
        // The timeout is 30 s with no retry, so an unanswered booking reaches the error listener
        // after about 30 s, and the POST is sent only once.
        api.setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
    }

    /**
     * Runs after a successful booking. The price is read again from the label, so a promo price
     * shown there is what gets recorded. The record is stored on the activity's holder before
     * fragmentReplace is called, and Utils.setAppointmentCount follows.
     */
    public void RealTimeBookAppt(String proffname, String dateTime) {
        String apptId = String.valueOf(appointmentId);
        String mainAddress = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
        final String s = parentActivity.appointmentHolder.getAddressHolder().getAddressid() + "";
        // Same label parsing as elsewhere: "INR 900/-" becomes "900" before the scanner below.
        String temcost = tv_service_cost.getText().toString().split(" ")[1];
        String cost = temcost.substring(0, temcost.length() - 2);
        String discount_price;
        if (serviceId == 71) {
            discount_price = cost;
            Log.d("lab", discount_price + "  diag price");
        } else {
            discount_price = cost;
            Log.d("lab", discount_price + "  other price");
        }
        // A Scanner with a non-digit delimiter reads only the first run of digits, so "1200.50"
        // gives 1200. A label with no digits, such as "INR NA/-", keeps the cost already held.
        try {
            Scanner in = new Scanner(discount_price).useDelimiter("[^0-9]+");
            int new_discount_price = in.nextInt();
            this.cost = ("" + new_discount_price);
        } catch (Exception e) {
            Log.d(TAG, "no digits in cost label");
        }
        ArrayList<String> finalCode = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        if (serviceId == 71) {
            // Joins every entry, separated by newlines, so tests A, B, C give "A\nB\nC".
            // An empty list skips the loop.
            for (int i = 0; i < diagList.size(); i++) {
                sb.append(diagList.get(i).getLabtest());
                if (i < diagList.size() - 1) sb.append("\n");
            }
        }
        if (serviceId == 1) {
            // The last entry is the visit charge that NursingFragmentSearch appends, so it is left out.
            for (int i = 0; i < subServiceList.size() - 1; i++) {
                // With entries A, B and the visit charge, i runs from 0 to 1 and gives "A\nB". A
                // list of one entry, or an empty one, yields an empty string.
                sb.append(subServiceList.get(i).getSubserviceName());
                if (i < subServiceList.size() - 2) sb.append("\n");
            }
        }
        String appointmentId = String.valueOf(apptId);
        BookedAppointmentHolder bookedAppointmentHolder;
        // Labs and nursing record the joined item names, and other services store the fixed text
        // ORDER DETAILS.
        if (serviceId == 71 || serviceId == 1) {
            bookedAppointmentHolder = new BookedAppointmentHolder(serviceId, proffname, dateTime, appointmentId,
                    this.cost, mainAddress, sb.toString(), 1, "", "");
        } else {
            bookedAppointmentHolder = new BookedAppointmentHolder(serviceId, proffname, dateTime, appointmentId,
                    this.cost, mainAddress, "ORDER DETAILS", 1, "", "");
        }
        parentActivity.appointmentHolder.setBookedAppointmentHolder(bookedAppointmentHolder);
        activityCallback.fragmentReplace();
        Utils.setAppointmentCount();
    }

    /**
     * Places an equipment order with the start date in the holder's equipment date format, the
     * number of days, the area id from the local city table, the display address as text, and
     * promo when set. Only the equipment proceed handler calls it.
     */
    public void EquipmentRental(String patientId, String appKey) {

        final String mainAddress = parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress();
        equipcode = parentActivity.appointmentHolder.getEquipmentHolder().getCode();
        final String equipmentDateformat = parentActivity.appointmentHolder.getEquipmentEventHolder().getEquipmentDateFormat( datetime );
        final int no_of_days = parentActivity.appointmentHolder.getEquipmentEventHolder().getEquipmentDurationInNumbers();
        String duration = parentActivity.appointmentHolder.getEquipmentEventHolder().getDuration();
        String city = parentActivity.appointmentHolder.getAddressHolder().getCity();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("patientId", patientId);
        params.put("appKey", appKey);
        params.put("startDate", equipmentDateformat);
        params.put("service", "Equipments");
        params.put("equipId", equipcode);
        params.put("days", no_of_days + "");
        params.put("areaId", App.getDb().getCityId(city, false) + "");
        params.put("address", mainAddress);
        params.put("type", "service");
        if (promo != null) {
            params.put("promo", promo);
        }
        String api_name = "order/add?version=3";
        String URL = "https://api.carebooking.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // The dialog is dismissed before the body is read, so it is already closed for
                // every outcome below.
                if (dialog != null) dialog.dismiss();
                try {

                    // A ticketId key marks success, and the label price is parsed into cost. A
                    // non-zero ticket id builds the booked record and replaces the fragment; a
                    // zero id shows a message and re-enables proceed.
                    if (result.has("ticketId")) {
                        String temcost = tv_service_cost.getText().toString().split(" ")[1];
                        String cost = temcost.substring(0, temcost.length() - 2);
                        String discount_price = cost;
                        Scanner in = new Scanner(discount_price).useDelimiter("[^0-9]+");
                        int new_discount_price = in.nextInt();
                        OrderFragment.this.cost = ("" + new_discount_price);
                        int ticketId = result.getInt("ticketId");
                        if (ticketId != 0) {
                            BookedAppointmentHolder bookedholder = new BookedAppointmentHolder( ticketId , OrderFragment.this.cost, datetime,
                                                serviceId ) ;
                            parentActivity.appointmentHolder.setBookedAppointmentHolder(bookedholder);
                            activityCallback.fragmentReplace();
                        }else {
                            if (dialog != null) dialog.dismiss();
                            Utils.showSnackBar("Seems like a network issue. Please try in a moment.", tv_patient_name);
                            btn_proceed.setEnabled(true);
                        }
                    } else {
                        if (dialog != null) dialog.dismiss();
                        Toast.makeText(getActivity(), "Oops! Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
                        btn_proceed.setEnabled(true);
                    }
                } catch (Exception e) {
                    if (dialog != null) dialog.dismiss();
                    Utils.showSnackBar("Seems like a network issue. Please try in a moment.", tv_patient_name);
                    btn_proceed.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog != null) dialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", tv_patient_name);
                btn_proceed.setEnabled(true);
            }
        });

        App.getVolleyQueue().add(api);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sends the new slot for rescheduling. datetime must end in a five-character time: a value
     * ending in "14:30" gives hour "14" and minutes "30". The date is everything before those five
     * characters, separator included.
     */
    private void proceedButtonListenerForRESCH() {

        pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);

        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();

        String time;
        String hour;
        String min;
        Integer h;
        String final_time;

        //extract hour and minute from datetime
        if (datetime.length() > 5) {
            time = datetime.substring(datetime.length() - 5);
        } else {
            time = datetime;
        }
        hour = time.substring(0, 2);
        // The minutes are the last two characters of datetime itself, which are the time's last
        // two when the value ends in HH:mm.
        if (datetime.length() > 2)
            min = datetime.substring(datetime.length() - 2);
        else min = datetime;
        // Converts to a 12-hour clock: "14:30" becomes "2:30 PM", "12:05" becomes "12:05 PM" and
        // "00:15" becomes "12:15 AM".
        h = Integer.parseInt(hour);
        if (h > 12) {
            h = h - 12;
            final_time = h + ":" + min + " PM";
        } else if (h == 12) {
            final_time = h + ":" + min + " PM";
        } else if (h == 0) {
            final_time = "12:" + min + " AM";
        } else {
            final_time = h + ":" + min + " AM";
        }
        Integer full_length = (datetime.length());
        String final_date = datetime.substring(0, full_length - 5);

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("date", final_date);
        params.put("time", final_time);
        params.put("appointment_id", appointentId + "");
        params.put("duration", "70");


        String api_name = "appointments/reschedule?version=2";
        String URL = "https://api.carebooking.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    if (pDialog != null)
                        pDialog.dismiss();


                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");

                    // Success needs status 200 and this exact message, in any letter case; it
                    // returns home and finishes the activity. A key " Auto assignment not enabled"
                    // only shows the message. Status 500 shows it, re-enables proceed and steps
                    // back. Other responses only close the progress dialog.
                    if (status.equalsIgnoreCase("200") && message.equalsIgnoreCase("Appointment rescheduled successfully")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        Navigate.toHome(getContext() , new Bundle());
                        getActivity().finish();

                    } else if (jsonObject.has(" Auto assignment not enabled")) {
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("500")) {
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        btn_proceed.setEnabled(true);
                        getActivity().onBackPressed();
                    }

                } catch (Exception e) {
                    Utils.showSnackBar("Seems like a network issue. Please try in a moment.", tv_patient_name);
                    btn_proceed.setEnabled(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "resch Volley Error : " + volleyError);
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", tv_patient_name);
                btn_proceed.setEnabled(true);
                if (pDialog != null)
                    pDialog.dismiss();
            }
        });

        App.getVolleyQueue().add(api);
    }

    /**
     * Splits on "/", takes the second part as a month number for Utils.getMonth, and returns the
     * first part, a space and that month name. Any parsing failure returns the input unchanged.
     */
    private String parseEquipmentDate(String input) {

        String s;

        try {
            String[] date_array = input.split("/");
            String month_index = date_array[1];
            String month_name = Utils.getMonth(Integer.parseInt(month_index));
            s = date_array[0] + " " + month_name;
        } catch (Exception e) {
            s = input;
        }
        return s;
    }

    /**
     * Guest promo check by mobile number, priced from the label through
     * getServiceCostForCouponProcess. On status 200, the integer value becomes the animated new
     * price, promo is kept, and the field is locked with the button set to Remove. A non-integer
     * value falls into the catch and shows a network message.
     */
    public void applyPromoCodeNotLoggedIn(String promoCode, String phoneNo) {


        final String serviceCostForCoupon = getServiceCostForCouponProcess();
        if (serviceCostForCoupon.length() <= 0) {
            Toast.makeText(getActivity(), "Service price invalid. Please try later.", Toast.LENGTH_LONG).show();
        } else {

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("mobileNumber", phoneNo);
            params.put("promoCode", promoCode);
            params.put("amount", serviceCostForCoupon);

            String URL = "https://api.carebooking.example/patientapp/promo/validate";
            PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {

                    if (pg != null) pg.dismiss();

                    try {

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        if (status.equalsIgnoreCase("200")) {

                            String value = jsonObject.getString("value");
                            Integer value_int = Integer.parseInt(value);

                            Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                            startCountAnimation(value_int);
                            promo = promoCode ;
                            edt_promo.setEnabled(false);
                            btn_promo_apply.setText("Remove");

                        } else {
                            Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        if (pg != null) pg.dismiss();
                        Toast.makeText(getActivity(), "Seems like a network issue. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (pg != null) pg.dismiss();
                    Toast.makeText(getActivity(), "Seems like a network issue. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });

            App.getVolleyQueue().add(api);
        }

    }

    /**
     * Logged-in promo request with patient id, appKey, code, service id, the appointment flow name
     * and the label price read at call time. An unreadable price shows a toast and sends nothing.
     */
    public void applyPromoCode(String promoCode) {

        final String serviceCostForCoupon = getServiceCostForCouponProcess();
        if (serviceCostForCoupon.length() <= 0) {
            Toast.makeText(getActivity(), "Service price invalid. Please try later.", Toast.LENGTH_LONG).show();
        } else {

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
            params.put("promoCode", promoCode);
            params.put("flow", "appointment");
            params.put("serviceId" , String.valueOf(serviceId));
            params.put("amount", serviceCostForCoupon);

            String api_name = "promo/apply";
            String URL = "https://api.carebooking.example/patientapp/" + api_name;
            ApplyCodeAPi api = new ApplyCodeAPi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject result) {

                    if (pg != null) pg.dismiss();
                    try {
                        // Status 200 keeps the code in promo, animates the label to value, and
                        // locks the name view and promo field with the button switched to Remove.
                        // Whatever the status, the server message is then shown as the promo
                        // field's error text. Exceptions are ignored once the dialog is dismissed.
                        if(result.getInt("status") == 200) {
                            HashMap<String, Object> propertyMap = new HashMap<>();
                            propertyMap.put("button_name", "promo_applied");
                            promo = promoCode ;
                            startCountAnimation(result.getInt("value"));
                            tv_patient_name.setEnabled(false);
                            edt_promo.setEnabled(false);
                            btn_promo_apply.setText("Remove");

                        }
                        analyticsApplyPromo();
                        edt_promo.setError(result.getString("message"));
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (pg != null) pg.dismiss();
                    Toast.makeText(getActivity(), "Seems like a network issue. Please try in a moment.", Toast.LENGTH_SHORT).show();


                }
            });

            App.getVolleyQueue().add(api);
        }

    }
    private void analyticsApplyPromo() {
    }

    /**
     * Animates the cost label from the current label price to the promo price over 1000 ms, so
     * 1200 to 900 passes through values such as "INR 1050/-". discountedCost is set to the target
     * at once, so onResume shows the final price even mid-animation.
     */
    private void startCountAnimation(int value) {
        ValueAnimator animator = new ValueAnimator();
        String discountCost = getServiceCostForCouponProcess();
        if(discountCost.contains("."))
        {
            String[] costArray = discountCost.split("\\.");
            discountCost = costArray[0];
        }
        animator.setObjectValues(Integer.parseInt(discountCost), value);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String rupees = getActivity().getResources().getString(R.string.indian_rupees);
                if(serviceId == 71)
                {
                    tv_service_cost.setText("INR "+(animation.getAnimatedValue())+ "/-");
                }
                else
                {
                tv_service_cost.setText("INR "+ (int) animation.getAnimatedValue()+ "/-");
                }
            }
        });

        animator.start();
        discountedCost = String.valueOf(value);

    }

    /*********************************************
     * GENERATE THE ORDERSUMMARY to confirm booking
     *********************************************/

    private void OrderSummaryForEquip() {

        // Equipment summary. It shows the equipment card with its name, the formatted start date,
        // the deposit as given, and the price from getEquipdurationPrice.
        String datetime = parentActivity.appointmentHolder.getEquipmentEventHolder().getStartDate();
        serviceInfo.setVisibility( View.VISIBLE );
        equipment_details.setVisibility(View.VISIBLE);
        test_name_tv.setText("Equipments ");
        tv_service_name.setText("Total");
        equipment_name_tv.setText(parentActivity.appointmentHolder.getEquipmentHolder().getName());
        tv_service_date.setText(parentActivity.appointmentHolder.getEquipmentEventHolder().getEquipmentDateFormat( datetime ));
        tv_service_deposit.setText(parentActivity.appointmentHolder.getEquipmentHolder().getDeposit());
        tv_service_cost.setText("INR " + getEquipdurationPrice() + "/-");

    }

    /**
     * Multiplies days by the daily rent, e.g. 7 × "150" gives 1050. The rent must be an integer
     * string, optionally followed by a dot and zeros.
     */
    private int getEquipdurationPrice() {
        int no_of_days = parentActivity.appointmentHolder.getEquipmentEventHolder().getEquipmentDurationInNumbers();
        int rent_per_day = Integer.parseInt(parentActivity.appointmentHolder.getEquipmentHolder().getRentDay().replaceAll("\\.0*$", ""));
        int final_order_cost = no_of_days * rent_per_day;
        return final_order_cost;
    }

    /**
     * Logged-in users get their name and phone from App.getCurrentUser(). Guests get them from the
     * patient holder, with the address built from its parts. Any failure is only logged and leaves
     * the earlier text.
     */
    private void setUserData() {

        Log.d("OrderFragment", "setUserData: ");
        try {

            if (App.getCurrentUser() != null) {
                Log.d("OrderFragment", "setUserData: App.getUser()");
                tv_patient_name.setText(App.getCurrentUser().getName());
                tv_patient_phone.setText(App.getCurrentUser().getPhone());
                tv_service_address.setText(parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress());


            } else {
                Log.d("OrderFragment", "setUserData: appointmentHolder");
                tv_patient_name.setText(parentActivity.appointmentHolder.getPatientHolder().getName());
                tv_patient_phone.setText(parentActivity.appointmentHolder.getPatientHolder().getPhone());
                // Guests see the address built from its parts: the address, a newline, then
                // locality and city joined by a comma.
                tv_service_address.setText(parentActivity.appointmentHolder.getAddressHolder().getAddress() + "\n" + parentActivity.appointmentHolder.getAddressHolder().getLocality() + ","
                        + parentActivity.appointmentHolder.getAddressHolder().getCity());
            }
        } catch (Exception e) {
            Log.e("OrderFragment", "setUserData: " + e.getMessage());
        }
    }

    /**
     * Lab summary. It shows the selected tests with SelectedDiagnosticItemAdapter, resizes the
     * list to fit, and shows the holder's price rather than cost; onResume puts a promo price back
     * afterwards.
     */
    private void OrderSummaryForLab() {
        itemlist.setVisibility(View.VISIBLE);
        serviceInfo.setVisibility( View.VISIBLE );
        test_name_tv.setText("Lab Tests");
        diagList = parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList();
        tv_service_name.setText( "Total" );
        tv_service_date.setText(parentActivity.appointmentHolder.getFormatDatetime());
        tv_service_cost.setText("INR " + parentActivity.appointmentHolder.getDiagnosticHolderSearch().getPrice()+ "/-");
        SelectedDiagnosticItemAdapter adapter=new SelectedDiagnosticItemAdapter(getContext(),diagList);
        itemlist.setAdapter(adapter);
        setListViewHeightBasedOnChildrenNews(itemlist);
    }

    /**
     * Reschedule summary for labs and nursing. The item names go into a plain String array shown
     * with the platform's simple_list_item_1 layout, which is why the ArrayAdapter height method
     * is used. Nursing lists every sub-service, the last entry included, and the total comes from
     * the holder's stored cost.
     */
    private void LabReschedule(){
        itemlist.setVisibility(View.VISIBLE);
        serviceInfo.setVisibility( View.VISIBLE );
        test_name_tv.setText("Lab Tests");
        String[] SubserviceArray;

        if (serviceId == 71) {
            SubserviceArray = new String[parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList().size()];

            Log.d(TAG ,"" + parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList().size() );
            for (int i = 0; i < parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList().size(); i++) {
                Log.d(TAG , parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList().get(i).getLabtest() );
                SubserviceArray[i] = parentActivity.appointmentHolder.getDiagnosticHolderSearch().getSelDiagList().get(i).getLabtest();
            }
            }else {
               SubserviceArray = new String[parentActivity.appointmentHolder.getNursingHolder().getSelSubserviceList().size()];
                for (int i = 0; i < parentActivity.appointmentHolder.getNursingHolder().getSelSubserviceList().size(); i++) {
                    SubserviceArray[i] = parentActivity.appointmentHolder.getNursingHolder().getSelSubserviceList().get(i).getSubserviceName();
            }
            }
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, SubserviceArray);
           itemlist.setAdapter(adapter);
           setListViewHeightBasedOnChildrenNew(itemlist);
        lineview.setVisibility(View.VISIBLE);
        tv_service_name.setText("Total" );
        tv_service_date.setText(parentActivity.appointmentHolder.getFormatDatetime());
        tv_service_cost.setText("INR " + parentActivity.appointmentHolder.getCost()+ "/-");
    }

    /**
     * Nursing summary, with the same layout as the lab summary, the service name from the holder,
     * and the nursing holder's price.
     */
    private void OrderSummaryForNursing() {
        itemlist.setVisibility(View.VISIBLE);
        serviceInfo.setVisibility( View.VISIBLE );
        test_name_tv.setText("Nursing Services");
        subServiceList = parentActivity.appointmentHolder.getNursingHolder().getSelSubserviceList();
        tv_service_name.setText(parentActivity.appointmentHolder.getServiceName() );
        tv_service_date.setText(parentActivity.appointmentHolder.getFormatDatetime());
        tv_service_cost.setText("INR " + parentActivity.appointmentHolder.getNursingHolder().getPrice()+ "/-");
        SelectedSubServiceItemAdapter adapter=new SelectedSubServiceItemAdapter(getContext(),subServiceList);
        itemlist.setAdapter(adapter);
        setListViewHeightBasedOnChildrenNursing(itemlist);
    }

    /**
     * Sets the holder's edit-address flag and then calls the activity's fragmentCall; the flag is
     * the only state changed here.
     */
    private void editAddress() {

        edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.appointmentHolder.setEditAddressFlag(true);
                parentActivity.fragmentCall();
            }
        });

    }

    /**
     * Clears the chosen schedule in the holder, as the comment inside describes, and then calls
     * the activity's fragmentReplace.
     */
    private void editAppointment() {

        edit_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // service type 3 keeps its schedule in the equipment holders, the others in datetime
                if (parentActivity.appointmentHolder.getService_type() == 3) {
                    parentActivity.appointmentHolder.setEquipmentHolder(null);
                    parentActivity.appointmentHolder.setEquipmentEventHolder(null);
                } else {
                    parentActivity.appointmentHolder.setDatetime(null);
                }
                parentActivity.fragmentReplace();
            }
        });

    }

    /**
     * Shows the patient edit icon only for guests. A tap empties the holder's patient name, marks
     * the patient verified and calls the activity's fragmentReplace.
     */
    private void editPatient() {
        Log.d("OrderFragment", "editPatient: ");

        if (App.getCurrentUser() != null) {
            edit_patient.setVisibility(View.GONE);
        } else {
            edit_patient.setVisibility(View.VISIBLE);
        }
        edit_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("OrderFragment", "onClick: ");
                parentActivity.appointmentHolder.getPatientHolder().setName("");
                parentActivity.appointmentHolder.getPatientHolder().setVerified(true);
                parentActivity.fragmentReplace();
            }
        });

    }

    /**
     * BigInteger(130, random) is uniform over 0 to 2^130 − 1. Printed in base 32 (digits 0-9 and
     * a-v), it has at most 26 characters, since 130 / 5 = 26, and fewer when the leading digits
     * are zero.
     */
    private static String generateAccountPassword() {
        return new BigInteger(130, PASSWORD_RANDOM).toString(32);
    }

    // registers the patient from the holder, then saves the address
    private void signUpUser() {

        Log.d("OrderFragment", "SignupUser: ");
        // The password is generated fresh for this request and is kept nowhere else in this class.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", parentActivity.appointmentHolder.getPatientHolder().getPhone());
        params.put("email", parentActivity.appointmentHolder.getPatientHolder().getEmail());
        params.put("password", generateAccountPassword());
        params.put("name", parentActivity.appointmentHolder.getPatientHolder().getName());
        params.put("gender", parentActivity.appointmentHolder.getPatientHolder().getGender());

        String api_name = "register?version=6";
        String URL = "https://api.carebooking.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("OrderFragment", "signup response status : " + jsonObject.optString("status"));
                try {

                    String status = jsonObject.getString("status");
                    // Status 200 stores the new account locally as a registered, signed-in user
                    // with CONFLICT_REPLACE, so a row that conflicts on a unique key is replaced.
                    // Status 500 shows the message and re-enables proceed.
                    if (status.equalsIgnoreCase("200")) {

                        ContentValues appCon = new ContentValues();

                        String patientID = jsonObject.getString("customerId");
                        String appkey = jsonObject.getString("appKey");
                        appCon.put("is_signedin", 1);
                        appCon.put("name", parentActivity.appointmentHolder.getPatientHolder().getName());
                        appCon.put("patientid", patientID);
                        appCon.put("appkey", appkey);
                        appCon.put("phoneno", parentActivity.appointmentHolder.getPatientHolder().getPhone());
                        appCon.put("dob","");
                        appCon.put("gender",parentActivity.appointmentHolder.getPatientHolder().getGender());
                        appCon.put("type", Constants.USER_TYPE_REGISTERED);
                        appCon.put("altphoneno", "");

                        // The user is stored and loaded before saveAddress runs, because it reads
                        // the patient id and appKey through App.getCurrentUser().
                        App.getUserDb().insertUser(appCon, SQLiteDatabase.CONFLICT_REPLACE);
                        App.loadCurrentUser();
                        // The pharmacy token is requested with the new appKey, and saveAddress
                        // then continues the booking chain.
                        Utils.getPharmacyToken( appkey );
                        saveAddress();


                    } else if (status.equalsIgnoreCase("500")) {
                        if (dialog != null) dialog.dismiss();
                        btn_proceed.setEnabled(true);
                        String message = jsonObject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    if (dialog != null) dialog.dismiss();
                    btn_proceed.setEnabled(true);
                    Toast.makeText(getActivity(), "Network problem. Please try in a moment", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (dialog != null) dialog.dismiss();
                btn_proceed.setEnabled(true);
                Toast.makeText(getActivity(), "Network problem. Please try in a moment", Toast.LENGTH_LONG).show();
            }
        });

        App.getVolleyQueue().add(api);

    }


    /**
     * Asks the server for the patient profile. The data query parameter is the URL-encoded JSON of
     * patient id and appKey, so {"patientId":"P1","appKey":"K"} is sent percent-encoded. On
     * response the profile push to analytics runs, and errors are ignored. saveAddress calls it
     * alongside the booking, without waiting.
     */
    public void loadPatientProfile() {

        String url = "https://api.carebooking.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               Utils.cleverPushProfile();

                Log.v(TAG, "load profile response : " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, url, App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);


    }

    /**
     * Saves the holder's address on the server, then books the appointment with the new address id.
     * */
    private void saveAddress(){

        // The city id from the local table is required. A null id shows an error, closes the
        // progress dialog and re-enables proceed without sending any request. The id must also
        // parse as an integer, although only the city name is sent.
        String dummyCityID = App.getDb().getCityId(parentActivity.appointmentHolder.getAddressHolder().getCity(), false);
        if(dummyCityID != null ){

            Integer  cityId = Integer.parseInt(dummyCityID);
            HashMap<String, String> params = new HashMap<>();

            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
            params.put("address", parentActivity.appointmentHolder.getAddressHolder().getAddress());
            params.put("locality", parentActivity.appointmentHolder.getAddressHolder().getLocality());
            params.put("city", parentActivity.appointmentHolder.getAddressHolder().getCity());
            params.put("pincode", parentActivity.appointmentHolder.getAddressHolder().getPincode());
            params.put("latitude", parentActivity.appointmentHolder.getAddressHolder().getLat());
            params.put("longitude", parentActivity.appointmentHolder.getAddressHolder().getLongitude());
            params.put("type", "");

            String api_name = "address/add?version=3";
            String URL = "https://api.carebooking.example/patientapp/" + api_name;
            PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject result) {

                    try {
                        // An address_id key marks success. The profile reload and the booking with
                        // the new id are both queued, and the booking does not wait for the
                        // profile.
                        if (result.has("address_id")) {
                            String addressId = String.valueOf(result.getInt("address_id"));
                            loadPatientProfile();
                            BookAppointment(addressId, serviceId, datetime);
                        } else {
                            Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                            Log.i("", "message " + result.getString("message"));
                            if (dialog != null) dialog.dismiss();
                            btn_proceed.setEnabled(true);
                        }

                    } catch (Exception e) {
                        if (dialog != null) dialog.dismiss();
                        btn_proceed.setEnabled(true);
                        Toast.makeText(getActivity(), "Seems like a network issue. Please try in a moment", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("", "Volley Error : " + volleyError);
                    if (dialog != null) dialog.dismiss();
                    btn_proceed.setEnabled(true);
                    Toast.makeText(getActivity(), "Seems like a network issue. Please try in a moment", Toast.LENGTH_LONG).show();
                }
            });

            App.getVolleyQueue().add(api);

        } else {
            if (dialog != null) dialog.dismiss();
            btn_proceed.setEnabled(true);
            Toast.makeText(getActivity(), "Oops! Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

}
