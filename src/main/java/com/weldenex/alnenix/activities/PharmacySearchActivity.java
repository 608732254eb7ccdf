/*
 * Lets the user build a medicine cart from a delayed autocomplete field, then sends them to
 * prescription upload once the cart passes a minimum value, starting login first if no user is
 * set. Each pick appends the Medicine to medicine_list, which the cart adapter shows, adds its
 * item_id to the static selectedItemIds, and adds its effective_price to the static running total.
 * After a login whose request and result codes both match, the saved address is posted, the
 * returned address_id is stored back into preferences, and the profile is fetched before the
 * upload screen opens. A receiver that is live between onResume and onPause shows or hides the
 * toolbar offline notice.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.MedicineAutoCompleteAdapter;
import com.weldenex.alnenix.adapter.PharmacyCartAdapter;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.pojo.Medicine;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.widget.DelayAutoCompleteTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PharmacySearchActivity extends AlnenixActivity implements View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "PharmacySearchActivity";
    private Toolbar toolbar;
    private DelayAutoCompleteTextView medName;
    /**
     * Cart contents in the order they were picked. Duplicates are allowed because each pick
     * appends. This list is given to every new cart adapter and, on proceed, to
     * Utils.setCartMedicineList.
     */
    private ArrayList<Medicine> medicine_list;
    /**
     * Static; cleared when a new search screen opens, and by back or home.
     */
    public static ArrayList<Integer> selectedItemIds = new ArrayList<>();
    /**
     * These views are static and are reassigned in each onCreate, so they refer to the views of
     * the most recently created instance.
     */
    public static TextView total_price, total_items;
    public static TextView noItemFound;
    public static LinearLayout continueButton;
    /**
     * The first pick sets this and nothing here clears it. onResume uses it to choose between
     * refilling the cart summary and resetting the cart state held in Utils.
     */
    private boolean isBottomVisible = false;
    private RecyclerView mCartList;
    private PharmacyCartAdapter cartAdapter;
    MyReceiver myReciever;
    /**
     * Set to medicine_list.size() after each pick, and shown again by onResume when the cart bar
     * is visible.
     */
    public static int mTotalItems = 0;
    /**
     * Rounded to two decimals on each pick. A value of 0.0 is shown as charged per MRP rather than
     * as a price.
     */
    public static double mTotalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_search);
        //uxcam
        UXCam.tagScreenName(getString(R.string.uxcam_screen_pharmacy));
        Log.d(TAG, "onCreate: ");
        toolbar = findViewById(R.id.tool_bar);
        initToolbar();
        tv_toolbarNotification = findViewById(R.id.toolbar_notification);
        myReciever = new PharmacySearchActivity.MyReceiver(new Handler());
        medName = findViewById(R.id.medicine_name);
        total_price = findViewById(R.id.cart_total_price);
        total_items = findViewById(R.id.cart_total_items);
        continueButton = findViewById(R.id.proceed_btn);
        noItemFound = findViewById(R.id.empty);
        continueButton.setOnClickListener(this);

        HashMap<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("booking_initiated", "medicines_added");
        Utils.pushCleverTapEvent(propertyMap, "pharmacy", PharmacySearchActivity.this);
        mCartList = findViewById(R.id.cart_list);

        medicine_list = new ArrayList<>();
        // A new screen starts with an empty cart, so the ids and total of an earlier visit go too.
        selectedItemIds.clear();
        mTotalPrice = 0;

        medName.setOnTouchListener(this);
        medName.setDropDownAnchor(R.id.medicine_name);

        // Suggestions are requested only after at least three characters have been typed.
        medName.setThreshold(3);

        medName.setAdapter(new MedicineAutoCompleteAdapter(PharmacySearchActivity.this));
        medName.setLoadingIndicator(
                (android.widget.ProgressBar) findViewById(R.id.pb_loading_indicator));

        medName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter item is cast to Medicine. Picking the same medicine twice adds two
                // rows and two equal ids.
                Medicine medicine = (Medicine) adapterView.getItemAtPosition(position);
                isBottomVisible = true;
                selectedItemIds.add(medicine.item_id);
                medicine_list.add(medicine);
                // The list is changed directly rather than through the adapter, so the adapter has
                // to be told to redraw.
                cartAdapter.notifyDataSetChanged();
                mTotalItems = medicine_list.size();
                total_items.setText("Item(" + mTotalItems + ")");
                continueButton.setVisibility(View.VISIBLE);
                // Adds the price and rounds to cents. For example, a total of 10.1 plus 0.333
                // gives 1043.3 after multiplying by 100, which rounds to 1043 and divides back to
                // 10.43.
                mTotalPrice = Math.round((mTotalPrice + medicine.effective_price) * 100d) / 100d;
                // A total of zero, for instance when every picked item has effective_price 0,
                // shows the MRP note instead of a price.
                if (mTotalPrice != 0.0) {
                    total_price.setText("Rs. " + mTotalPrice);
                } else {
                    total_price.setText("Charged as per MRP");
                }
                // The Utils cart total is updated after every pick, as well as the static field.
                Utils.setCartTotal(mTotalPrice);
                // Empties the field so the next search starts fresh.
                medName.setText("");
            }
        });
    }

    /**
     * getSupportActionBar() can be dereferenced here because setSupportActionBar has just been
     * given the toolbar.
     */
    public void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pharmacy");
        // The navigation arrow goes through this class's onBackPressed, so it clears the cart the
        // same way the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout manager and adapter are rebuilt on every resume around the same
        // medicine_list, so coming back shows the current cart.
        initRecyclerView();

        // If nothing has been picked since creation, the cart total, medicine list and camera
        // image path held in Utils are reset. Otherwise the summary views are refilled from the
        // static totals.
        if (isBottomVisible) {
            continueButton.setVisibility(View.VISIBLE);
            total_items.setText("Item(" + mTotalItems + ")");
            if (mTotalPrice != 0.0) {
                total_price.setText("Rs. " + mTotalPrice);
            } else {
                total_price.setText("Charged as per MRP");
            }

        } else {
            Utils.setCartTotal(0.0);
            Utils.setCartMedicineList(null);
            Utils.setCameraImagePath("");
        }

        // This call is paired with unregisterReceiver in onPause. The pair must stay balanced,
        // because unregistering a receiver that was never registered throws.
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));
    }

    private void initRecyclerView() {
        mCartList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mCartList.setLayoutManager(mLayoutManager);
        cartAdapter = new PharmacyCartAdapter(this, medicine_list);
        mCartList.setAdapter(cartAdapter);
    }

    /**
     * Any touch on the search field empties it and hides the no-results view. Returning false lets
     * the field still handle the touch normally, for focus and the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        medName.setText("");
        noItemFound.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proceed_btn:
                // On success the cart and total are stored in Utils before either branch runs.
                // Prescription upload therefore sees them whether it is reached directly or after
                // login.
                if (minimumCartValueAbove500()) {
                    Utils.setCartMedicineList(medicine_list);
                    Utils.setCartTotal(mTotalPrice);
                    if (App.getCurrentUser() != null) {
                        Intent intent = new Intent(PharmacySearchActivity.this,
                                PrescriptionUploadActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PrescriptionUploadActivity in
                        // the task forward and finishes any activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // 116 is used both as the request code and as the nav extra.
                        // onActivityResult acts only when the result code is also 116.
                        doLogin(116);
                    }

                } else {
                    Toast.makeText(this,
                            "Minimum request value should be 500. Please add more items to the cart ",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Any exception from starting the login screen is printed and not rethrown, so the user stays
     * on this screen.
     */
    public void doLogin(final int pScreen) {
        Log.d(TAG, "doLogin: ");
        try {
            Intent intent = new Intent(PharmacySearchActivity.this, LoginRegisterActivity.class);
            intent.putExtra("nav", pScreen);
            startActivityForResult(intent, pScreen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must equal 116. Any other result, including a cancelled login, leaves the
        // screen unchanged.
        if (requestCode == 116 && resultCode == 116) {
            Gson gson = new Gson();
            // Reads the address saved as JSON under the key address and keeps it in the
            // addressholder field. The save callback later writes the server id into that field.
            String json = App.getPref().get("address");
            addressholder = gson.fromJson(json, new TypeToken<AddressHolder>() {
            }.getType());
            proceedToSaveAddress(addressholder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReciever);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the list, ids, total and
        // Utils cart total are cleared.
        super.onBackPressed();
        Utils.setCartTotal(0.0);
        medicine_list.clear();
        selectedItemIds.clear();
        mTotalPrice = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val;
        switch (item.getItemId()) {
            // Clears the Utils total, the list and the ids, then calls super.onBackPressed
            // directly, bypassing this class's onBackPressed override.
            case android.R.id.home:
                Utils.setCartTotal(0.0);
                medicine_list.clear();
                selectedItemIds.clear();
                super.onBackPressed();
                ret_val = true;
                break;
            default:
                ret_val = super.onOptionsItemSelected(item);
                break;
        }
        return ret_val;
    }

    /**
     * Returns true as soon as one item has prescription_required set, and false for an empty cart.
     */
    private boolean isPrescriptionRequired() {
        boolean rx_required = false;
        for (int i = 0; i < medicine_list.size(); i++) {
            Medicine med = medicine_list.get(i);
            if (med.prescription_required) {
                rx_required = true;
                break;
            }
        }
        return rx_required;
    }

    /**
     * Sums effective_price times item_count, and any zero-priced item returns true at once. For
     * example, items at 200 and 150 with counts 2 and 1 sum to 550 and pass, while an empty cart
     * sums to 0 and fails. Exactly 500 passes.
     */
    private boolean minimumCartValueAbove500() {
        boolean isCartValueAbove500 = true;
        double total_price = 0;
        for (int i = 0; i < medicine_list.size(); i++) {
            Medicine med = medicine_list.get(i);
            if (med.effective_price == 0) {
                //returns true if the item is charged as per MRP
                return isCartValueAbove500;
            } else {
                total_price += (med.effective_price * med.item_count);
            }

        }
        if (total_price >= 500) {
            isCartValueAbove500 = true;
        } else {
            isCartValueAbove500 = false;
        }

        return isCartValueAbove500;
    }

    @Override
    public void updateTheTextView(final String status) {
        Log.v(TAG, "in update text view " + status);
        // tv_toolbarNotification is inherited and assigned in onCreate. If the layout has no such
        // view, the status is only logged.
        if (tv_toolbarNotification != null) {
            switch (status.toLowerCase()) {
                case "disconnected":
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);
                    break;
                case "connected":
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);
                    break;
            }
        } else {
            Log.v(TAG, "view is null");
        }
    }

    /**
     * Shared by the save-address and profile callbacks, each of which dismisses it when its step
     * of the flow ends.
     */
    private ProgressDialog dialog;
    /**
     * Parsed in onActivityResult. The save callback writes the returned address_id into it and
     * stores it back in preferences.
     */
    private AddressHolder addressholder;

    /**
     * The non-cancelable dialog is dismissed by the error listener below, by a response without
     * an address_id (which shows the server's message), or by the loadPatientProfile callbacks.
     */
    private void proceedToSaveAddress(AddressHolder pHolder) {

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();
        // All values are strings, so latitude and longitude go into the JSON body as strings.
        HashMap<String, String> params = new HashMap<>();
        // Reached only after a successful login result, when App.getCurrentUser() is expected to be
        // set.
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("address", pHolder.getAddress());
        params.put("locality", pHolder.getLocality());
        params.put("city", pHolder.getCity());
        params.put("pincode", pHolder.getPincode());
        params.put("latitude", pHolder.getLat());
        params.put("longitude", pHolder.getLongitude());

        String api_name;
        api_name = "address/add?version=3";

        String URL = "https://api.clinic-service.example/patientapp/" + api_name;
        PostApi api =
                new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // Only a response carrying address_id continues the chain. The id is
                            // saved into the stored address before the profile fetch, and that
                            // fetch then ends the dialog.
                            if (result.has("address_id")) {
                                addressholder.setAddressid(result.optInt("address_id"));
                                Gson gson = new Gson();
                                String json = gson.toJson(addressholder);
                                App.getPref().put("address", json);
                                loadPatientProfile();
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // If message is absent, getString throws and the catch ends the
                                // callback without output. The dialog has already been dismissed
                                // at that point.
                                Toast.makeText(PharmacySearchActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception exp) {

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

        // The request runs asynchronously on the shared queue, and this method returns while the
        // dialog is still showing.
        App.getVolleyQueue().add(api);
    }

    public void loadPatientProfile() {

        // The profile request sends its parameters as URL-encoded JSON appended after data=.
        String url = "https://api.clinic-service.example/patientapp/profile?version=5&data=";

        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());

            // Encoding makes the JSON safe to use in a query. For instance, {"a":"1"} becomes
            // %7B%22a%22%3A%221%22%7D.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception exp) {

        }

        // Both callbacks dismiss the dialog, and only success opens prescription upload. The app
        // key is passed to ProfileApi separately as well as inside data.
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                Intent intent = new Intent(PharmacySearchActivity.this, PrescriptionUploadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, url, App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Handles the internet-disconnected broadcast registered in onResume by reading its status
     * extra. A null status is only logged.
     */
    public class MyReceiver extends BroadcastReceiver {

        private final Handler handler; //Handler used to execute code on the UI thread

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
                    // Posts to the Handler created in onCreate on the main thread, so
                    // updateTheTextView touches views on the UI thread.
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
