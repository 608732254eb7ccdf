/*
 * Lists the current patient's saved, non-deleted addresses from the local database and lets the
 * user pick one for an appointment being built in CreateAppointmentActivity, or go on to add a new
 * one. A cursor loader fills the adapter and the shared field cur. A row tap reads that cursor row
 * into the SELECTED_* fields and rejects cities outside the service's list. It then either asks
 * for a missing pincode, runs a delivery check for service 82, or stores an AddressHolder and asks
 * the host to replace this fragment. A pincode typed into the dialog is first saved through the
 * address edit endpoint, then the profile is reloaded, and only then does the same service 82
 * branch run.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.PharmacySelectActivity;
import com.weldenex.alnenix.adapter.ExistingAddressAdapter;
import com.weldenex.alnenix.analytics.Analytics;
import com.weldenex.alnenix.api.CityApi;
import com.weldenex.alnenix.api.PincodeCheckApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.PrescriptionApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentAddressCallback;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.listeners.RecyclerViewClickListener;
import com.weldenex.alnenix.utils.SQLiteCursorLoader;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Selection state lives in fields because the row tap, the pincode dialog and several network
 * callbacks run at different times, and each rebuilds the AddressHolder from the same SELECTED_*
 * values.
 */
public class ExistingAddressFragment extends Fragment {
    private static final String TAG = "ExistingAddressFragment";
    /**
     * fragmentReplace on this callback moves the flow on once an address is chosen, while
     * activityAddressCallback.fragmentCall opens the add-address step.
     */
    FragmentCallback activityCallback;
    FragmentAddressCallback activityAddressCallback;
    private RecyclerView addressRecylerView;
    private Button add_new_address;
    private ViewGroup need_assistance_btn;
    private LinearLayout no_list_msg;
    private int serviceId;
    /**
     * Loader id passed to initLoader; the loader manager keys the loader by it, so a recreated
     * view reattaches to the existing loader.
     */
    private int ADDRESS_LOADER = 200;
    /**
     * Filled from the pincode check reply; checkPincodenew decides delivery by comparing message
     * to a fixed sentence.
     */
    public String updatedMessage = "";
    public String message = "";
    CreateAppointmentActivity parentActivity;
    private Dialog pincodeDilaog;
    /**
     * Stays 0 when the row's address_id does not parse as an integer, and that 0 is what
     * editAddressApi then sends as addressId.
     */
    private int SELECTED_ADDRESS_ID = 0;
    private String SELECTED_ADDRESS_PATIENTID, SELECTED_ADDRESS, SELECTED_LOCALITY, SELECTED_CITY, SELECTED_PINCODE, SELECTED_LAT, SELECTED_LONG;
    /**
     * Cursor from the last finished load; row taps read it by adapter position, so positions must
     * match cursor rows, and it is null after a loader reset.
     */
    Cursor cur;
    ExistingAddressAdapter addressAdapter;
    FragmentBackPress onBackPress;
    ProgressDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG,"been here");

        // The casts run in order, so if one fails the later fields stay null; the failure is only
        // logged, and the host must implement all three interfaces for onStart and the click
        // handlers to work.
        try {
            activityCallback = (FragmentCallback) activity;
            activityAddressCallback = (FragmentAddressCallback) activity;
            onBackPress = (FragmentBackPress) activity;

        } catch (Exception e) {
            Log.v("", "activity needs to implements fragment data pass" + e);
        }

    }

    @Override
    public void onStart() {
        Log.e(TAG,"been here");
        super.onStart();
        // Reports step index 1 to the host each time the fragment becomes visible, including after
        // returning from another screen.
        onBackPress.setCurrentFragment(1);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_existing_address, container, false);
        initView(view);
        Log.e(TAG,"been here");
        // Requires the host to be CreateAppointmentActivity; serviceId is read here, before the
        // adapter and click handlers that use it are created.
        parentActivity = (CreateAppointmentActivity) getActivity();
        serviceId = parentActivity.appointmentHolder.getService_id();
        // Clears any edit flag left by an earlier step, so the address flow begins as plain
        // selection.
        parentActivity.appointmentHolder.setEditAddressFlag(false);
        // The adapter starts with no cursor; onLoadFinished swaps the loaded rows in.
        addressAdapter = new ExistingAddressAdapter(getActivity(),null,serviceId);

        // initLoader reuses a loader already registered under this id and redelivers its cursor,
        // instead of running the query again.
        getLoaderManager().initLoader(ADDRESS_LOADER,null,new AddressLoader());

        addressRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressRecylerView.setHasFixedSize(true);
        addressRecylerView.setAdapter(addressAdapter);
        // Failures while hiding the tab and search layouts are swallowed, so the view is still
        // returned.
        try {
            parentActivity.getTablayout().setVisibility(View.GONE);
            parentActivity.getSearchLayout().setVisibility(View.GONE);
        } catch (Exception e) {

        }

        setToolbarTitle("Select Address");
        loadCities();
        loadPrescription();

        return view;
    }

    private void initView(View view){
        addressRecylerView = (RecyclerView) view.findViewById(R.id.rv_recylerview_list);
        add_new_address = (Button) view.findViewById(R.id.btn_add_address);
        no_list_msg = (LinearLayout) view.findViewById(R.id.zerostate);
        need_assistance_btn = (ViewGroup) view.findViewById(R.id.need_assistance_rl);
        need_assistance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG,"been here");

                HashMap<String, Object> propertyMap = new HashMap<String, Object>();
                propertyMap.put("service_name", Utils.getServiceName(serviceId));
                propertyMap.put("position", "select_address");
                // Passes the service name and the screen position "select_address" so the
                // assistance dialog knows where it was opened.
                parentActivity.showNeedAssistanceDialog(propertyMap);
            }
        });
        add_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"been here");

                Log.d(TAG, "onClick: ");
                // Cleared again right before fragmentCall, so the next screen treats the entry as
                // a new address rather than an edit.
                parentActivity.appointmentHolder.setEditAddressFlag(false);
                HashMap<String, Object> propertyMap = new HashMap<String, Object>();
                propertyMap.put("address", "add_new_address");
                // Associate the event with the integration
                Utils.pushCleverTapEvent(propertyMap, "pharmacy", getContext());
                Analytics.TuneAddressSegment("add_address", getActivity());
                activityAddressCallback.fragmentCall();
            }
        });
        addressRecylerView.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Log.e(TAG,"been here");

                    Analytics.TuneAddressSegment("seclected_address", getActivity());
                    HashMap<String, Object> propertyMap = new HashMap<String, Object>();
                    propertyMap.put("address", "select_address");
                    // Associate the event with the integration
                    Utils.pushCleverTapEvent(propertyMap, "pharmacy", getContext());
                    // The adapter position maps directly to a cursor row; if no cursor is loaded
                    // or the position is out of range, the tap is ignored.
                    if (cur != null && cur.moveToPosition(position)) {
                        String addressId = cur.getString(cur.getColumnIndex("address_id"));
                        SELECTED_ADDRESS_PATIENTID = cur.getString(cur.getColumnIndex("patient_id"));
                        SELECTED_ADDRESS = cur.getString(cur.getColumnIndex("address"));
                        SELECTED_LOCALITY = cur.getString(cur.getColumnIndex("locality"));
                        SELECTED_CITY = cur.getString(cur.getColumnIndex("cityname"));
                        SELECTED_PINCODE = cur.getString(cur.getColumnIndex("pincode"));
                        SELECTED_LAT = cur.getString(cur.getColumnIndex("latitude"));
                        SELECTED_LONG = cur.getString(cur.getColumnIndex("longitude"));
                        int ADDRESS_CITYID = cur.getInt(cur.getColumnIndex("cityid"));
                        // The city list is looked up by the service id as a string; a null list
                        // means no restriction, so any city passes. Example: serviceId 82 with
                        // list ["1","5"] and a row with cityid 3 shows the snackbar and stops.
                        ArrayList<String> cities_list = App.getAllCitiesServices().get(String.valueOf(serviceId));
                        if (cities_list != null && !cities_list.contains(String.valueOf(ADDRESS_CITYID))) {
                            Utils.showSnackBar("The selected Service is not available at this address", addressRecylerView);
                            return;
                        }
                        try {
                            // A non-numeric or null address_id falls back to 0 instead of aborting
                            // the selection.
                            SELECTED_ADDRESS_ID = Integer.parseInt(addressId);
                        }catch (Exception e){
                            SELECTED_ADDRESS_ID = 0;
                        }
                        // A pincode stored as "0", the text "null" or an empty string counts as
                        // missing and opens the dialog; a null value throws here and ends up in
                        // the outer catch.
                        if (SELECTED_PINCODE.equalsIgnoreCase("0") || SELECTED_PINCODE.equalsIgnoreCase("null")
                                || SELECTED_PINCODE.equalsIgnoreCase("")) {
                            showPincodeDialog();
                        } else {
                            // service 82 is delivered to the address, so the pincode is checked first
                            if (serviceId == 82) {
                                verifyPincodeForDelivery(SELECTED_PINCODE);
                            } else {
                                // Clears any date and time chosen earlier before the new address
                                // is stored.
                                parentActivity.appointmentHolder.setDatetime(null);
                                AddressHolder address_holder  = new AddressHolder(SELECTED_ADDRESS_ID, SELECTED_ADDRESS_PATIENTID, SELECTED_ADDRESS, SELECTED_LOCALITY, SELECTED_CITY, SELECTED_PINCODE, SELECTED_LAT, SELECTED_LONG);

                                parentActivity.appointmentHolder.setAddressHolder(address_holder);
                                activityCallback.fragmentReplace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
    /**
     * Casts the host again, so it relies on the same CreateAppointmentActivity requirement as
     * onCreateView.
     */
    private void setToolbarTitle(String title) {
        ((CreateAppointmentActivity) getActivity()).setToolbarTitle(title);
    }

    /**
     * Queues a city request for the current serviceId on the authenticated queue; the listeners
     * here read nothing from the reply.
     */
    public void loadCities() {
        final CityApi cityApi = new CityApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, serviceId);
        App.getVolleyQueue().add(cityApi);
    }

    private void verifyPincodeForDelivery(final String pincode) {
        // A non-cancelable spinner blocks the screen during the check; both the success and error
        // paths dismiss it so the user is never left stuck.
        final ProgressDialog pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        PincodeCheckApi api = new PincodeCheckApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    System.out.println("response = " + response);
                    // If the reply has no "data" object, data is null and optString throws; the
                    // exception is logged, the spinner is already gone, and no toast appears.
                    JSONObject data = response.optJSONObject("data");
                    message = "";
                    message = data.optString("message");
                    updatedMessage = message;
                    checkPincodenew(pincode);

                } catch (Exception e) {
                    Log.e("Exception", "Exception : " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }, pincode);
        // Sent on the queue without auth, unlike the address edit and profile calls.
        App.getVolleyQueuewithoutAuth().add(api);
    }

    private void showPincodeDialog() {
        Log.e(TAG,"been here");

        // Reuses the password-reset dialog layout: the two password rows are hidden and the mobile
        // number field and button are relabelled for pincode entry.
        pincodeDilaog = new Dialog(getActivity());
        pincodeDilaog.setContentView(R.layout.dialog_forgot_password);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pincodeDilaog.getWindow();
        lp.copyFrom(window.getAttributes());
        // This makes the pincodeDilaog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        pincodeDilaog.setTitle("Enter Pincode");
        final TextInputEditText cet_pincode = (TextInputEditText) pincodeDilaog.findViewById(R.id.cet_mobile_no);
        Button bt_verify_pincode = (Button) pincodeDilaog.findViewById(R.id.bt_verify_mobile_no);
        RelativeLayout newpassword = (RelativeLayout) pincodeDilaog.findViewById(R.id.new_rlPwdLayout);
        newpassword.setVisibility(View.GONE);
        RelativeLayout confirmpassword = (RelativeLayout) pincodeDilaog.findViewById(R.id.confirm_rlPwdLayout);
        confirmpassword.setVisibility(View.GONE);
        cet_pincode.setVisibility(View.VISIBLE);
        bt_verify_pincode.setVisibility(View.VISIBLE);
        bt_verify_pincode.setText("Check Availability");
        cet_pincode.setHint("Enter Pincode");
        bt_verify_pincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pincode = cet_pincode.getText().toString().trim();
                // Only an empty value is rejected after trimming; any other text goes straight to
                // editAddressApi with no format or length check.
                if (pincode.length() > 0) {
                    editAddressApi(pincode);

                } else {

                    Toast.makeText(getActivity(), "Please enter pincode", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The dialog stays open until loadPatientProfile succeeds and dismisses it.
        pincodeDilaog.show();
    }

    private void checkPincode(final String pincode) {
        // On any successful reply, stores the new pincode in the local address row, saves the
        // holder as JSON under "address" in preferences and finishes the host activity; the
        // message is stored but not used to decide anything, and errors are ignored.
        PincodeCheckApi api = new PincodeCheckApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("response = " + response);
                    JSONObject data = response.optJSONObject("data");
                    message = "";
                    message = data.optString("message");
                    updatedMessage = message;
                    if (pincodeDilaog != null) {
                        pincodeDilaog.dismiss();
                    }
                    SELECTED_PINCODE = pincode;
                    App.getDb().UpdateAddressPincodeBasedOnId(SELECTED_ADDRESS_ID, SELECTED_PINCODE);
                    AddressHolder address_holder  = new AddressHolder(SELECTED_ADDRESS_ID, SELECTED_ADDRESS_PATIENTID, SELECTED_ADDRESS, SELECTED_LOCALITY, SELECTED_CITY, SELECTED_PINCODE, SELECTED_LAT, SELECTED_LONG);

                    parentActivity.appointmentHolder.setAddressHolder(address_holder);
                    Gson gson = new Gson();
                    String json = gson.toJson(address_holder);
                    App.getPref().put("address", json);
                    getActivity().finish();

                } catch (Exception e) {
                    Log.e("Exception", "Exception : " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, pincode);
        App.getVolleyQueuewithoutAuth().add(api);
    }

    private void selectPharmacy() {
        Analytics.TuneAddressSegment(" pharmacy_requests", getActivity());
        // The address is already in appointmentHolder and preferences before this activity opens.
        final Intent intent = new Intent(getActivity(), PharmacySelectActivity.class);
        startActivity(intent);
    }

    public void checkPincodenew(String pincode) {
        // Case-insensitive match on the full sentence, including its final period. Example: "WE
        // DELIVER IN YOUR LOCATION." passes, but the same text without the period shows the
        // refusal toast.
        if (message.equalsIgnoreCase("We deliver in your location.")) {
            Toast.makeText(getActivity(), "We  deliver in your location", Toast.LENGTH_SHORT).show();
            // Built with the pincode argument rather than SELECTED_PINCODE, so a pincode typed
            // into the dialog is the one stored.
            AddressHolder address_holder  = new AddressHolder(SELECTED_ADDRESS_ID, SELECTED_ADDRESS_PATIENTID, SELECTED_ADDRESS, SELECTED_LOCALITY, SELECTED_CITY, pincode, SELECTED_LAT, SELECTED_LONG);

            parentActivity.appointmentHolder.setAddressHolder(address_holder);
            // Saved as Gson JSON under "address" in preferences as well as in appointmentHolder.
            App.getPref().put("address", new Gson().toJson(address_holder));
            selectPharmacy();
        } else {
            Toast.makeText(getActivity(), "Sorry we don't deliver in your location", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the selected address fields with the new pincode; on success the profile is reloaded,
     * while an error is only logged and the pincode dialog stays open for another try.
     */
    private void editAddressApi(final String pinCode) {
        Analytics.TuneAddressSegment("edit_address", getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("addressId", String.valueOf(SELECTED_ADDRESS_ID));
        params.put("address", SELECTED_ADDRESS);
        params.put("locality", SELECTED_LOCALITY);
        params.put("city", SELECTED_CITY);
        params.put("pincode", pinCode);

        String api_name = "address/edit";
        String URL = "https://api.homecare-app.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("", "Edit Address : " + jsonObject);
                loadPatientProfile(pinCode);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);

            }
        });
        App.getVolleyQueue().add(api);
    }

    public void loadPatientProfile(final String pinCode) {
        // The JSON with patientId and appKey is URL-encoded into the data parameter; if encoding
        // fails, the request goes out with an empty data value.
        String url = "https://api.homecare-app.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception e) {

        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Reached only through the pincode dialog flow, where pincodeDilaog has been
                // created.
                pincodeDilaog.dismiss();
                // Mirrors the row tap: service 82 runs the delivery check with the new pincode,
                // and any other service stores the address and moves on at once.
                if (serviceId == 82) {
                    if (dialog != null)
                        dialog.dismiss();
                    verifyPincodeForDelivery(pinCode);

                } else {
                    if (dialog != null)
                        dialog.dismiss();
                    // Uses the typed pinCode, and clears the date and time as the direct selection
                    // path does.
                    AddressHolder address_holder  = new AddressHolder(SELECTED_ADDRESS_ID, SELECTED_ADDRESS_PATIENTID, SELECTED_ADDRESS, SELECTED_LOCALITY, SELECTED_CITY, pinCode, SELECTED_LAT, SELECTED_LONG);

                    parentActivity.appointmentHolder.setAddressHolder(address_holder );
                    parentActivity.appointmentHolder.setDatetime(null);
                    activityCallback.fragmentReplace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The pincode dialog is left open on failure, so the user can press the button
                // again.
                Utils.showSnackBar("Network issue. Please try in a momemt.", addressRecylerView);
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    private void loadPrescription() {
        // Queued on the queue without auth with empty listeners, so the fragment itself uses no
        // part of the reply.
        final PrescriptionApi api = new PrescriptionApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.getVolleyQueuewithoutAuth().add(api);
    }

    /**
     * Connects the address query to the adapter and to the cur field used by row taps.
     */
    class AddressLoader implements LoaderManager.LoaderCallbacks<Cursor>{

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects rows where isdeleted is 0 for the current patient; the patient id is built
            // into the SQL text, so params stays null.
            final String WHERE = " where isdeleted = 0  and patient_id = '" + App.getCurrentUser().getPatientid() + "';";
            String QUERY = "SELECT * FROM table_address" + WHERE;
            String[] params = null;
            return new SQLiteCursorLoader(getActivity(),App.getDb(),QUERY,params) ;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // The swap comes before cur is set, so taps and the list both use the same cursor once
            // loading is done.
            addressAdapter.swapCursor(cursor);
            addressAdapter.notifyDataSetChanged();
            // With no rows, the zero-state message replaces the list and a snackbar prompts the
            // user to add an address.
            if (cursor.getCount() == 0) {
                no_list_msg.setVisibility(View.VISIBLE);
                addressRecylerView.setVisibility(View.GONE);
                Utils.showSnackBar("Please add an address", addressRecylerView);
            }
            cur = cursor;

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

            // Both references are dropped on reset so neither the adapter nor the tap handler
            // keeps using a cursor the loader is releasing.
            addressAdapter.swapCursor(null);
            cur = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
