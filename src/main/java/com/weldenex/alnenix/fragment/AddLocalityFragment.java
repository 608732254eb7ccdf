/*
 * Lets the user pick a locality for an appointment, either by typing text that is sent as a places
 * autocomplete request and then choosing a suggestion, or by tapping the current-location row,
 * which reads the app-wide current address. Either choice shows a progress dialog and starts
 * GeocoderTask, which fills the shared fields locality, city, mPincode, LATITUDE, LONGITUDE and
 * ltLng on a background thread. proceedWithLocality later reads those same fields. For service id
 * 82 it checks the pincode with the server, or asks for one in a dialog. On success it saves the
 * address as JSON and opens pharmacy search. For other services it hands an AddressHolder to the
 * parent activity. The flags enableWatcher and selected link the text watcher, the touch listener
 * and the list clicks, so that programmatic text changes do not start new searches.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.PharmacySearchActivity;
import com.weldenex.alnenix.api.GooglePlacesApi;
import com.weldenex.alnenix.api.PincodeCheckApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.pojo.GoogleAddress;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Receives connection callbacks for the location client built in onCreate. onCreateView casts the
 * host to CreateAppointmentActivity, so the fragment can only live in that activity.
 */
public class AddLocalityFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = "AddLocalityFragment";

    /**
     * Set in onAttach, but it stays null when the host does not implement FragmentCallback,
     * because that failure is only logged.
     */
    FragmentCallback activityCallback;
    public static final int MY_PERMISSIONS_REQUEST_READ_LOCATIONS = 200;
    // Location update intervals in milliseconds
    private static final long INTERVAL = 1000 * 10; //10 sec
    /**
     * Both intervals are passed to createLocationRequest: 10 * 1000 = 10000 ms and 5 * 1000 = 5000
     * ms.
     */
    private static final long FASTEST_INTERVAL = 1000 * 5; //5 sec

    private Dialog pincodeDilaog;
    private TextInputEditText localityView;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    /**
     * mPincode starts empty. GeocoderTask overwrites it with the geocoded postal code, which may
     * be null, and checkPincode overwrites it with a pincode the server accepted.
     */
    String mPincode = "", locality;
    ProgressDialog dialog;
    LocationRequest mLocationRequest;
    String city;
    /**
     * Kept as "lat,lng" and passed with every autocomplete query; any geocoded or current-location
     * coordinates replace the initial value.
     */
    String ltLng = "11.258753,75.780411";
    private Button proceed;
    private LinearLayout currentLocality;
    private ListView localityList;
    /**
     * Copied from the parent activity's appointment holder in onCreateView; proceedWithLocality
     * branches on whether it equals 82.
     */
    private int SERVICE_ID = 0;
    /**
     * Coordinates as strings. They stay empty until an address supplies them, and they are copied
     * into every AddressHolder built here.
     */
    private String LATITUDE = "", LONGITUDE = "";

    CreateAppointmentActivity parentActivity;

    /**
     * While false, typing does not trigger searches. It is cleared just before the code sets the
     * field's text itself, so that setText does not fire a fresh query. Touching the field or
     * onResume sets it again.
     */
    private boolean enableWatcher = true;
    /**
     * True only after a suggestion or the current location has been chosen; proceedWithLocality
     * refuses to continue while it is false, and touching the field resets it.
     */
    private boolean selected = false;
    /**
     * Backs the suggestion adapter. It is cleared whenever the text becomes empty and refilled on
     * every autocomplete response.
     */
    private ArrayList<String> tempList = new ArrayList<>();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callback only produces a log line here, not a crash.
        try {
            activityCallback = (FragmentCallback) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The location request is prepared before the client is built; the client is only
        // connected later, in onStart.
        createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart fired ..............");
        // Connecting here leads to onConnected, or to onConnectionFailed; onStop disconnects, so
        // the client is only connected while the fragment is started.
        mGoogleApiClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop fired ..............");
        mGoogleApiClient.disconnect();
        Logger.d(TAG, "isConnected ...............: " + mGoogleApiClient.isConnected());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_locality, container, false);
        localityView = (TextInputEditText) view.findViewById(R.id.edt_locality);
        localityList = (ListView) view.findViewById(R.id.locality_list);
        currentLocality = (LinearLayout) view.findViewById(R.id.current_locality);
        proceed = (Button) view.findViewById(R.id.proceed);

        // Pans the window rather than resizing it when the keyboard opens, so the layout under the
        // field is not squeezed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Throws ClassCastException if the host is not CreateAppointmentActivity; the toolbar
        // title and service id both come from that activity.
        parentActivity = (CreateAppointmentActivity) getActivity();
        parentActivity.setToolbarTitle("Select location");
        SERVICE_ID = parentActivity.appointmentHolder.getService_id();



        localityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Empties the suggestion backing list when the text was empty before this edit.
                if (s.length() == 0) {
                    tempList.clear();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (enableWatcher) {
                    // Searches start at three characters: "ab" does nothing, while "abc" sends a
                    // request. One or two characters leave the current list as it is, and empty
                    // text installs an empty adapter.
                    if (s.length() > 2) {
                        Log.e("text changed", "" + s);
                        searchInGoogle("" + s);
                    } else if (s.length() == 0) {
                        tempList.clear();
                        // The watcher can fire after the fragment is detached, when getActivity
                        // returns null and no adapter could be built.
                        if (getActivity() != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_locality, tempList);
                            localityList.setAdapter(adapter);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        localityView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                enableWatcher = true;
                selected = false;
                // Returning false lets the touch continue to the field normally, so focus and
                // cursor handling are unaffected.
                return false;
            }
        });


        localityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The watcher is turned off before setText, otherwise writing the chosen
                // suggestion into the field would start another search for it.
                enableWatcher = false;
                selected = true;
                String locality = (String) parent.getItemAtPosition(position);
                localityView.setText(locality);

                // This dialog cannot be cancelled; it closes only in GeocoderTask.onPostExecute,
                // once geocoding finishes or fails.
                dialog = new ProgressDialog(getContext());
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();

                localityList.setVisibility(View.GONE);
                // Geocodes the suggestion text to fill locality, city, pincode and coordinates
                // from the first match.
                new GeocoderTask().execute(locality);
            }
        });

        // Prefills the fields from the known current address. selected stays false, so the user
        // must still choose an entry before proceeding.
        if (App.getCurrentAddress() != null) {
            locality = App.getCurrentAddress().getSubLocality();
            city = App.getCurrentAddress().getLocality();
            LATITUDE = String.valueOf(App.getCurrentAddress().getLatitude());
            LONGITUDE = String.valueOf(App.getCurrentAddress().getLongitude());

        }

        currentLocality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on tap unless location permission is granted and a current
                // address is already known.
                if (Utils.isPermissionGranted(getActivity(), "location")) {
                    if (App.getCurrentAddress() != null) {
                        selected = true;
                        enableWatcher = false;
                        locality = App.getCurrentAddress().getSubLocality();
                        city = App.getCurrentAddress().getLocality();
                        ltLng = App.getCurrentAddress().getLatitude() + "," + App.getCurrentAddress().getLongitude();
                        LATITUDE = String.valueOf(App.getCurrentAddress().getLatitude());
                        LONGITUDE = String.valueOf(App.getCurrentAddress().getLongitude());
                        // Shows "sub, city" or only the city when the sublocality is null; for
                        // example, sublocality "A" and city "B" give "A, B".
                        localityView.setText((locality != null ? locality + ", " : "") + city);

                        dialog = new ProgressDialog(getContext());
                        dialog.setMessage("Please wait...");
                        dialog.setCancelable(false);
                        dialog.setIndeterminate(true);
                        dialog.show();
                        // Geocodes the sublocality, whose results may replace the values just
                        // copied. A null sublocality makes the geocoder throw, which the task
                        // catches, leaving these values in place.
                        new GeocoderTask().execute(locality);
                    }
                }

            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedWithLocality();
            }
        });

        return view;
    }


    /**
     * Requires an explicit choice first, then non-null locality and city, before building the
     * address.
     */
    private void proceedWithLocality() {

        if (!selected) {
            Utils.showSnackBar("Select address from list.", localityView);
        } else if (locCityValidation()) {
            // Used only in the non-82 branch; on the pincode path, checkPincode builds its own
            // holder after the server accepts the pincode.
            AddressHolder addressHolder = new AddressHolder(0, "", "", locality, city, mPincode,LATITUDE,LONGITUDE);

            if (SERVICE_ID == 82) {
                // A known pincode of one or more characters goes straight to the server; a null or
                // empty one means the user is asked to type it.
                if (mPincode != null && mPincode.length() >= 1) {
                    checkPincode(mPincode);
                } else {
                    showPincodeDialog();
                }
            } else {
                parentActivity.appointmentHolder.setAddressHolder(addressHolder);
                parentActivity.fragmentReplace();
            }
        }

    }


    public boolean locCityValidation() {
        // Only null is rejected, so empty strings for locality or city still pass.
        return (locality != null && city != null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the text while the watcher is on runs the empty-text branch, which also clears
        // the suggestion list. selected is not reset, so an earlier choice still counts for
        // proceed.
        localityView.setText("");
        enableWatcher = true;
        proceed.setEnabled(true);

        // Requests a current address only when none is known yet and permission exists, so the
        // current-location row has data on a later tap.
        if (App.getCurrentAddress() == null) {
            if (Utils.isPermissionGranted(getActivity(), "location")) {
                Utils.processCurrentLocation(getActivity());
            }
        }
    }


    /**
     * @param pQuery text to be searched with the Google Places API
     */
    public void searchInGoogle(String pQuery) {

        // Each response replaces the whole suggestion list with the place descriptions. Requests
        // are never cancelled, so the last response to arrive wins even if it answers an older
        // query.
        GooglePlacesApi api = new GooglePlacesApi(new Response.Listener<ArrayList<GoogleAddress>>() {
            @Override
            public void onResponse(ArrayList<GoogleAddress> response) {

                // Any exception while filling the list is swallowed, for example when the fragment
                // is no longer attached.
                try {
                    localityList.setVisibility(View.VISIBLE);
                    tempList.clear();
                    for (GoogleAddress address : response) {
                        tempList.add(address.getDescription());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_locality, tempList);
                    localityList.setAdapter(adapter);
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
            }
        }, "50", ltLng, pQuery);

        // Volley delivers the listener callbacks on the main thread, so the list can be updated
        // directly.
        App.getVolleyQueue().add(api);
    }

    private void showPincodeDialog() {
        // Reuses the forgot-password dialog layout, repurposing its mobile-number field and verify
        // button for pincode entry.
        pincodeDilaog = new Dialog(getActivity());
        pincodeDilaog.setContentView(R.layout.dialog_forgot_password);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pincodeDilaog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the pincodeDilaog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applying the copied attributes with MATCH_PARENT width stretches the dialog to the
        // screen width.
        window.setAttributes(lp);


        pincodeDilaog.setTitle("Enter Pincode");

        final TextInputEditText cet_pincode = (TextInputEditText) pincodeDilaog.findViewById(R.id.cet_mobile_no);
        Button bt_verify_pincode = (Button) pincodeDilaog.findViewById(R.id.bt_verify_mobile_no);
        cet_pincode.setVisibility(View.VISIBLE);
        bt_verify_pincode.setVisibility(View.VISIBLE);
        bt_verify_pincode.setText("Check Availability");
        cet_pincode.setHint("Enter Pincode");

        bt_verify_pincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pincode = cet_pincode.getText().toString().trim();

                // The input is trimmed first, so an entry of only spaces gets the toast instead of
                // a server call.
                if (pincode.length() > 0)
                    checkPincode(pincode);
                else
                    Toast.makeText(getActivity(), "Please enter pincode", Toast.LENGTH_SHORT).show();

            }
        });

        pincodeDilaog.show();
    }


    public void checkPincode(final String pQuery) {
        // Replaces any earlier progress dialog reference; both server callbacks dismiss whichever
        // one the field holds.
        dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        dialog.show();

        PincodeCheckApi api = new PincodeCheckApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null)
                    dialog.dismiss();
                try {
                    System.out.println("response = " + response);

                    // Success is decided only by this exact message, ignoring case; any other text
                    // gets the "don't deliver" toast. If "data" is missing, the null dereference
                    // falls into the catch and is only logged.
                    if (response.optJSONObject("data").optString("message").equalsIgnoreCase("We deliver in your location.")) {
                        Toast.makeText(getActivity(), "We  deliver in your location", Toast.LENGTH_SHORT).show();
                        if (pincodeDilaog != null)
                            pincodeDilaog.dismiss();

                        // Stored before building the holder, so the saved address carries the
                        // accepted pincode rather than the geocoded one.
                        mPincode = pQuery;

                        AddressHolder addressHolder = new AddressHolder(0, "", "", locality, city, mPincode,LATITUDE,LONGITUDE);
                        Gson gson = new Gson();
                        String json = gson.toJson(addressHolder);

                        // Saved as JSON under "address" in the app preferences. Pharmacy search is
                        // then opened and the host activity finished, so pressing back does not
                        // return to this screen.
                        App.getPref().put("address", json);
                        navigateToPharmacy();
                        getActivity().finish();
                    } else {
                        if (pincodeDilaog != null)
                            pincodeDilaog.dismiss();
                        Toast.makeText(getActivity(), "Sorry we don't deliver in your location", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Exception", "Exception : " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null)
                    dialog.dismiss();
                // The pincode dialog stays open on network errors, so the user can retry from it.
                Toast.makeText(getActivity(), "Unable to check pincode, please try again", Toast.LENGTH_SHORT).show();
            }
        }, pQuery);

        App.getVolleyQueuewithoutAuth().add(api);
    }

    private void navigateToPharmacy() {
        Intent intent = new Intent(getActivity(), PharmacySearchActivity.class);
        startActivity(intent);
    }



    /**
     * High-accuracy request with the 10 s and 5 s intervals, built in onCreate before the client
     * exists.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        startLocationUpdates();
    }

    protected void startLocationUpdates() {

        Log.d(TAG, "Location update started ..............: ");
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }


    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause; it only acts while the client is still connected.
        stopLocationUpdates();
    }

    /**
     * Reverse-geocodes mCurrentLocation into the app-wide current address. A null location does
     * nothing. An empty result list or a null locality throws inside the try, leaving the stored
     * address unchanged.
     */
    private void updateCurrentAddress() {

        if (mCurrentLocation != null) {
            Double lat = mCurrentLocation.getLatitude();
            Double lng = mCurrentLocation.getLongitude();

            Geocoder coder = new Geocoder(getActivity());
            try {
                Address address = coder.getFromLocation(lat, lng, 1).get(0);

                String locality = address.getLocality();

                // Maps "bengaluru" to "Bangalore" and "New delhi" to "Delhi", ignoring case, in
                // the same way GeocoderTask does.
                if (locality.equalsIgnoreCase("bengaluru")) {
                    address.setLocality("Bangalore");
                }

                if (locality.equalsIgnoreCase("New delhi")) {
                    address.setLocality("Delhi");
                }

                App.setCurrentAddress(address);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }



    protected void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "Location update stopped .......................");
        }
    }



    /**
     * Runs the forward geocoding off the main thread and writes the fragment's fields directly;
     * proceedWithLocality reads them only after the user taps proceed.
     */
    private class GeocoderTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... params) {

            String text = params[0];
            String colony = "";
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            // Getting at most one Address that matches the input text
            List<android.location.Address> geocoderResults = null;
            try {
                // Asks for at most one match; every failure below falls into the outer catch,
                // which leaves the fields in whatever state they had reached.
                geocoderResults = geocoder.getFromLocationName(text, 1);

                if (!geocoderResults.isEmpty()) {
                    Address address = geocoderResults.get(0);
                    // May be null, in which case the service-82 path asks the user for a pincode.
                    mPincode = address.getPostalCode();

                    if ("bengaluru".equalsIgnoreCase(address.getLocality())) {
                        address.setLocality("Bangalore");
                    }
                    if ("New Delhi".equalsIgnoreCase(address.getLocality())) {
                        address.setLocality("Delhi");
                    }

                    String cityName = address.getLocality();
                    try {
                        // Overwrites locality even when the match has no sublocality, so a
                        // previous locality is not kept.
                        colony = address.getSubLocality();
                        locality = colony;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Moves the search bias to this match, so later autocomplete queries centre on
                    // the chosen place.
                    ltLng = address.getLatitude() + "," + address.getLongitude();
                    LATITUDE = String.valueOf(address.getLatitude());
                    LONGITUDE = String.valueOf(address.getLongitude());
                    city = cityName;

                    // Fall back to reverse geocoding the coordinates when neither city nor locality is known
                    if (city == null && locality == null) {
                        // An empty reverse-geocoding result throws here, leaving city and locality
                        // null; locCityValidation then fails and proceed does nothing.
                        Address addInfailure = geocoder.getFromLocation(address.getLatitude(), address.getLongitude(), 1).get(0);
                        String failurelocality = addInfailure.getLocality();

                        if (failurelocality != null && failurelocality.trim().equalsIgnoreCase("bengaluru")) {
                            addInfailure.setLocality("Bangalore");
                        }

                        if (failurelocality != null && failurelocality.trim().equalsIgnoreCase("New Delhi")) {
                            addInfailure.setLocality("Delhi");
                        }

                        // Takes the sublocality and the normalized city name from the
                        // reverse-geocoded address.
                        locality = addInfailure.getSubLocality();
                        city = addInfailure.getLocality();
                    }

                }
            } catch (Exception e) {
                Log.d("geocoder", "in exception");
                e.printStackTrace();
            }

            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Long result) {
            // This runs on the main thread, so the shared dialog shown before the task started can
            // be dismissed here.
            if (dialog != null) {
                // The dialog is shown on the main thread before execute, so it is always created
                // by the time this runs.
                dialog.dismiss();
            }

            // Hides the suggestions for both the list-click and current-location paths, whatever
            // the geocoding result.
            localityList.setVisibility(View.GONE);
        }


    }


}
