/*
 * Collects a new or edited postal address for the signed-in user, posts it to the backend, then
 * reloads the profile and hands control back through a callback. Typing in the locality field
 * sends a places search once the text is longer than two characters. Tapping a suggestion geocodes
 * it on a background task that fills locality, city, pincode and coordinates, while the
 * current-location row copies them from the app-wide cached Address. These shared fields are read
 * by saveAddress, which validates the form, may ask for a missing pincode, and then calls the add
 * or edit request. Edit mode (type 2 with an "obj" argument) prefills the form from JSON and locks
 * the locality inputs, while add mode greys out Home or Office tags already stored in the local
 * database.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.api.CityApi;
import com.weldenex.alnenix.api.GooglePlacesApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentAddressCallback;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.pojo.GoogleAddress;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Extends the permission-helper fragment so askCompactPermissions is available, and serves as the
 * touch listener for the three address-tag views.
 */
public class AddMyAddressFragment extends FragmentManagePermission implements View.OnTouchListener {

    private static final String TAG = "AddressFragment";
    /**
     * Update interval in milliseconds for createLocationRequest: 1000 * 10 = 10000 ms.
     */
    private static final long INTERVAL = 1000 * 10;
    /**
     * Fastest update interval in milliseconds for createLocationRequest: 1000 * 5 = 5000 ms.
     */
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * Request code passed to ActivityCompat.requestPermissions in checkLocationPermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_LOCATIONS = 200;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    String mLastUpdateTime;
    LocationRequest mLocationRequest;
    private EditText localityView;
    /**
     * Trimmed text from the getPincodeFromUser dialog, held before it is copied into mPincode.
     */
    String updatedPincode = "";
    /**
     * Pincode sent by the add request. In add mode a null value makes saveAddress open the pincode
     * dialog. It is set from edit JSON, the geocoder, the cached current address or one of the
     * pincode dialogs.
     */
    String mPincode = "";
    private EditText CompleteAddress;
    /**
     * Comma-joined "lat,lng" text sent with every places search. It is replaced by the cached
     * current address in onCreateView, the current-location click, updateUI and GeocoderTask.
     */
    String ltLng = "11.258753,75.780411";
    String address;
    /**
     * Sub-locality sent by the add request. A null value fails locCityValidation in add mode.
     */
    String locality;
    /**
     * City sent by the add request. A null value makes locCityValidation open the city picker.
     */
    String city;
    private ListView localityList;
    private LinearLayout currentLocality;
    private Button proceed;
    /**
     * Backing list for the suggestion adapter, cleared and refilled on each places response.
     */
    ArrayList<String> tempList = new ArrayList<>();
    Button submit;
    MyAddress parentActivity;
    /**
     * Single progress dialog shared by geocoding, add, edit and profile loading. Later callbacks
     * dismiss whichever instance was assigned last.
     */
    ProgressDialog dialog;
    /**
     * Set from the edit JSON. In edit mode these are what the edit request sends and what
     * locCityValidation checks, in place of city and locality.
     */
    String editcity,editlocality;
    /**
     * 2 selects edit mode. It is read from the arguments only when "obj" is present, otherwise it
     * stays 0 (add mode).
     */
    int type;
    EditText edtPincode;
    AlertDialog pDialog;
    FragmentCallback activityCallback;
    FragmentAddressCallback activityAddressCallback;
    private FragmentBackPress fragmentBackPress;
    Button back;
    LinearLayout tagLayout;
    TextView ofctag,hometag,othertag;
    /**
     * Sent as "type". onTouch sets it to lowercase "home", "office" or "others", and edit mode
     * loads it from JSON. In add mode it stays null until a tag is touched.
     */
    String addressTag;
    private Dialog pincodeDilaog;
    /**
     * Home and office counts from the local database, read in add mode only. A count above 0
     * disables that tag and shows its "used" icon, and onTouch uses the counts to restore icons.
     */
    int homeCount;
    int offcCount;
    private ViewGroup need_assistance_btn;
    /**
     * Coordinates sent by the add request. Only the current-location click and GeocoderTask set
     * them, so they stay "" if neither ran.
     */
    private String LATITUDE = "";
    private String LONGITUDE = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window resize its content while the soft keyboard is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Tags this screen for the session-recording library.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_my_address));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Passed to CityApi and to the database city-list lookup. It stays 0 in this class.
     */
    private int SERVICE_ID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_locality, container, false);
        localityView = (EditText) view.findViewById(R.id.edt_locality);
        localityList = (ListView) view.findViewById(R.id.locality_list);
        CompleteAddress = (EditText) view.findViewById(R.id.edt_complete_address);
        currentLocality = (LinearLayout) view.findViewById(R.id.current_locality);
        proceed = (Button) view.findViewById(R.id.proceed);
        tagLayout = (LinearLayout) view.findViewById(R.id.taglayout);
        need_assistance_btn = (ViewGroup) view.findViewById(R.id.need_assistance_rl);
        ofctag = (TextView) view.findViewById(R.id.ofctag);
        hometag = (TextView) view.findViewById(R.id.hometag);
        othertag = (TextView) view.findViewById(R.id.otherstag);
        ofctag.setOnTouchListener(this);
        hometag.setOnTouchListener(this);
        othertag.setOnTouchListener(this);


        // The host activity must be MyAddress, otherwise this cast throws ClassCastException.
        parentActivity = (MyAddress) getActivity();
        parentActivity.setToolbarTitle("Add Address");

        // The fragment must be created with an arguments Bundle, since containsKey is called on it
        // directly.
        Bundle args = getArguments();
        if (args.containsKey("obj")) {
            type = args.getInt("type");
            // With "obj" present but a type other than 2, neither the prefill nor the tag-count
            // block runs.
            if (type == 2) {
            String result = args.getString("obj");
            if (result.length() > 0) {

                // optString returns "" for a missing key, so the edit fields are empty strings
                // rather than null once parsing succeeds.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    editcity = jsonObject.optString("location");
                    editlocality = jsonObject.optString("locality");
                    address = jsonObject.optString("address");
                    addressId = jsonObject.optString("addressId");
                    mPincode = jsonObject.optString("pincode");
                    addressTag = jsonObject.optString("addressType");
                    CompleteAddress.setText(jsonObject.optString("address"));
                    // With locality X and location Y the field shows "X,Y" with no space, which
                    // passes addressValidation when longer than 5 characters.
                    localityView.setText(jsonObject.optString("locality") + "," + jsonObject.optString("location"));
                    // Locality input is locked while editing, because the edit request sends
                    // editlocality and editcity from the JSON rather than anything picked here.
                    localityView.setEnabled(false);
                    currentLocality.setClickable(false);
                    currentLocality.setEnabled(false);

                    // Compared ignoring case, so a server value "Home" and the lowercase "home"
                    // set by onTouch both match.
                    if ("Home".equalsIgnoreCase(addressTag)) {
                        hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_selected, 0, 0);
                    } else if ("Office".equalsIgnoreCase(addressTag)) {
                        ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_selected, 0, 0);
                    } else if ("Others".equalsIgnoreCase(addressTag)) {
                        othertag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_other_selected, 0, 0);
                    }

                } catch (Exception ex) {
                }
            }
        }
        } else {

        homeCount = App.getDb().getHomeCount();
        offcCount = App.getDb().getOfficeCount();

        // Disabled tags get no onTouch calls, because Android delivers touch-listener events only
        // to enabled views.
        if (homeCount > 0) {
            hometag.setClickable(false);
            hometag.setFocusable(false);
            hometag.setEnabled(false);
            hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_used, 0, 0);
        }

        if (offcCount > 0) {
            ofctag.setClickable(false);
            ofctag.setFocusable(false);
            ofctag.setEnabled(false);
            ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_used, 0, 0);
        }
        }

        // Queues a CityApi request whose listeners do nothing with the response.
        loadCities();

        localityView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the field re-enables the watcher that a suggestion pick or
                // current-location click switched off.
                enableWatcher = true;
                return false;
            }
        });

        localityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // When the previous text was empty, old suggestions are dropped before the new
                // character arrives.
                if (charSequence.length() == 0) {
                    tempList.clear();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (enableWatcher) {
                    // A search needs more than two characters; for example, typing "abc" sends a
                    // request on the third keystroke, and every later keystroke sends another one.
                    if (charSequence.length() > 2) {
                        Log.e("text changed", charSequence + "");
                        searchInGoogle("" + charSequence);
                    } else {
                        // Only an empty field clears the list. At one or two characters the last
                        // suggestions stay on screen.
                        if (charSequence.length()==0) {
                            tempList.clear();
                            // A detached fragment has no activity to build an adapter with, so the
                            // reset is skipped.
                            if (getActivity() != null) {
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_locality, tempList);
                                localityList.setAdapter(adapter);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        localityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Switched off before setText so that putting the chosen suggestion into the field
                // does not start another search.
                enableWatcher = false;
                String locality = (String) adapterView.getItemAtPosition(i);
                localityView.setText(locality);
                // Dismissed in GeocoderTask.onPostExecute once geocoding finishes or fails.
                dialog = new ProgressDialog(getContext());
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();
                localityList.setVisibility(View.GONE);
                // Geocoder lookups block, so they run in AsyncTask.doInBackground. The results are
                // written straight into this fragment's fields.
                new GeocoderTask().execute(locality);
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeated taps for 5000 ms so one address is not submitted twice. onResume
                // also re-enables the button.
                proceed.setEnabled(false);
                proceed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceed.setEnabled(true);
                    }
                }, 5000L);
                saveAddress();
            }
        });

        // Primes the search bias, locality and city from the cached address without touching
        // pincode or LATITUDE/LONGITUDE.
        if (App.getCurrentAddress() != null) {
            locality = App.getCurrentAddress().getSubLocality();
            city = App.getCurrentAddress().getLocality();
            ltLng = App.getCurrentAddress().getLatitude() + "," + App.getCurrentAddress().getLongitude();
        }

        currentLocality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isPermissionGranted(getActivity(), "location")) {
                    // With locality "A", city "B" and pincode "1" the field shows "A, B, 1". A
                    // null locality or pincode is left out, but a null city is printed as "null".
                    enableWatcher = false;//to avoid address suggestion when get data from google maps address
                    if (App.getCurrentAddress() != null) {
                        Log.d("debug", "" + App.getCurrentAddress());
                        locality = App.getCurrentAddress().getSubLocality();
                        city = App.getCurrentAddress().getLocality();
                        ltLng = App.getCurrentAddress().getLatitude() + "," + App.getCurrentAddress().getLongitude();
                        LATITUDE = String.valueOf(App.getCurrentAddress().getLatitude());
                        LONGITUDE = String.valueOf(App.getCurrentAddress().getLongitude());
                        mPincode = App.getCurrentAddress().getPostalCode();
                        localityView.setText("" + (locality != null ? locality + ", " : "") + city + (mPincode != null ? ", " + mPincode : ""));
                    } else {
                        // The cached address is null here, so updateUI only shows its "unable to
                        // find" snackbar.
                        updateUI();
                    }
                } else {
                    // Only requests the permission. The user must tap the row again after granting
                    // it.
                    checkLocationPermission();
                }
            }
        });

        need_assistance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> mapValues = new HashMap<String,Object>();
                // Puts the integer resource id R.id.serviceName and this class's simple name into
                // the map for the activity's assistance dialog.
                mapValues.put("service_name", R.id.serviceName);
                mapValues.put("position", AddMyAddressFragment.this.getClass().getSimpleName());
                parentActivity.showNeedAssistanceDialog(mapValues);
            }
        });

        return view;
    }

    @Override
    public void onResume()

    {
        super.onResume();
        // Resets the watcher and the proceed button in case they were left off before the fragment
        // was paused.
        enableWatcher = true;
        proceed.setEnabled(true);

        if(App.getCurrentAddress()==null){
            // Starts a location lookup through Utils only when no address is cached and permission
            // is already granted.
            if(Utils.isPermissionGranted(getActivity(), "location")) {
                Utils.processCurrentLocation(getActivity());
            }
        }
    }

    /**
     * Queues a city request for SERVICE_ID. Both listeners ignore the outcome.
     */
    public void loadCities() {
        CityApi cityApi = new CityApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, SERVICE_ID);
        App.getVolleyQueue().add(cityApi);
    }

    /**
     * Builds a places autocomplete request from the typed text, biased by ltLng. Each response
     * replaces the visible suggestions.
     */
    public void searchInGoogle(String text) {
        GooglePlacesApi gPlaceApi = new GooglePlacesApi(new Response.Listener<ArrayList<GoogleAddress>>() {
            @Override
            public void onResponse(ArrayList<GoogleAddress> addressArrayList) {
                // getActivity can be null if the response arrives after the fragment detaches, and
                // the catch swallows the resulting failure.
                try {
                    localityList.setVisibility(View.VISIBLE);
                    tempList.clear();
                    for (GoogleAddress address : addressArrayList) {
                        tempList.add(address.getDescription());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_locality, tempList);
                    localityList.setAdapter(adapter);

                } catch (Exception ex) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
            }
        }, "50", ltLng, text);

        Log.e("Checking the lat lng", "" + ltLng);

        App.getVolleyQueue().add(gPlaceApi);
    }

    /**
     * Address id sent by the edit request, loaded from the edit JSON or set from the add response.
     */
    String addressId = "";
    int cityId = 0;
    /**
     * Gates the places search in onTextChanged. It is turned off after programmatic setText calls.
     */
    private boolean enableWatcher = true;
    String latLong = "";

    /**
     * Runs addressValidation first and locCityValidation only if that passes. With no current user
     * nothing happens and nothing is shown. Edit mode goes to editAddressApi whatever the pincode
     * is. Add mode opens the pincode dialog only when mPincode is null.
     */
    public void saveAddress() {
        if (addressValidation() && locCityValidation()) {
            address = CompleteAddress.getText().toString();
            address = address;
            if (App.getCurrentUser() != null) {
                if (type == 2) {
                    editAddressApi();
                } else {
                    if (mPincode==null)
                    {
                        showPincodeDialog();

                    }

                    else{
                        proceedToSaveAddress();
                    }
                }
            }
        } else {
            Utils.showSnackBar("Invalid Address", localityView);
        }
    }

    /**
     * Fails when the address is blank after trimming or the trimmed locality text is 5 characters
     * or fewer, setting a field error for the cases it checks.
     */
    public boolean addressValidation() {
        boolean valid = true;
        String address = CompleteAddress.getText().toString();
        String autoComplete = localityView.getText().toString();

        if (address.trim().length() <= 0 || autoComplete.trim().length() <= 5) {
            valid = false;
            if (address.trim().length() < 1) {
                CompleteAddress.setError("Please enter your address");
            }
            if (autoComplete.trim().length() < 5) {
                localityView.setError("Please enter valid address");
            }
        }
        return valid;
    }

    /**
     * In edit mode only null edit fields fail, which happens when the JSON was never parsed. In
     * add mode a null city opens the city picker and fails this attempt. A city picked there is
     * stored, but saving needs another tap.
     */
    public boolean locCityValidation() {
        boolean valid = true;

        if (type == 2) {
            if (editlocality == null || editcity == null) {
                valid = false;
            }

        } else {
            if (city == null) {
                valid = false;
                showCityDialog(SERVICE_ID);
            } else {
                if (locality == null || city == null) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * The server reports success by returning address_id. On success the progress dialog is dismissed
     * later, in loadPatientProfile. LATITUDE and LONGITUDE are sent as "" unless the current location or
     * a picked suggestion set them.
     */
    private void proceedToSaveAddress() {
        // A new dialog replaces the shared field, so later callbacks dismiss this instance.
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("address", address);
        params.put("locality", locality);
        params.put("city", city);
        params.put("pincode", mPincode);
        params.put("latitude", LATITUDE);
        params.put("longitude", LONGITUDE);
        params.put("type", addressTag);
        String api_name = "address/add?version=3";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    if (result.has("address_id")) {
                        // getInt throws if address_id is not numeric. The catch below then only
                        // dismisses the dialog.
                        addressId = String.valueOf(result.getInt("address_id"));
                        loadPatientProfile();
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Shows the server's "message". If that key is missing, getString throws
                        // and the catch handles it.
                        Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                        Log.i("", "message " + result.getString("message"));
                    }
                } catch (Exception ex) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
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

    String addressType = "Home";

    /**
     * Builds an alert dialog from its own layout, shows it, then wires the back and submit
     * buttons. The fields edtPincode, submit, back and pDialog must be set before the wiring calls
     * read them.
     */
    private void getPincodeFromUser() {

        AlertDialog.Builder pincodeDialog = new AlertDialog.Builder(getActivity());
        View pincodeDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pincode_myaddressfragment, null);
        pincodeDialog.setView(pincodeDialogView);
        edtPincode = (EditText) pincodeDialogView.findViewById(R.id.pincode);
        pDialog = pincodeDialog.create();

        back = (Button) pincodeDialogView.findViewById(R.id.backto_myaddressfragment);
        submit = (Button) pincodeDialogView.findViewById(R.id.submit_myaddressfragment);

        pDialog.show();

        backCallback();
        submitCallback();


    }

    private void submitCallback() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Trimmed input replaces mPincode, so the rerun of saveAddress treats the pincode
                // as known and goes to the add request in add mode.
                updatedPincode = edtPincode.getText().toString().trim();
                Log.e("PIN--------->", updatedPincode);

                mPincode = updatedPincode;
                // Reruns the full validation before the dialog is dismissed.
                saveAddress();
                pDialog.dismiss();
            }
        });


    }

    private void backCallback() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });


    }

    /**
     * Appends the URL-encoded JSON of patientId and appKey after "data=". If encoding throws, the
     * request is still sent with nothing after "data=". Both outcomes dismiss the shared progress
     * dialog.
     */
    public void loadPatientProfile() {
        String api_name = "profile";
        String url = "https://api.homecare.example/patientapp/" + api_name + "?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Relies on MyAddressFragment's static callback already being set, or this throws
                // NullPointerException. It passes an empty string and 4.
                MyAddressFragment.activityAddressCallback.fragmentCall("",4);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A failed profile reload keeps the user on this screen with a snackbar, even
                // though the address request itself already succeeded.
                Utils.showSnackBar("Network issue. Please try in a momemt.", localityView);
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    public void hideSoftKeyboard() {
        // A window token is needed to hide the keyboard, so nothing happens when no view has
        // focus.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Forward-geocodes the picked suggestion off the UI thread, filling pincode, locality, city
     * and coordinates. The Long result is always 0 and is not used.
     */
    private class GeocoderTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... localities) {
            String localityText = localities[0];
            try {
                Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
                // Asks for at most one match. Geocoder I/O failures land in the outer catch,
                // leaving the fields as they were.
                List<Address> addresses = geoCoder.getFromLocationName(localityText, 1);
                if (!addresses.isEmpty()) {

                    Address ad = addresses.get(0);
                    // Overwritten even when the match has no postal code, and a null value later
                    // makes saveAddress open the pincode dialog.
                    mPincode = ad.getPostalCode();
                    // City names are normalised ignoring case: "bengaluru" becomes "Bangalore" and
                    // "New Delhi" becomes "Delhi".
                    if (ad.getLocality() != null && ad.getLocality().equalsIgnoreCase("bengaluru")) {
                        ad.setLocality("Bangalore");
                    }
                    if (ad.getLocality() != null && ad.getLocality().equalsIgnoreCase("New Delhi")) {
                        ad.setLocality("Delhi");
                    }
                    // This local variable shadows the city field. The field is assigned from it
                    // further down.
                    final String city = ad.getLocality();

                    try {
                        String subLocality = ad.getSubLocality();
                        locality = subLocality;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Coordinates are stored both as the search bias string and as the separate
                    // values the add request sends.
                    ltLng = "" + ad.getLatitude() + "," + ad.getLongitude();
                    LATITUDE = String.valueOf(ad.getLatitude());
                    LONGITUDE = String.valueOf(ad.getLongitude());
                    AddMyAddressFragment.this.city = city;
                    // if city or locality is still missing, reverse-geocode the coordinates
                    if (AddMyAddressFragment.this.city == null || AddMyAddressFragment.this.locality == null) {
                        // get(0) throws on an empty result, and a null locality makes trim throw.
                        // The outer catch keeps the forward-geocode values in both cases.
                        Address addInfailure = (geoCoder.getFromLocation(ad.getLatitude(), ad.getLongitude(), 1)).get(0);
                        String failurelocality = addInfailure.getLocality();
                        if (failurelocality.trim().equalsIgnoreCase("bengaluru")) {
                            addInfailure.setLocality("Bangalore");
                        }
                        if (failurelocality.trim().equalsIgnoreCase("New Delhi")) {
                            addInfailure.setLocality("Delhi");
                        }
                        // Replaces both locality and city, even if the forward step had already
                        // found one of them.
                        AddMyAddressFragment.this.locality = addInfailure.getSubLocality();
                        AddMyAddressFragment.this.city = addInfailure.getLocality();
                        Log.d("geocoder", ad.getLocality() + " in failure");
                        Log.d("geocoder", ad.getSubLocality() + " in failure");
                    }
                }
            } catch (Exception e) {
                Log.d("geocoder","in exception");
                e.printStackTrace();

            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the UI thread after doInBackground, whether or not geocoding succeeded.
            if (dialog != null) {
                dialog.dismiss();
            }
            localityList.setVisibility(View.GONE);
            CompleteAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures high-accuracy updates every 10 s, accepting them as often as every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reverse-geocodes mCurrentLocation into the app-wide cached address, normalising the city
     * name the same way GeocoderTask does. A null locality or an empty result throws and is
     * caught, leaving the cache unchanged.
     */
    private void updateCurrentAddress() {
        if (mCurrentLocation != null) {
            Double lat = mCurrentLocation.getLatitude();
            Double lng = mCurrentLocation.getLongitude();
            Geocoder coder = new Geocoder(getActivity());
            List<Address> addresses;
            try {
                addresses = coder.getFromLocation(lat, lng, 1);
                Address ad = addresses.get(0);
                final String locality = ad.getLocality();
                if (locality.equalsIgnoreCase("bengaluru")) {
                    ad.setLocality("Bangalore");
                }
                if (locality.equalsIgnoreCase("New delhi")) {
                    ad.setLocality("Delhi");
                }
                App.setCurrentAddress(ad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies sub-locality, city, coordinates text and pincode from the cached address. LATITUDE
     * and LONGITUDE are not set here. A null part is shown as "null" in the "locality, city" text.
     */
    private void updateUI() {
        String currentLocality;
        if (App.getCurrentAddress() != null) {
            Address currentLocation = App.getCurrentAddress();
            locality = currentLocation.getSubLocality();
            city = currentLocation.getLocality();
            ltLng = "" + currentLocation.getLatitude() + "," + currentLocation.getLongitude();
            currentLocality = locality + ", " + city;
            localityView.setText(currentLocality);
            mPincode = currentLocation.getPostalCode();
        } else {
            Utils.showSnackBar("Unable to find your location, please enter manually.", localityView);
        }
    }

    /**
     * Lists the database cities for serviceId in a single-choice dialog. Choosing one sets city
     * and closes the dialog without restarting the save.
     */
    private void showCityDialog(int serviceId) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Please select your city");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        ArrayList<String> cities = App.getDb().getCityList(serviceId);
        // Copied into an array because ArrayAdapter.addAll is given the varargs form.
        String[] cityArry = new String[cities.size()];
        cities.toArray(cityArry);
        arrayAdapter.addAll(cityArry);
        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        city = arrayAdapter.getItem(which);
                    }
                });
        builderSingle.show();
    }

    /**
     * Runs for every touch event on an enabled tag and returns false, so the views still handle
     * the touch normally. Each tag sets addressTag to its lowercase name and restores the other
     * icons from homeCount and offcCount.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.hometag:
                hometag.setSelected(true);
                othertag.setSelected(false);
                ofctag.setSelected(false);
                addressTag = "home";
                Log.d("tag", addressTag);
                // For example, tapping Home with offcCount 1 shows Office's "used" icon, and with
                // 0 shows its "add" icon.
                if (offcCount > 0) {
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_used, 0, 0);
                } else {
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_add, 0, 0);
                }
                hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_selected, 0, 0);
                othertag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_other_add, 0, 0);
                break;
            case R.id.ofctag:
                hometag.setSelected(false);
                othertag.setSelected(false);
                ofctag.setSelected(true);
                addressTag = "office";
                Log.d("tag", addressTag);
                if (homeCount > 0) {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_used, 0, 0);
                } else {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_add, 0, 0);
                }
                othertag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_other_add, 0, 0);
                ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_selected, 0, 0);
                break;
            case R.id.otherstag:
                hometag.setSelected(false);
                othertag.setSelected(true);
                ofctag.setSelected(false);
                addressTag = "others";
                Log.d("tag", addressTag);

                // Four combinations of existing home and office addresses decide which of those
                // two tags show "used" or "add" icons.
                if (homeCount > 0 && offcCount > 0) {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_used, 0, 0);
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_used, 0, 0);
                } else if (homeCount > 0) {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_used, 0, 0);
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_add, 0, 0);
                } else if (offcCount > 0) {
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_used, 0, 0);
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_add, 0, 0);
                } else {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_add, 0, 0);
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_work_add, 0, 0);
                }
                othertag.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_other_selected, 0, 0);
                break;
        }
        return false;
    }


    private void askForPermission() {
        // Requests both location permissions through the helper library. The callbacks only log
        // the result.
        askCompactPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                Log.d("extlib", "granted");
            }

            @Override
            public void permissionDenied() {
                Log.d("extlib", "denied");
            }

            @Override
            public void permissionForeverDienid() {

            }
        });
    }

    private void checkLocationPermission() {
        // Requests permission only when neither fine nor coarse location is granted, so either one
        // is enough to skip the prompt.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_READ_LOCATIONS);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends the edit without pincode or coordinates, using editlocality and editcity from the
     * original JSON.
     */
    private void editAddressApi() {
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("addressId", String.valueOf(addressId));
        params.put("address", address);
        params.put("locality", editlocality);
        params.put("city", editcity);
        params.put("type", addressTag);
        String api_name = "address/edit";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("", "Edit Address : " + jsonObject);
                // Starts at 200, so a response without a numeric "status" counts as success and
                // reloads the profile.
                int status = 200;
                try {
                    status = jsonObject.getInt("status");
                } catch (Exception ex) {

                }
                if (status == 200) {
                    loadPatientProfile();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(parentActivity, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        App.getVolleyQueue().add(api);
    }

    /**
     * Builds a full-width pincode dialog. Its button only checks that the trimmed text is
     * non-empty before calling proceedToSaveAddress directly, without running saveAddress
     * validation again.
     */
    private void showPincodeDialog() {

        pincodeDilaog  = new Dialog(getActivity());
        pincodeDilaog.setContentView(R.layout.dialog_pincode);


        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = pincodeDilaog.getWindow();
        // Copies the window's current attributes so that only width and height change when they
        // are set back.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        pincodeDilaog.setTitle("Enter Pincode");


        final EditText cet_pincode = (EditText) pincodeDilaog.findViewById(R.id.cet_pincode);
        Button bt_verify_pincode = (Button) pincodeDilaog.findViewById(R.id.bt_verify_pincode);

        cet_pincode.setVisibility(View.VISIBLE);
        bt_verify_pincode.setVisibility(View.VISIBLE);

        bt_verify_pincode.setText("Check Availability");
        cet_pincode.setHint("Enter Pincode");
        bt_verify_pincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mPincode = cet_pincode.getText().toString().trim();
                // Empty input shows a toast and leaves the dialog open. Any non-empty text is
                // accepted as the pincode.
                if (mPincode.length()>0){

                    proceedToSaveAddress();
                    pincodeDilaog.dismiss();
                }
                else
                {
                    Toast.makeText(getActivity(), "Please enter pincode", Toast.LENGTH_SHORT).show();
                }
            }
        });
        pincodeDilaog.show();

    }
}
