/*
 * Shows one pharmacy order, fetched by the id in the launching intent's "order_id" extra. onCreate
 * binds the views and starts the request. The response handler fills the patient fields, amounts,
 * status and the medicine and prescription lists, and then calls initRecyclerView, which copies
 * all of that state into the views, so it must run only after a response has been parsed. While
 * the screen is resumed, two receivers are registered: one for "internet-disconnected" broadcasts
 * toggles the toolbar's offline notice, and a local one for "reload_orders_data" fetches the order
 * again. onPause unregisters both, so each registration is paired with a removal.
 */
package com.weldenex.alnenix.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.PharmacyOrderDetailAdapter;
import com.weldenex.alnenix.adapter.PrescriptionDetailsAdapter;
import com.weldenex.alnenix.api.PharmacyOrdersDetailsApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.pojo.Medicine;
import com.weldenex.alnenix.pojo.PharmacyStatus;
import com.weldenex.alnenix.pojo.PrescriptionModel;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PharmacyOrderDetailActivity extends AlnenixActivity {
    private Toolbar toolbar;
    private RecyclerView cart_list;
    private RecyclerView pres_list;
    private TextView order_id;
    private TextView order_date;
    private TextView totalDiscountAmt;
    private TextView totalGrossAmtTv;
    private ProgressDialog dialog;
    /**
     * Raw "status" string from the response, used as the key into the map from
     * Constants.getPharamcyStatus() when the status row is drawn.
     */
    private String orderStatus;
    /**
     * Saved address looked up in the local database by the response's "address_id". It is null
     * when that lookup throws, and then email and phone are shown in its place.
     */
    private AddressHolder addressHolder;
    private String orderId, orderDate;
    /**
     * Both lists are cleared and refilled on every successful fetch and handed to the adapters, so
     * they hold only the latest order.
     */
    private ArrayList<Medicine> medicineList = new ArrayList<>();
    private ArrayList<PrescriptionModel> prescriptionList = new ArrayList<>();
    /**
     * totalItems and totalPrescriptions are set from the lengths of the response arrays.
     */
    private int totalItems, totalPrescriptions, totalPrice;
    /**
     * Filled from the response with 0 for missing keys; zero values switch the summary rows to
     * their hidden or "As per MRP" forms.
     */
    private double totalGrossAmount, totalEffectiveAmount, discount;
    private TextView medicineTotalTv, patientNameTv, patientDetails, substatusTv;
    private String patientName, patientSex, patientAge, patientMail, patientPhone;
    private ImageView serviceIv;
    private TextView serviceNameTv;
    private static final String TAG = "PharmacyOrderDetail";
    private LinearLayout discountll;
    private LinearLayout reportProblem, medicineListLL, prescriptionListLL;
    private TextView stepOneTv, stepTwoTv, stepThreeTv;
    private ImageView stepOneIv, stepTwoIv, stepThreeIv;
    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    MyReceiver myReciever;
    PrescriptionDetailsAdapter presAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pharmacy_details);
        UXCam.tagScreenName(this.getString(R.string.uxcam_screen_pharmacy));

        initView();
        initToolbar();
        // The field is declared in the superclass; updateTheTextView checks it for null before
        // changing its visibility.
        tv_toolbarNotification = (TextView)findViewById(R.id.toolbar_notification);
        // The Handler is built on the thread running onCreate, the main thread, so work posted by
        // the receiver runs where views may be touched.
        myReciever = new MyReceiver(new Handler());

        // The same id is used for the first fetch and for every reload started by the local
        // "reload_orders_data" receiver.
        orderId = getIntent().getStringExtra("order_id");
        getOrderDetails(orderId);

        reportProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The analytics event is sent before navigation. Any exception in this handler
                    // is caught and printed, so a failure leaves the screen unchanged.
                    HashMap<String, Object> propertyMap = new HashMap<String, Object>();
                    propertyMap.put("Reort_feeedback_initiated", "Submitted");
                    Utils.pushCleverTapEvent(propertyMap, "user_activity", PharmacyOrderDetailActivity.this);

                    // With no user, login is opened for result with request code
                    // FEEDBACK_AFTER_LOGIN, the same value passed as the "nav" extra. With a user,
                    // feedback opens directly.
                    if (App.getCurrentUser() != null) {
                        Intent intent = new Intent(PharmacyOrderDetailActivity.this, FeedBackActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PharmacyOrderDetailActivity.this, LoginRegisterActivity.class);
                        intent.putExtra("nav", NavigatorMod.FEEDBACK_AFTER_LOGIN);
                        startActivityForResult(intent, NavigatorMod.FEEDBACK_AFTER_LOGIN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run before initToolbar, which reads the toolbar field set here; swapping the calls in
     * onCreate would pass null to setSupportActionBar.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        cart_list = (RecyclerView) findViewById(R.id.cart_list);
        pres_list = (RecyclerView) findViewById(R.id.pres_list);
        order_id = (TextView) findViewById(R.id.appointment_id);
        order_date = (TextView) findViewById(R.id.appointment_date);
        medicineTotalTv = (TextView) findViewById(R.id.total_amount_tv);
        discountll = (LinearLayout) findViewById(R.id.discount_ll);
        totalDiscountAmt = (TextView) findViewById(R.id.total_discount_tv);
        totalGrossAmtTv = (TextView) findViewById(R.id.total_gross_tv);
        serviceIv = (ImageView) findViewById(R.id.service_image);
        patientNameTv = (TextView) findViewById(R.id.patient_name);
        serviceNameTv = (TextView) findViewById(R.id.service_name);
        patientDetails = (TextView) findViewById(R.id.patient_details_tv);
        substatusTv = (TextView) findViewById(R.id.substatus_tv);
        reportProblem = (LinearLayout) findViewById(R.id.report_problem_ll);
        stepOneTv = (TextView) findViewById(R.id.stepOneText);
        stepTwoTv = (TextView) findViewById(R.id.steptwoText);
        stepThreeTv = (TextView) findViewById(R.id.stepThreeText);
        stepOneIv = (ImageView) findViewById(R.id.ivCheckPointOne);
        stepTwoIv = (ImageView) findViewById(R.id.ivCheckPointtwo);
        stepThreeIv = (ImageView) findViewById(R.id.ivCheckPointThree);
        stepOneTv.setTextColor(getResources().getColor(R.color.black));
        stepTwoTv.setTextColor(getResources().getColor(R.color.black));
        stepThreeTv.setTextColor(getResources().getColor(R.color.black));
        medicineListLL = (LinearLayout) findViewById(R.id.medicinelist_ll);
        prescriptionListLL = (LinearLayout) findViewById(R.id.prescriptionlist_ll);
    }

    /**
     * Sets the three checkpoint icons from a status compared ignoring case. For example,
     * "processing" marks step one done, step two active and step three pending-next. The
     * "Requested" and "Processing" branches leave the labels as they already are, while the others
     * set them. An unrecognised value takes the last branch, which uses a different set of
     * drawables and labels the third step "Completed".
     */
    private void setStatus(String status) {
        if (status.equalsIgnoreCase("Requested")) {
            stepOneIv.setImageResource(R.drawable.ic_actived);
            stepTwoIv.setImageResource(R.drawable.ic_action_pending_nextd);
            stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);
        } else if (status.equalsIgnoreCase("Processing")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_actived);
            stepThreeIv.setImageResource(R.drawable.ic_action_pending_nextd);
        } else if (status.equalsIgnoreCase("Delivered")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_actived);
            stepThreeTv.setText("Delivered");
        } else if (status.equalsIgnoreCase("Expired")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_doned);
            stepOneTv.setText("Requested");
            stepTwoTv.setText("Processing");
            stepThreeTv.setText("Expired");
        } else if (status.equalsIgnoreCase("Returned")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_doned);
            stepOneTv.setText("Requested");
            stepTwoTv.setText("Processing");
            stepThreeTv.setText("Returned");
        } else if (status.equalsIgnoreCase("Cancelled")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_action_cancelledd);
            stepOneTv.setText("Requested");
            stepTwoTv.setText("Processing");
            stepThreeTv.setText("Cancelled");
        } else {
            stepOneIv.setImageResource(R.drawable.ic_active);
            stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            stepOneTv.setText("Requested");
            stepTwoTv.setText("Processing");
            stepThreeTv.setText("Completed");
        }
    }

    /**
     * The toolbar's up arrow calls onBackPressed, so it behaves like the system back button.
     */
    public void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Request Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The first receiver is registered on the context, so broadcasts sent through the system reach
     * it. The second only gets broadcasts sent through LocalBroadcastManager inside the app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                reciever, new IntentFilter("reload_orders_data"));
    }

    /**
     * Called after each successful response. It builds new adapters every time, so each fetch
     * binds fresh adapters to the refilled lists and then redraws every summary field.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        cart_list.setLayoutManager(mLayoutManager);
        PharmacyOrderDetailAdapter orderAdapter = new PharmacyOrderDetailAdapter(this, medicineList);
        cart_list.setAdapter(orderAdapter);

        pres_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        presAdapter = new PrescriptionDetailsAdapter(this);
        pres_list.setAdapter(presAdapter);

        presAdapter.setPrescriptionList(prescriptionList);

        presAdapter.setOnPrescriptionClickListener(new PrescriptionDetailsAdapter.onPrescriptionClickListener() {
            @Override
            public void onPrescriptionClick(View view) {
                // The layout position of the tapped child indexes prescriptionList, the same list
                // given to the adapter, so the two must stay in the same order.
                int itemPosition = pres_list.getChildLayoutPosition(view);
                final PrescriptionModel model = prescriptionList.get(itemPosition);
                // Opens the prescription's "url" image in a full-screen dialog, and
                // PhotoViewAttacher adds pinch zoom and panning to that ImageView.
                final Dialog dialog = new Dialog(PharmacyOrderDetailActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_image_view);
                ImageView image = (ImageView) dialog.findViewById(R.id.prescription_iv);
                new PhotoViewAttacher(image);

                Picasso.with(PharmacyOrderDetailActivity.this)
                        .load(model.prescription_image)
                        .placeholder(R.drawable.grey_background)
                        .error(R.drawable.grey_background)
                        .into(image);
                dialog.show();
            }
        });

        // A status found in the map supplies both the substatus text and the step status passed to
        // setStatus. An unknown or empty status shows the pending-approval message and the
        // "Processing" steps.
        Map<String, PharmacyStatus> map = Constants.getPharamcyStatus();
        if (map.containsKey(orderStatus)) {
            substatusTv.setText(map.get(orderStatus.toUpperCase()).getSubstatus());
            setStatus(map.get(orderStatus).getStatus());
        } else {
            substatusTv.setText("Your order is currently pending approval");
            setStatus("Processing");
        }

        order_date.setText(orderDate);
        order_id.setText(orderId);
        // Missing fields arrive as empty strings from optString. For example, name "A", no gender
        // and age "30" display as "A(,30)".
        String patient = patientName + "(" + patientSex + "," + patientAge + ")";
        patientNameTv.setText(patient);

        serviceNameTv.setText("Pharmacy");
        Picasso.with(this)
                .load("https://media.example/service_images/Pharmacy.jpg")
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.placeholder_bg)
                .into(serviceIv);
        // The saved address is preferred. Without it, the email and phone are shown on two lines.
        if (addressHolder == null) {
            String details = patientMail + "\n" + patientPhone;
            patientDetails.setText(details);
        } else {
            patientDetails.setText(addressHolder.getDisplayAddress());
        }

        // Empty sections are hidden, and non-empty ones are shown.
        if (medicineList.size() == 0) {
            medicineListLL.setVisibility(View.GONE);
        } else {
            medicineListLL.setVisibility(View.VISIBLE);
        }

        if (prescriptionList.size() == 0) {
            prescriptionListLL.setVisibility(View.GONE);
        } else {
            prescriptionListLL.setVisibility(View.VISIBLE);
        }

        // A zero discount hides the discount row. Otherwise the discount and gross amounts are
        // shown after the rupee string resource; for example, a discount of 12.5 shows the prefix,
        // a space, then "12.5".
        if (discount == 0.0 || discount == 0.0) {
            discountll.setVisibility(View.GONE);
        } else {
            discountll.setVisibility(View.VISIBLE);
            totalDiscountAmt.setText(getString(R.string.indian_rupees) + " " + String.valueOf(discount));
            totalGrossAmtTv.setText(getString(R.string.indian_rupees) + " " + totalGrossAmount);
        }

        // "As per MRP" is shown when the effective amount is 0 or when isCostMrp is true.
        // Otherwise the amount is shown, e.g. 240.0 with every medicine priced shows the rupee
        // prefix and "240.0".
        if (totalEffectiveAmount == 0) {
            medicineTotalTv.setText("As per MRP");
        } else if (isCostMrp()) {
            medicineTotalTv.setText("As per MRP");
        } else {
            medicineTotalTv.setText(getString(R.string.indian_rupees) + " " + String.valueOf(totalEffectiveAmount));

        }
    }

    /**
     * Any dialog still showing is dismissed first, so repeated reloads don't stack progress
     * dialogs on the screen.
     */
    private void getOrderDetails(String order_id) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Fetching request Details, Please Wait!");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // Because of setCancelable(false), back cannot close the dialog, and it is dismissed in
        // onResponse or onErrorResponse. Each call, including every reload, creates a new dialog.
        dialog.show();
        // The order id is the last constructor argument, and the two listeners receive the success
        // and failure results of the request.
        PharmacyOrdersDetailsApi api = new PharmacyOrdersDetailsApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null)
                    dialog.dismiss();

                try {
                    // getJSONObject throws when "data" is missing. The catch below then skips
                    // initRecyclerView, so the views keep their earlier content while the dialog
                    // is already gone.
                    JSONObject lObj = response.getJSONObject("data");
                    // Missing detail objects are replaced with empty ones, so the optString calls
                    // below yield empty strings instead of failing.
                    JSONObject patientDetails = lObj.optJSONObject("patient_personal_details");
                    if (patientDetails == null) patientDetails = new JSONObject();
                    JSONObject patientGender = lObj.optJSONObject("patient_details");
                    if (patientGender == null) patientGender = new JSONObject();

                    patientName = patientDetails.optString("name");
                    patientSex = patientGender.optString("gender");
                    patientAge = patientDetails.optString("approximateAge");
                    patientMail = patientDetails.optString("emailId");
                    patientPhone = patientDetails.optString("mobileNumber");

                    try {
                        // A missing or non-numeric "address_id" makes Integer.valueOf throw. The
                        // catch then sets the holder to null, and the contact details are shown
                        // instead.
                        addressHolder = App.getDb().getServiceAddress(Integer.valueOf(lObj.optString("address_id")));
                    } catch (Exception e) {
                        addressHolder = null;
                        e.printStackTrace();
                    }

                    if (lObj != null) {
                        // Amounts are read as doubles, and a missing key becomes 0. A zero
                        // discount hides the discount row, and a zero effective amount shows
                        // "As per MRP".
                        totalGrossAmount = lObj.optDouble("gross_amount", 0);
                        totalEffectiveAmount = lObj.optDouble("effective_amount", 0);
                        discount = lObj.optDouble("discount_amount", 0);
                        // The "created_at" text is converted for display by Utils.parseDate and
                        // stored for initRecyclerView.
                        orderDate = Utils.parseDate(lObj.optString("created_at"));
                        orderStatus = lObj.optString("status");
                        // a reload fetches the whole order again, so drop the previous entries
                        medicineList.clear();
                        prescriptionList.clear();
                        JSONArray items = lObj.optJSONArray("line_items");
                        totalItems = items.length();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject itemObj = items.optJSONObject(i);
                            // One Medicine is made per line item. Quantity and line amount come
                            // from the item itself, and the other fields come from its "medicine"
                            // array. When that array has several entries, each pass overwrites the
                            // same fields, so the last entry's values remain.
                            Medicine med = new Medicine();
                            med.item_count = itemObj.optInt("quantity");
                            med.item_total_price = itemObj.optDouble("effective_line_amount", 0);
                            JSONArray cartItemArray = itemObj.optJSONArray("medicine");
                            for (int j = 0; j < cartItemArray.length(); j++) {
                                JSONObject item = cartItemArray.optJSONObject(j);
                                med.name = item.optString("name");
                                med.type = item.optString("type");
                                med.prescription_required = item.optBoolean("prescription_required");
                                med.packaging = item.optString("packaging");
                                med.quantity = item.optString("pack");
                                // Both price fields read "msrp". optDouble without a default gives
                                // NaN for a missing key, and NaN is not equal to 0 in the
                                // isCostMrp check.
                                med.price = item.optDouble("msrp");
                                med.effective_price = item.optDouble("msrp");
                            }
                            medicineList.add(med);
                        }
                        JSONArray presList = lObj.optJSONArray("prescriptions");
                        totalPrescriptions = presList.length();
                        for (int i = 0; i < presList.length(); i++) {
                            JSONObject presObj = presList.optJSONObject(i);
                            PrescriptionModel presImage = new PrescriptionModel();
                            // Each prescription keeps its id, deleted flag, name and "url". The
                            // url is the image the tap dialog loads.
                            presImage.prescription_id = presObj.optInt("id");
                            presImage.is_deleted = presObj.optInt("isDeleted");
                            presImage.prescription_name = presObj.optString("name");
                            presImage.prescription_image = presObj.optString("url");
                            prescriptionList.add(presImage);
                        }
                    }
                    // The adapters are built only here, after both lists are filled, so the views
                    // never bind to a half-parsed order.
                    initRecyclerView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is closed, and the views keep whatever the last
                // successful fetch showed.
                if (dialog != null)
                    dialog.dismiss();
            }
        }, order_id);

        // The request is added to the queue that sends it without authentication.
        App.getVolleyQueuewithoutAuth().add(api);
    }

    /**
     * This removes both receivers registered in onResume, so neither runs while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReciever);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reciever);

    }

    /**
     * Matches the status ignoring case. "connected" sets App.isNetAvailable to true and hides the
     * notice, "disconnected" sets it false and shows the notice, and any other value is ignored.
     */
    @Override
    public void updateTheTextView(String status) {
        Log.v(TAG, "in update text view " + status);
        if (tv_toolbarNotification != null) {
            switch (status.toLowerCase()) {
                case "connected":
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);
                    break;
                case "disconnected":
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);
                    break;
            }
        } else
            Log.v(TAG, "view is null");
    }

    /**
     * Every "reload_orders_data" local broadcast fetches the current order again, which shows a
     * new progress dialog and rebuilds the lists.
     */
    private BroadcastReceiver reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getOrderDetails(orderId);
        }
    };

    // true when the list is empty or any medicine has no effective price
    private boolean isCostMrp() {
        // For example, effective prices of 50.0 and 0.0 give true, while 50.0 and 20.0 give false,
        // which lets the stored total be shown.
        if (medicineList != null && medicineList.size() > 0) {
            for (Medicine med : medicineList) {
                if (med.effective_price == 0)
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Reads the "status" extra of the connectivity broadcast and posts updateTheTextView to the
     * main-thread handler. A null status is only logged.
     */
    public class MyReceiver extends BroadcastReceiver {

        private final Handler handler; // Handler used to execute code on the
        // UI thread

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive() : ");
            final String status = intent.getStringExtra("status");
            Log.v(TAG, "status : " + status);
            if (status != null) {
                try {
                    // Posting rather than calling directly makes the view changes run on the
                    // thread that created the Handler; any exception thrown by post is discarded.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTheTextView(status);
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                Log.v(TAG, "null is status");
            }
        }
    }

}
