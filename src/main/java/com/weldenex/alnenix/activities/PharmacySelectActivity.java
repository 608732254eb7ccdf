/*
 * Offers two ways into the pharmacy: an instant order that goes to prescription upload, and a
 * medicine pick that opens the search cart screen. Both buttons record analytics and property
 * events before navigating. An instant order with no current user starts login with request code
 * 116. A matching result reads the saved address, posts it, stores the returned address_id,
 * fetches the profile and then opens prescription upload with source instantOrder. One progress
 * dialog covers that chain, and whichever callback ends the chain dismisses it.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PharmacySelectActivity extends AlnenixActivity {

    private static final String TAG = "PharmacySelectActivity";
    private Toolbar toolbar;
    private Button instantOrderButton;
    private Button selectMedicineButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pharmacy);
        Log.d(TAG, "onCreate: ");

        //uxcam
        UXCam.tagScreenName(getString(R.string.uxcam_screen_pharmacy));

        initToolbar();
        initView();

        // With a current user, the event carries patient id, device id, gender, age and area name.
        // Without one, only the device id is sent, as attribute 2.
        instantOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tune click, passing source and its attributes
                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_instant_order").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(PharmacySelectActivity.this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_instant_order").withAttribute2(Utils.getDeviceId(PharmacySelectActivity.this)));
                }

                // The property event differs between the two buttons only in its select_request
                // value, here rx_request.
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("select_request", "rx_request");
                Utils.pushCleverTapEvent(propertyMap, "pharmacy", PharmacySelectActivity.this);

                //check the login flag of the user, if he is already logged in , we will take him  to the prescription upload screen

                if (App.getCurrentUser() != null) {
                    //tune click, passing source and its attributes
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_instant_order").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(PharmacySelectActivity.this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));

                    // The direct path adds source=instantOrder, the same extra the post-login path
                    // adds, so prescription upload gets that source either way.
                    Intent intent = new Intent(PharmacySelectActivity.this, PrescriptionUploadActivity.class);
                    intent.putExtra("source", "instantOrder");
                    startActivity(intent);
                } else {
                    //tune click, passing source and its attributes
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_instant_order").withAttribute2(Utils.getDeviceId(PharmacySelectActivity.this)));

                    //if the user is not logged in, we will open the login screen
                    doLogin(116);
                }

            }
        });

        // There is no login check here. The cart screen starts login itself when the user
        // proceeds.
        selectMedicineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //tune click , passing source and its attributes
                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_medicine_order").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(PharmacySelectActivity.this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_medicine_order").withAttribute2(Utils.getDeviceId(PharmacySelectActivity.this)));
                }


                HashMap<String, Object> propertyMap = new HashMap<>();
                // The value medicine marks this button's choice in the same pharmacy property
                // event.
                propertyMap.put("select_request", "medicine");
                Utils.pushCleverTapEvent(propertyMap, "pharmacy", PharmacySelectActivity.this);


                // Opens the cart screen, which starts with an empty cart.
                Intent intent = new Intent(PharmacySelectActivity.this, PharmacySearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The request code is also sent as the nav extra. onActivityResult acts only when the returned
     * result code equals it as well.
     */
    public void doLogin(final int pScreen) {

        try {
            Intent intent = new Intent(PharmacySelectActivity.this, LoginRegisterActivity.class);
            intent.putExtra("nav", pScreen);
            startActivityForResult(intent, pScreen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * This must run before onCreate attaches the listeners, because both button fields are null
     * until they are found here.
     */
    private void initView() {
        instantOrderButton = findViewById(R.id.bt_pharmacy_instant);
        selectMedicineButton = findViewById(R.id.bt_select_medicine);

    }

    /**
     * The title is set on the toolbar before setSupportActionBar. getSupportActionBar() can be
     * dereferenced only after that call.
     */
    private void initToolbar() {
        Log.v(TAG, "inside initToolBar()");
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Pharmacy");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val;

        switch (item.getItemId()) {
            // Calls super.onBackPressed directly, since this screen holds no cart to clear.
            case android.R.id.home:
                super.onBackPressed();
                ret_val = true;
                break;
            default:
                ret_val = super.onOptionsItemSelected(item);
                break;
        }

        return ret_val;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login result code of 116 proceeds. A cancelled login or any other result does
        // nothing.
        if (requestCode == 116 && resultCode == 116) {
            Gson gson = new Gson();
            // Relies on the login flow having saved an address as JSON under the key address.
            String json = App.getPref().get("address");
            addressholder = gson.fromJson(json, new TypeToken<AddressHolder>() {
            }.getType());
            proceedToSaveAddress(addressholder);
        }
    }

    /**
     * Shared by the save-address and profile callbacks, which dismiss it when the flow ends or
     * fails.
     */
    private ProgressDialog dialog;
    private AddressHolder addressholder;

    /**
     * Shows a non-cancelable dialog, posts the current user's ids and the address fields as a JSON
     * body, and leaves the dismissal to the callbacks.
     */
    private void proceedToSaveAddress(AddressHolder pHolder) {

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        // App.getCurrentUser() is dereferenced without a check, because this path is entered only
        // from the successful login result.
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
                            // A response with address_id keeps the dialog open for the profile
                            // call. A response without it only dismisses the dialog, and no
                            // message is shown.
                            if (result.has("address_id")) {
                                addressholder.setAddressid(result.optInt("address_id"));
                                Gson gson = new Gson();
                                String json = gson.toJson(addressholder);
                                App.getPref().put("address", json);
                                loadPatientProfile();
                            } else if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception exp) {
                            // An exception anywhere in the success path, including saving the
                            // address or starting the profile call, dismisses the dialog and is
                            // logged with its stack trace.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Log.e(TAG, "Address save failed", exp);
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

        // The request is queued asynchronously, so the method returns while the dialog is still
        // showing.
        App.getVolleyQueue().add(api);
    }

    public void loadPatientProfile() {

        // The patient id and app key are appended to data= as URL-encoded JSON.
        String url = "https://api.clinic-service.example/patientapp/profile?version=5&data=";

        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());

            // Encoding turns quotes, braces and colons into percent escapes. For example,
            // {"a":"1"} becomes %7B%22a%22%3A%221%22%7D.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception exp) {

        }

        // Both callbacks dismiss the dialog, and only success opens prescription upload. The app
        // key is also passed to ProfileApi separately from the data parameter.
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                Intent intent = new Intent(PharmacySelectActivity.this, PrescriptionUploadActivity.class);
                // The source extra matches the one the direct instant-order path sends.
                intent.putExtra("source", "instantOrder");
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
}
