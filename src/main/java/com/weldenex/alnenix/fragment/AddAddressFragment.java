/*
 * Collects an address for the appointment held by CreateAppointmentActivity. A locality comes from
 * Google Places suggestions that are geocoded on a background task, or from the current location,
 * read from App's cached Address or from GPS and network updates. Those paths write the shared
 * fields locality, city, mPincode, LATITUDE, LONGITUDE and ltLng, and saveAddress later reads
 * them. Saving checks the text, the city and the city's id in the local database. A signed-in
 * user's address is then posted and the profile reloaded; otherwise an AddressHolder goes into the
 * appointment holder. A missing pincode opens a pincode dialog first, and SERVICE_ID 82 adds a
 * delivery check that leads to PharmacySelectActivity.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import com.google.gson.Gson;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.PharmacySelectActivity;
import com.weldenex.alnenix.api.CityApi;
import com.weldenex.alnenix.api.GooglePlacesApi;
import com.weldenex.alnenix.api.PincodeCheckApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.pojo.GoogleAddress;
import com.weldenex.alnenix.utils.Utils;

import io.nlopez.smartlocation.SmartLocation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Extends FragmentManagePermission so askCompactPermissions is available, and acts as the touch
 * listener for the three address-type tag views.
 */
public class AddAddressFragment extends FragmentManagePermission implements View.OnTouchListener{
    /**
     * Request code passed with the location permission request in checkLocationPermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_LOCATIONS = 200;
    private EditText CompleteAddress;
    EditText edtPincode;
    String address;
    Button submit;
    Button back;
    AlertDialog pDialog;
    String city;
    String locality;
    ProgressDialog dialog;
    /**
     * Pincode typed into the getPincodeFromUser dialog; it is copied into mPincode before saving.
     */
    String updatedPincode = "";
    /**
     * Pincode sent with the address. When it is null or empty, saveAddress opens showPincodeDialog
     * instead of saving.
     */
    String mPincode = "";
    int cityId = 0;
    /**
     * Server id string taken from the add-address reply. It is parsed to an int for AddressHolder,
     * and 0 is used when it does not parse, as before any reply has set it.
     */
    String addressId = "";
    CreateAppointmentActivity parentActivity;
    /**
     * Backing list for the suggestion ListView. Each search reply clears it and refills it with
     * the place descriptions.
     */
    ArrayList<String> tempList = new ArrayList<>();
    /**
     * Comma-joined coordinate pair sent with every places search. It starts at a fixed pair and is
     * replaced whenever a cached, current or geocoded address supplies coordinates.
     */
    String ltLng = "11.258753,75.780411";
    FragmentCallback activityCallback;
    private LinearLayout currentLocality;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    String mLastUpdateTime;
    private ViewGroup need_assistance_btn;
    private Dialog pincodeDilaog;
    private Button proceed;
    LinearLayout tagLayout;
    TextView ofctag,hometag,othertag;
    String latLong ="";
    private FragmentBackPress fragmentBackPress;
    LocationRequest mLocationRequest;
    /**
     * Kept so onDestroyView can unregister the listener that getLocationFromGoogleFusedApi
     * registered with LocationManager.
     */
    private LocationListener mLocationListener;
    private static final String TAG = "AddressFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the host window when the soft keyboard opens, so the suggestion
        // list and proceed button are resized rather than hidden behind the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Number of saved home and office addresses in the local database. A count above zero disables
     * that tag and gives it the "used" icon.
     */
    int homeCount,offcCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach: ");
        // Both casts must succeed for later calls: onStart uses fragmentBackPress and
        // loadPatientProfile uses activityCallback. A host lacking either interface only logs
        // here, and the field stays null.
        try {
            activityCallback = (FragmentCallback)activity;
            fragmentBackPress= (FragmentBackPress) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    private ListView localityList;
    private EditText localityView;
    /**
     * Service id read from the appointment holder in onCreateView. It picks the snackbar prompt
     * and the city list, and 82 sends saving through checkPincode.
     */
    private int SERVICE_ID=0;
    /**
     * False while the fragment fills localityView itself, after a suggestion or the current
     * location is picked, so that setText does not start another search. A touch on the field, or
     * onResume, sets it back to true.
     */
    private boolean enableWatcher=true;
    /**
     * Update intervals in milliseconds, used by createLocationRequest: 10 s normal, 5 s fastest.
     */
    private static final long INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 5000;
    /**
     * Coordinates as strings, sent unchanged to the server and stored in AddressHolder. They stay
     * empty until a geocoded suggestion or a current-location tap sets them.
     */
    private String LATITUDE = "";
    private String LONGITUDE = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_add_locality, container, false);
        need_assistance_btn = (ViewGroup)view.findViewById(R.id.need_assistance_rl);
        localityView = (EditText) view.findViewById(R.id.edt_locality);
        localityList = (ListView) view.findViewById(R.id.locality_list);
        CompleteAddress = (EditText) view.findViewById(R.id.edt_complete_address);
        currentLocality = (LinearLayout) view.findViewById(R.id.current_locality);
        proceed = (Button)view.findViewById(R.id.proceed);
        tagLayout = (LinearLayout)view.findViewById(R.id.taglayout);
        ofctag = (TextView)view.findViewById(R.id.ofctag);
        hometag = (TextView)view.findViewById(R.id.hometag);
        othertag = (TextView)view.findViewById(R.id.otherstag);
        ofctag.setOnTouchListener(this);
        hometag.setOnTouchListener(this);
        othertag.setOnTouchListener(this);
        need_assistance_btn.setClickable(true);
        need_assistance_btn.setEnabled(true);

        parentActivity = ((CreateAppointmentActivity) getActivity());
        // Hides the host's tab and search layouts while the form is shown. Any exception, such as
        // a null layout, is only printed, so the form still opens.
        try {
            parentActivity.getTablayout().setVisibility(View.GONE);
            parentActivity.getSearchLayout().setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Passes the service name and a fixed position label to the host's assistance dialog.
        need_assistance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> propertyMap=new HashMap<String,Object>();
                propertyMap.put("service_name",Utils.getServiceName(SERVICE_ID));
                propertyMap.put("position","Appointment_Time");
                parentActivity.showNeedAssistanceDialog(propertyMap);
            }
        });


        parentActivity = ((CreateAppointmentActivity) getActivity());
        parentActivity.setToolbarTitle("Add Address");
        // SERVICE_ID has to be read before loadCities, because loadCities passes it to the CityApi
        // constructor.
        SERVICE_ID = parentActivity.appointmentHolder.getService_id();
        // Queues the city request; the form does not wait for it.
        loadCities();

        // Chooses the prompt by service id; any other id shows no snackbar.
        if (SERVICE_ID==2||SERVICE_ID==1||SERVICE_ID==3){

            Utils.showSnackBar("Please enter your address to see available slots\n", container);

        }else if (SERVICE_ID==82||SERVICE_ID==66){

            Utils.showSnackBar("Please enter the address for home delivery\n", container);

        }


        // If an existing address is being edited, prefill the fields with it.
        if (((CreateAppointmentActivity) getActivity()).appointmentHolder.getAddressHolder() != null && ((CreateAppointmentActivity) getActivity()).appointmentHolder.getEditAddressFlag()== true) {
            CompleteAddress.setText(((CreateAppointmentActivity) getActivity()).appointmentHolder.getAddressHolder().getAddress());
            localityView.setText(((CreateAppointmentActivity) getActivity()).appointmentHolder.getAddressHolder().getLocality() + "," + ((CreateAppointmentActivity) getActivity()).appointmentHolder.getAddressHolder().getCity());
        }
        // Any touch means the user is typing again, so searches are re-enabled. Returning false
        // lets the EditText still handle the touch.
        localityView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                enableWatcher=true;
                return false;
            }
        });

        localityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // When the text was empty before this change, stale suggestions are dropped before
                // new ones arrive.
                if (charSequence.length() == 0)
                    tempList.clear();


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // A search is sent on every change once the text is longer than two characters.
                // For example, "abc" triggers one and "ab" does not. Replies fill the list in the
                // order they arrive.
                if (enableWatcher) {
                    if (charSequence.length() > 2) {
                        Log.e("text changed", ""+charSequence);
                        searchInGoogle("" + charSequence);
                    }
                    else if (charSequence.length() == 0) {
                        tempList.clear();
                        if (getActivity() != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_locality, tempList);
                            localityList.setAdapter(adapter);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The watcher is turned off before setText, so the chosen description does not
                // trigger another search.
                enableWatcher=false;
                String locality = (String) adapterView.getItemAtPosition(position);
                localityView.setText(locality);
                // Non-cancelable spinner that GeocoderTask.onPostExecute dismisses. Geocoding runs
                // off the UI thread because Geocoder lookups block.
                dialog = new ProgressDialog(getContext());
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();
                localityList.setVisibility(View.GONE);
                new GeocoderTask().execute(locality);
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The button is disabled for 5 seconds so a double tap cannot post the address
                    // twice; onResume also re-enables it.
                    Utils.hideKeyboard(getActivity());
                    proceed.setEnabled(false);
                    proceed.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            proceed.setEnabled(true);
                        }
                    }, 5000);
                    saveAddress();


            }
        });


        // Seeds locality, city and ltLng from the cached current address. mPincode and
        // LATITUDE/LONGITUDE are not set here; only the current-location tap or a geocoded
        // suggestion sets them.
        if (App.getCurrentAddress() != null) {
            locality = App.getCurrentAddress().getSubLocality();
            city = App.getCurrentAddress().getLocality();
            ltLng = App.getCurrentAddress().getLatitude()+","+App.getCurrentAddress().getLongitude();

        }

        currentLocality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without location permission the tap only requests it, so the user has to tap
                // again after granting.
                if(Utils.isPermissionGranted(getActivity(), "location")) {
                    enableWatcher = false;
                    if (App.getCurrentAddress() != null) {
                        Log.d("debug",""+ App.getCurrentAddress());
                        mPincode = App.getCurrentAddress().getPostalCode();
                        locality = App.getCurrentAddress().getSubLocality();
                        city = App.getCurrentAddress().getLocality();
                        ltLng = App.getCurrentAddress().getLatitude() + "," + App.getCurrentAddress().getLongitude();
                        LATITUDE = String.valueOf(App.getCurrentAddress().getLatitude());
                        LONGITUDE = String.valueOf(App.getCurrentAddress().getLongitude());
                        // Builds the shown text, leaving out null parts. For example, locality
                        // "Sector 4", city "Northtown" and pincode "560001" give "Sector 4,
                        // Northtown, 560001", and a null locality gives "Northtown, 560001".
                        localityView.setText("" + (locality != null ? locality + ", " : "") + city + (mPincode != null ? ", " + mPincode : ""));


                    }
                    else{
                        Log.d("updateui", "onClick: updateui men ghussa hai");
                        // No cached address yet, so updateUI starts a location lookup.
                        updateUI();
                    }
                }
                else{
                    checkLocationPermission();
                }
            }
        });

        // Counts are read once per view creation and reused by onTouch to choose the tag icons.
        homeCount= App.getDb().getHomeCount();
        offcCount = App.getDb().getOfficeCount();
        // Disabling the view also stops its touch listener from being called, so an existing home
        // or office address cannot be chosen again from this form.
        if (homeCount>0){
            hometag.setClickable(false);
            hometag.setFocusable(false);
            hometag.setEnabled(false);
            hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_used,0,0);
        }
        if (offcCount>0){
            ofctag.setClickable(false);
            ofctag.setFocusable(false);
            ofctag.setEnabled(false);
            ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_used,0,0);
        }
        return view;
    }

    /**
     * Builds a pincode prompt from its layout. The dialog and its buttons must be assigned before
     * backCallback and submitCallback, since both listeners refer to those fields.
     */
    private void getPincodeFromUser() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pincode_myaddressfragment, null);

        builder.setView(dialogView);

        edtPincode = (EditText) dialogView.findViewById(R.id.pincode);
        pDialog = builder.create();
        back = (Button) dialogView.findViewById(R.id.backto_myaddressfragment);
        submit = (Button) dialogView.findViewById(R.id.submit_myaddressfragment);
        pDialog.show();
        backCallback();
        submitCallback();
    }

    private void submitCallback() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input goes into mPincode before saveAddress. An empty entry still
                // reaches saveAddress, which then opens showPincodeDialog.
                updatedPincode = edtPincode.getText().toString().trim();
                Log.e("PIN--------->", updatedPincode);
                mPincode = updatedPincode;
                saveAddress();
                pDialog.dismiss();
            }
        });
    }

    private void backCallback() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the prompt without changing mPincode.
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the watcher and the proceed button after returning to the screen. When permission
        // is held but no address is cached, a location update is started so a later
        // current-location tap can find one.
        enableWatcher=true;
        proceed.setEnabled(true);
        if (App.getCurrentAddress() == null && Utils.isPermissionGranted(getActivity(), "location")) {
            Utils.processCurrentLocation(getActivity());
        }

    }


    /**
     * Queues a CityApi request for the current SERVICE_ID on App's Volley queue.
     */
    public void loadCities() {
        final CityApi cityApi = new CityApi(
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },SERVICE_ID
        );
        App.getVolleyQueue().add(cityApi);
    }

    public void searchInGoogle(String text) {
        // Sends "50", ltLng and the typed text. On a reply the list is shown, tempList is replaced
        // with the descriptions and a new adapter is set. Any exception, such as a null activity
        // after detach, is swallowed. Errors are only logged, so the list keeps its previous
        // suggestions.
        GooglePlacesApi api = new GooglePlacesApi(
                new Response.Listener<ArrayList<GoogleAddress>>() {
                    @Override
                    public void onResponse(ArrayList<GoogleAddress> addresses) {
                        try {
                            localityList.setVisibility(View.VISIBLE);
                            tempList.clear();
                            for (GoogleAddress address : addresses) {
                                tempList.add(address.getDescription());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_locality, tempList);
                            localityList.setAdapter(adapter);
                        } catch (Exception e) {

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("", "Volley Error : " + volleyError);
                    }
                }, "50", ltLng, text);
        App.getVolleyQueue().add(api);
    }

    public void saveAddress() {

        Log.d(TAG, "saveAddress: ");
        // The checks run in order and stop at the first false. addressValidation sets field
        // errors, locCityValidation may open the city dialog, and checkCityServiciable needs a
        // city id in the local database. Every failure ends in the same "Invalid Address"
        // snackbar.
        if (addressValidation()&&locCityValidation()&&(checkCityServiciable(city))) {
            // Stored in a field because showPincodeDialog and checkPincode build their
            // AddressHolder from it later.
            address = CompleteAddress.getText().toString();
         // A non-null getCurrentUser means the address is posted to the server. Otherwise it is kept
         // only in the appointment holder, with no network call unless SERVICE_ID is 82.
         if (App.getCurrentUser() != null) {
                // Without a pincode the dialog opens; its button carries on the save once a
                // pincode is entered.
                if ((mPincode==null)||(mPincode.length()<1)){
                    showPincodeDialog();
                }
                else if (SERVICE_ID == 82) {
                    checkPincode(mPincode);
                } else {
                    proceedToSaveAddress();
                }
            } else {
             // When addressId does not parse, temp_addressid falls back to 0. The field is reused
             // by showPincodeDialog's guest branch.
             try {
                 temp_addressid= Integer.parseInt(addressId);
             }catch (Exception e){
                 temp_addressid=0;
             }
             // Guest holder with an empty patient id. It is only stored by the final branch below;
             // the other two build their own.
             AddressHolder addressHolder = new AddressHolder(temp_addressid, "", address, locality, city, mPincode, LATITUDE,LONGITUDE);
              if ((mPincode==null)||(mPincode.length()<1)){
                  showPincodeDialog();

                }
              else
                    if (SERVICE_ID == 82) {
                    checkPincode(mPincode);
                } else {
                    // Clears the chosen datetime before storing the new address, then lets the
                    // activity replace this fragment.
                    parentActivity.appointmentHolder.setDatetime(null);
                    parentActivity.appointmentHolder.setAddressHolder(addressHolder);
                    parentActivity.fragmentReplace();
                }
            }
        } else {
            Utils.showSnackBar("Invalid Address",localityView);
        }
    }

    /**
     * Returns true only for a non-blank address and a trimmed locality longer than five
     * characters; for example, six characters pass. The setError checks below run on their own
     * thresholds and only mark the fields.
     */
    public boolean addressValidation() {
        Log.d(TAG, "addressValidation: ");
        boolean valid = true;
        String addressText = CompleteAddress.getText().toString();
        String localityText = localityView.getText().toString();

        if (((addressText.trim()).length() <= 0) || ((localityText.trim()).length() <= 5)){

            valid = false;

        }

        if ((addressText.trim()).length() < 1) {
            CompleteAddress.setError("Please enter your address");
        }
        if ((localityText.trim()).length() < 5) {
            localityView.setError("Please enter valid address");
        }
        return valid;
    }

    /**
     * Pincode Dialog
     */
    private void showPincodeDialog() {

        pincodeDilaog = new Dialog(getActivity());
        pincodeDilaog.setContentView(R.layout.dialog_pincode);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pincodeDilaog.getWindow();
        // copyFrom keeps the window's current attributes, so only width and height change when
        // they are applied.
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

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

                if (mPincode.length() > 0) {

                    if (SERVICE_ID == 82) {
                        checkPincode(mPincode);
                    } else {

                        pincodeDilaog.dismiss();

                        if (App.getCurrentUser() != null) {
                            proceedToSaveAddress();
                        } else {
                            // Uses the address saved by saveAddress and the temp_addressid it
                            // computed before opening this dialog.
                            AddressHolder addressHolder = new AddressHolder(temp_addressid, "", address, locality, city, mPincode, LATITUDE,LONGITUDE);
                            parentActivity.appointmentHolder.setDatetime(null);
                            parentActivity.appointmentHolder.setAddressHolder(addressHolder);

                            parentActivity.fragmentReplace();

                        }

                    }

                } else {

                    Toast.makeText(getActivity(), "Please enter pincode", Toast.LENGTH_SHORT).show();
                }

            }
        });

        pincodeDilaog.show();


    }

    /**
     * This method calls volley webservice and validate pincode
     *
     * @param pQuery Pincode enters by the Patient
     */
    public void checkPincode(final String pQuery) {
        dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        dialog.show();

        final PincodeCheckApi api = new PincodeCheckApi(

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed first so the spinner closes on every reply path, including a
                        // reply whose parsing throws.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            System.out.println("response = " + response);

                            // A reply without a "data" object makes optJSONObject return null. The
                            // resulting exception is caught below and only logged.
                            if (response.optJSONObject("data").optString("message").equalsIgnoreCase("We deliver in your location.")) {
                                Toast.makeText(getActivity(), "We  deliver in your location", Toast.LENGTH_SHORT).show();

                                if (pincodeDilaog != null) {
                                    pincodeDilaog.dismiss();
                                }

                                // The checked value becomes the saved pincode, which matters when
                                // the call came from the pincode dialog.
                                mPincode = pQuery;

                                if (App.getCurrentUser() != null) {
                                    proceedToSaveAddress();
                                } else {
                                    AddressHolder addressHolder = new AddressHolder(0, "", address, locality, city, mPincode, LATITUDE,LONGITUDE);

                                    // The guest address is kept as Gson JSON under the "address"
                                    // preference key, where the next screen can read it.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(addressHolder);
                                    App.getPref().put("address", json);
                                    selectPharmacy();
                                    // Finishing after startActivity removes the host from the back
                                    // stack, so back does not return to this form.
                                    getActivity().finish();
                                }

                            } else {

                                if (pincodeDilaog != null) {
                                    pincodeDilaog.dismiss();
                                }

                                Toast.makeText(getActivity(), "Sorry we don't deliver in your location", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("Exception", "Exception : " + e);
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only close the spinner; the pincode dialog, if open,
                        // stays open for another try.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        error.printStackTrace();
                    }
                }, pQuery);

        App.getVolleyQueuewithoutAuth().add(api);

    }

    /**
     * Returns true only when both city and locality are set. A null city opens the city chooser
     * and returns false. Picking a city there only sets the field, so the user has to press
     * proceed again. A set city with a null locality returns false with no prompt.
     */
    public boolean locCityValidation() {
        boolean correct = false;
        if (city == null) {
            showCityDialog(SERVICE_ID);
        } else if (locality != null && city != null) {

            correct = true;
        }
        return correct;
    }

    /**
     * Posts the address for the signed-in user. The city must map to an id in the local database,
     * or a "Non Servicable Area" snackbar is shown. A reply with address_id keeps the spinner up
     * and reloads the profile. A reply without it closes the spinner and shows the reply's
     * message.
     */
    private void proceedToSaveAddress(){
        Log.d(TAG, "proceedToSaveAddress: ");
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();

        String dummyCityID = App.getDb().getCityId(city, false);
        if (dummyCityID != null) {
            // The local database returns the id as a string, so it is parsed here.
            cityId = Integer.parseInt(dummyCityID);
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
            params.put("address", address);
            params.put("locality", locality);
            params.put("city", city);
            params.put("pincode", mPincode);
            params.put("latitude", LATITUDE);
            params.put("longitude",LONGITUDE);
           // Address type from the touched tag; it holds nothing until one of the tags is touched.
           params.put("type",addressTag);
            // The endpoint version travels as a query parameter.
            String api_name = "address/add?version=3";
            String URL = "https://api.homecare.example/patientapp/" + api_name;

            PostApi api = new PostApi(Request.Method.POST,
                    URL,
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            Log.d(TAG, "onResponse: result : "+jsonObject);
                            try {

                                if (jsonObject.has("address_id")) {
                                    addressId = String.valueOf(jsonObject.getInt("address_id"));
                                    // The spinner stays open; loadPatientProfile's listeners
                                    // dismiss it.
                                    loadPatientProfile();
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    Log.i("", "message " + jsonObject.getString("message"));

                                }

                            } catch (Exception e) {
                                // Covers a reply that has neither address_id nor message, where
                                // getString throws.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Log.e(TAG, "Volley Error : " + volleyError);

                        }
                    });

            App.getVolleyQueue().add(api);

        } else {
            dialog.dismiss();
            Utils.showSnackBar("Non Servicable Area.",localityView);

        }
    }

    /**
     * Fetches the profile with a URL-encoded JSON of patientId and appKey in the data query
     * parameter; if encoding fails the URL is sent without it. The reply body is not read. On
     * success the AddressHolder is built from the form, the shared fields and the new addressId.
     * SERVICE_ID 82 then stores it in preferences and opens pharmacy selection; other services
     * clear the datetime and let the host replace this fragment.
     */
    public void loadPatientProfile() {
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");

            url = url + encoded_params;
        } catch (Exception e1) {
        }
        final ProfileApi patientApi = new ProfileApi(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(dialog!=null) {
                            dialog.dismiss();
                        }
                        Integer temp_addressid=0;
                        try {
                            temp_addressid= Integer.parseInt(addressId);
                        }catch (Exception e){
                            temp_addressid=0;
                        }
                        // The address is re-read from the field at reply time, so edits made while
                        // the request was pending are included.
                        String address = CompleteAddress.getText().toString();

                        AddressHolder addressHolder = new AddressHolder(temp_addressid, App.getCurrentUser().getPatientid(), address, locality, city, mPincode,LATITUDE,LONGITUDE);

                        parentActivity.appointmentHolder.setAddressHolder(addressHolder);

                        if (SERVICE_ID == 82) {
                            Gson gson = new Gson();
                            String json = gson.toJson(addressHolder);
                            App.getPref().put("address", json);
                            selectPharmacy();
                            getActivity().finish();
                        } else {
                            parentActivity.appointmentHolder.setDatetime(null);

                            activityCallback.fragmentReplace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The address was already added on the server, but on this error it is not
                        // stored in the appointment holder.
                        Utils.showSnackBar("Network issue. Please try in a momemt.",localityView);

                    }
                },
                url, App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);
    }

    private void selectPharmacy() {
        Intent i = new Intent(getActivity(), PharmacySelectActivity.class);
        startActivity(i);

    }

    /**
     * Hides the keyboard only when a view has focus, because the window token comes from that
     * focused view.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds a high-accuracy LocationRequest with the 10 s interval and 5 s fastest interval.
     */
    protected void createLocationRequest() {   // sets the update intervals and priority of location requests


        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reverse-geocodes mCurrentLocation to one Address and caches it in App. When there is no
     * result or no locality, the exception is printed and the cached address is left unchanged.
     */
    private void updateCurrentAddress() {

        if (mCurrentLocation != null) {
            Double lat = mCurrentLocation.getLatitude();
            Double lng = mCurrentLocation.getLongitude();

            Geocoder coder = new Geocoder(getActivity());

            try {
                Address address = coder.getFromLocation(lat, lng, 1).get(0);
                String locality = address.getLocality();
                // Renames two spellings, compared without regard to case, so the same city name is
                // stored whichever one the geocoder returns.
                if (locality.equalsIgnoreCase("bengaluru")) {
                    address.setLocality("Bangalore");
                }

                if (locality.equalsIgnoreCase("New delhi")) {
                    address.setLocality("Delhi");
                }
                App.setCurrentAddress(address);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * With a cached address it fills the fields and the text; the pincode is only shown, not
     * copied into mPincode. Otherwise, if any location provider is on, it shows a cancelable
     * spinner and starts a location lookup. If no provider is on, it offers to open the system
     * location settings.
     */
    private void updateUI() {
        if (App.getCurrentAddress() != null) {
            Address address = App.getCurrentAddress();
            String pincode = address.getPostalCode();
            locality = address.getSubLocality();
            city = address.getLocality();
            ltLng = address.getLatitude()+","+address.getLongitude();
            localityView.setText(locality + ", " + city + ", " + pincode);

        } else {

            // SmartLocation reports whether any provider is enabled, which decides between
            // starting a lookup and sending the user to the settings.
            if (SmartLocation.with(getActivity()).
                    location().
                    state().
                    isAnyProviderAvailable()) {
                dialog = new ProgressDialog(getActivity());
                Toast.makeText(getContext(),"Smart location started",Toast.LENGTH_LONG).show();
                dialog.setCancelable(true);
                dialog.setMessage("Please wait...");
                dialog.show();
                Log.d(TAG, "current locality");
                getLocationFromGoogleFusedApi();

            } else {

                final android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(getActivity());
                b.setTitle("Settings");
                b.setMessage("Please Enable Location Settings.");
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(locationIntent);
                    }
                });

                b.create().show();


            }
        }
    }

    /**
     * Hands the fix to Utils.processCurrentLocation, then fills the fields from whatever address
     * App holds afterwards. LATITUDE and LONGITUDE are not changed here. A null address throws
     * inside the try, and the user gets a toast asking for manual entry.
     */
    private void processCurrentLocation(Location location) {
        Utils.processCurrentLocation(getContext(), location);
        try {
            Address address = App.getCurrentAddress();
            mPincode = address.getPostalCode();
            locality = address.getSubLocality();
            city = address.getLocality();
            ltLng = address.getLatitude() + "," + address.getLongitude();
            localityView.setText("" + (locality != null ? locality + ", " : "") + city + (mPincode != null ? ", " + mPincode : ""));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to find your location, Please add address manually.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Needs either fine or coarse location permission; without both nothing happens and updateUI's
     * cancelable spinner stays until dismissed. A last GPS fix younger than five minutes is used
     * at once. Otherwise one listener is registered on both GPS and network providers.
     */
    private void getLocationFromGoogleFusedApi() {
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            final Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.d(TAG, "getLocationFromGoogleFusedApi: "+ loc);
            // 300*1000 ms is five minutes. For example, a fix 240000 ms old is used, while one
            // 360000 ms old, or no fix at all, starts updates.
            boolean older_than_5min = loc == null || System.currentTimeMillis() - loc.getTime() > 300*1000;
            if(loc!=null&&!older_than_5min)
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
                processCurrentLocation(loc);
            }
            else {
                final LocationListener locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        Log.d(TAG, "onLocationChanged: "+location);

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        processCurrentLocation(location);

                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };
                // Updates arrive at most every 1000 ms and after at least 500 m of movement. Each
                // one dismisses the spinner and refills the fields, so later fixes overwrite
                // earlier ones until onDestroyView removes the listener.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 500, locationListener);
                mLocationListener = locationListener;
            }
        }
    }

    /**
     * Forward-geocodes the picked suggestion on a worker thread and writes the shared location
     * fields from there. Its Long result carries nothing. onPostExecute runs on the UI thread once
     * the work ends, even after an exception.
     */
    private class GeocoderTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... addresses) {
            String address = addresses[0];
            try {


                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                // Asks for at most one match. An empty list leaves every field as it was.
                List<Address> addressList = geocoder.getFromLocationName(address, 1);
                if (!addressList.isEmpty()) {
                    Address ad = addressList.get(0);

                    // May set mPincode to null when the match has no postal code, in which case
                    // saveAddress later asks for one.
                    mPincode = ad.getPostalCode();

                    // A match with no locality throws here. The outer catch then leaves city,
                    // locality and the coordinates as they were before.
                    if (ad.getLocality().equalsIgnoreCase("bengaluru")) {
                        ad.setLocality("Bangalore");

                    }
                    if (ad.getLocality().equalsIgnoreCase("New Delhi")) {
                        ad.setLocality("Delhi");

                    }
                    String cityName = ad.getLocality();
                    try {
                        String sublocality =ad.getSubLocality();
                        locality = sublocality;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    ltLng = ad.getLatitude()+","+ad.getLongitude();
                    LATITUDE= String.valueOf(ad.getLatitude());
                    LONGITUDE= String.valueOf(ad.getLongitude());

                    city = cityName;
                    // When the forward match lacks a city or sublocality, a reverse lookup at its
                    // coordinates supplies both. Either can still come back null.
                    if (city == null || locality == null) {

                        Address addre = geocoder.getFromLocation(ad.getLatitude(), ad.getLongitude(), 1).get(0);
                        String localityy = addre.getLocality();
                        if (localityy.trim().equalsIgnoreCase("bengaluru")) {
                            addre.setLocality("Bangalore");
                        }
                        if (localityy.trim().equalsIgnoreCase("New Delhi")) {
                            addre.setLocality("Delhi");
                        }



                        locality =addre.getSubLocality();
                        city = addre.getLocality();

                        Log.d("geocoder", ad.getLocality() + " in failure");
                        Log.d("geocoder", ad.getSubLocality() + " in failure");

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
            // Closes the spinner started by the suggestion tap and hides the list, so the
            // full-address field is reachable.
            if (dialog != null) {
                dialog.dismiss();
            }
            localityList.setVisibility(View.GONE);
            CompleteAddress.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Lists the cities the local database holds for the service. Tapping one sets city without
     * resuming the save; cancel leaves city unchanged.
     */
    private void showCityDialog(int serviceId) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Please select your city");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        ArrayList<String> list = App.getDb().getCityList(serviceId);
        String cityArry[] = new String[list.size()];
        list.toArray(cityArry);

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
     * Requests both location permissions through the helper library; each outcome is only logged.
     */
    private void askForPermission() {
        askCompactPermissions(new String[]{ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION}, new PermissionResult() {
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
    /**
     * Requests both permissions only when neither is granted. Because the request goes through the
     * activity, its result is delivered to the activity.
     */
    private void checkLocationPermission() {

        if ((ActivityCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_READ_LOCATIONS);
        }
    }

    /**
     * Address type sent as "type" when posting: "home", "office" or "others".
     */
    String addressTag;
    /**
     * Id passed to guest AddressHolders. saveAddress sets it, and showPincodeDialog reuses it.
     */
    Integer temp_addressid=0;
    /**
     * Handles every touch event on a tag, not just taps. It selects the touched tag, sets
     * addressTag and redraws the icons: the selected icon for the chosen tag, "used" for a type
     * whose saved count is above zero, and "add" otherwise. Returning false leaves normal touch
     * handling in place.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final HashMap<String, Object> propertyMap = new HashMap<>();
        switch (view.getId()){
            case R.id.hometag:
                hometag.setSelected(true);
                othertag.setSelected(false);
                ofctag.setSelected(false);
                addressTag="home";
                Log.d("tag",addressTag);
                if (offcCount>0){
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_used,0,0);
                }
                else {
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_add,0,0);
                }
                hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_selected,0,0);
                othertag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_other_add,0,0);
                break;
            case R.id.ofctag:
                hometag.setSelected(false);
                othertag.setSelected(false);
                ofctag.setSelected(true);
                addressTag="office";
                Log.d("tag",addressTag);
                if (homeCount>0){
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_used,0,0);
                }
                else {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_add,0,0);
                }
                othertag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_other_add,0,0);
                ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_selected,0,0);
                break;
            case R.id.otherstag:
                hometag.setSelected(false);
                othertag.setSelected(true);
                ofctag.setSelected(false);
                addressTag="others";
                Log.d("tag",addressTag);
                // The two fixed tags get their icons from the four count combinations. For
                // example, homeCount 1 and offcCount 0 give home "used" and office "add".
                if (homeCount>0&&offcCount>0){
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_used,0,0);
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_used,0,0);
                }
                else if (homeCount>0){
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_used,0,0);
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_add,0,0);
                }
                else if (offcCount>0){
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_used,0,0);
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_add,0,0);
                }
                else {
                    hometag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_home_add,0,0);
                    ofctag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_work_add,0,0);
                }
                othertag.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_other_selected,0,0);
                break;
        }
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Tells the host which fragment is current each time this one starts.
        fragmentBackPress.setCurrentFragment(2);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener exists only if location updates were requested. Removing it here stops GPS
        // and network updates from writing into views that are gone.
        if (mLocationListener != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }
    /**
     * Returns true exactly when the local database has an id for the city. saveAddress calls this
     * only after locCityValidation has confirmed city is non-null.
     */
    private boolean checkCityServiciable(String city){
        boolean correct = true;
        String dummyCityID = App.getDb().getCityId(city, false);

        if (dummyCityID == null) {
            correct=false;
        }
        return correct;
    }
}
