/*
 * Shows a map with the patient's fixed position and the clinician's live position, and draws a
 * driving route between them. onCreate reads the intent extras and attaches a Firebase value
 * listener to the clinician's node, and each update is turned through Gson into a LocationPojo
 * held in mCurrentLocation. The listener and onMapReady share that field and mMap, so whichever of
 * them runs second draws the clinician marker and asks the Directions web service for a route
 * through Volley. The decoded overview polyline replaces any earlier route. The call icon places a
 * phone call and asks for the CALL_PHONE permission first when it is missing.
 */
package com.weldenex.alnenix.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.LocationPojo;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the async map callback and as the click listener for the call icon, the only view it
 * is registered on.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private static final String TAG = "MapsActivity";

    private GoogleMap  mMap;
    private MapView mapView;

    private TextView appointmentServiceTV, appointmentdateTv, clinicianTv;
    private ImageView callIv;
    private Toolbar mToolbar;


    /**
     * Kept so each location update can remove the old clinician marker before adding a new one.
     */
    private Marker mClinicianMarker;
    private Marker mPatientMarker;
    /**
     * Holds the one visible route, which is removed before every redraw.
     */
    private Polyline mRoutePolyline;

    /**
     * Both the reference and the listener are kept so onDestroy can detach the listener.
     */
    private DatabaseReference mClinicianRef;
    private ValueEventListener mClinicianListener;

    /**
     * Only one progress dialog exists at a time, because getPathData dismisses the previous one
     * before creating a new one.
     */
    private ProgressDialog dialog;

    private String clinicianId;
    private String patientLatitude;
    private String patientLongitude;
    private String service = "";
    private String clinicianName;
    /**
     * Latest clinician location from Firebase, or null until the first snapshot arrives;
     * onMapReady reads it to draw a location that arrived before the map did.
     */
    private LocationPojo mCurrentLocation;
    private String dateTime;
    private String status;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Initialises the maps library so factories such as BitmapDescriptorFactory can be used
        // before the map itself is ready.
        MapsInitializer.initialize(this);
        mapView = (MapView) findViewById(R.id.mapview);

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);

        callIv = (ImageView) findViewById(R.id.clinician_call_iv);
        clinicianTv = (TextView) findViewById(R.id.clinician_name_txt);
        appointmentdateTv = (TextView) findViewById(R.id.date_time_tv);
        appointmentServiceTV = (TextView) findViewById(R.id.service_name_tv);

        callIv.setOnClickListener(this);

        // MapView needs its lifecycle forwarded by hand, starting with onCreate, and that must run
        // before getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // pat_latitude and pat_longitude are later passed to Double.parseDouble, so they must be
        // present and numeric, or map setup and every update throw.
        clinicianId = getIntent().getStringExtra("clinician_id");
        patientLatitude = getIntent().getStringExtra("pat_latitude");
        patientLongitude = getIntent().getStringExtra("pat_longitude");
        service = getIntent().getStringExtra("service");
        dateTime = getIntent().getStringExtra("time");
        status = getIntent().getStringExtra("status");
        clinicianName = getIntent().getStringExtra("clinician_name");

        appointmentdateTv.setText(Utils.formatDateTime(dateTime));
        appointmentServiceTV.setText(service);
        // A clinician_name extra holding the text "null" is shown as "Clinician"; the extra must
        // be present, because equalsIgnoreCase is called on it.
        clinicianTv.setText(clinicianName.equalsIgnoreCase("null") ? "Clinician" : clinicianName);

        initToolbar();
        listenToFirebaseDb();
    }

    public void initToolbar(){
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Each of these overrides forwards its lifecycle event to mapView, which is what keeps the map
     * rendering and releasing resources.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Detaching the listener stops Firebase from delivering updates to a destroyed activity
        // and its map.
        if (mClinicianRef != null && mClinicianListener != null) {
            mClinicianRef.removeEventListener(mClinicianListener);
        }
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void listenToFirebaseDb(){
        // The node path is the string resource followed directly by clinicianId, so the resource
        // has to end with its own separator.
        mClinicianRef = App.getFirebaseDatabaseRef().getReference(getString(R.string.firebase_database_path)
                + clinicianId);
        mClinicianListener = mClinicianRef.
                addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Gson gson = new Gson();
                // The snapshot value is converted to a JSON tree and then bound to LocationPojo;
                // when the result is null, no marker is drawn and a toast is shown instead.
                JsonElement jsonElement = gson.toJsonTree(dataSnapshot.getValue());
                LocationPojo pojo = gson.fromJson(jsonElement, LocationPojo.class);
                MapsActivity.this.mCurrentLocation = pojo;
                if(mCurrentLocation != null) {

                    // The old marker is removed even when the map is not ready yet, so a stale
                    // marker never remains next to a new one.
                    if (mClinicianMarker != null) {
                        mClinicianMarker.remove();
                    }

                    // Updates that arrive before onMapReady are stored and drawn once the map
                    // is ready.
                    if(mMap != null){
                        LatLng clinicianLatLang = new LatLng(mCurrentLocation.latitude, mCurrentLocation.longitude);
                        mClinicianMarker = mMap.addMarker(new MarkerOptions().position(clinicianLatLang)
                                .title("Clinician").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(clinicianLatLang));
                        // The patient is the route origin and the clinician is the destination.
                        // Each update sends a new directions request and replaces the polyline.
                        String url = makeURL(Double.parseDouble(patientLatitude),
                                Double.parseDouble(patientLongitude), mCurrentLocation.latitude, mCurrentLocation.longitude);
                        MapsActivity.this.getPathData(url);
                    }

                }
                else{
                    Toast.makeText(MapsActivity.this, "Clinician Location not available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener only logs, so the map keeps its last drawn state.
                Log.d(TAG, "DD error: " + databaseError.getMessage());
            }
        });

    }

    private void getPathData(String pUrl){

        // With rapid updates, each new request closes the previous dialog, so only one blocking
        // dialog is ever on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        // Not cancelable, so it closes only when the response or the error callback dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Please wait...");
        dialog.show();

        // Sends a POST with an empty JSON body to the full directions URL; both callbacks dismiss
        // the dialog before doing anything else.
        PostApi jsonObjectRequest = new PostApi(Request.Method.POST,
                pUrl, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        try {
                            // Any exception from drawPath is caught here, including index errors
                            // thrown out of decodePoly for a truncated polyline.
                            drawPath(result.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(dialog != null){
                    dialog.dismiss();
                }
                Log.e("", "Volley Error : " + volleyError);
            }
        });
        // Runs on the app-wide Volley queue, whose listeners deliver on the main thread, so
        // drawPath can touch mMap directly.
        App.getVolleyQueue().add(jsonObjectRequest);
    }

    /**
     * Only the first route is drawn, even though the URL asks for alternatives. A response without
     * routes, including an empty array, raises JSONException, which is swallowed and leaves the
     * previous polyline in place.
     */
    public void drawPath(String  result) {
        try {
            //Tranform the string into a json object
            final JSONObject json = new JSONObject(result);
            JSONArray routeArray = json.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);
            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");
            List<LatLng> list = decodePoly(encodedString);
            // The polyline is 20 pixels wide, in the app colour, and drawn geodesic.
            PolylineOptions polyLineOptions = new PolylineOptions().width(20).
                    color(ContextCompat.getColor(this, R.color.alnenixColor)).geodesic(true);
            for (int z = 0; z < list.size(); z++) {
                LatLng point = list.get(z);
                polyLineOptions.add(point);
            }
            if (mRoutePolyline != null) {
                mRoutePolyline.remove();
            }
            // Needs mMap to be set; every caller reaches this point only after onMapReady has run.
            mRoutePolyline = mMap.addPolyline(polyLineOptions);
        } catch (JSONException e) {
        }
    }

    /**
     * Decodes the encoded polyline format into coordinates. Each value is a run of characters
     * offset by 63, and each character carries 5 data bits plus a 0x20 continuation bit. Values
     * are deltas added to running totals, with 1e5 units per degree.
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Reads latitude and longitude as a pair; a string that ends partway through a pair makes
        // charAt throw.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Example: 'A' gives b = 2, which is below 0x20, so the value ends with result 2;
                // '?' gives b = 0, which is a zero delta.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit is the sign: result 2 gives +1, and result 1 gives ~0, which is -1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // A running total of 1 becomes 0.00001 degrees.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

    /**
     * The patient is the origin and the clinician is the destination. For example, (12.5, 77.25,
     * 12.6, 77.3) gives
     * "...json?origin=12.5,77.25&destination=12.6,77.3&sensor=false&mode=driving&alternatives=true&key=...".
     */
    public String makeURL (double sourcelat, double sourcelog, double destlat, double destlog ){
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");
        urlString.append(Double.toString( sourcelat));
        urlString.append(",");
        urlString.append(Double.toString( sourcelog));
        urlString.append("&destination=");
        urlString.append(Double.toString( destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        urlString.append("&sensor=false&mode=driving&alternatives=true");
        urlString.append("&key=YOUR_API_KEY");

        return urlString.toString();
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so later Firebase updates can draw straight onto the map.
        mMap = googleMap;

        LatLng patihentLatLang = new LatLng(Double.parseDouble(patientLatitude), Double.parseDouble(patientLongitude));
        mPatientMarker = mMap.addMarker(new MarkerOptions().position(patihentLatLang)
                .title("Patient").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

        // Add Marker and set Google Map's Camera and zoom to that location
        mMap.moveCamera(CameraUpdateFactory.newLatLng(patihentLatLang));
        mMap.setBuildingsEnabled(true);
        // Animates to zoom 15 after the instant move, so the camera ends centred on the patient at
        // street level.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        // Catches up with a location that arrived before the map was ready; unlike the listener,
        // it leaves the camera on the patient.
        if (mCurrentLocation != null) {
            LatLng clinicianLatLang = new LatLng(mCurrentLocation.latitude, mCurrentLocation.longitude);
            mClinicianMarker = mMap.addMarker(new MarkerOptions().position(clinicianLatLang)
                    .title("Clinician").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            getPathData(makeURL(Double.parseDouble(patientLatitude),
                    Double.parseDouble(patientLongitude), mCurrentLocation.latitude, mCurrentLocation.longitude));
        }

    }

    @Override
    public void onClick(View v) {
        // Dials directly only when CALL_PHONE is already granted; otherwise it requests the
        // permission, and onRequestPermissionsResult repeats the number choice.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            //Open call function
            Intent dial = new Intent(Intent.ACTION_CALL);

            // The first number is used when the clinician name is the text "null" or the status is
            // cancelled or successful, ignoring case. Any other status uses the second number.
            if("null".equalsIgnoreCase(clinicianName))
                dial.setData(Uri.parse("tel:15550100100"));
            else {
                if("cancelled".equalsIgnoreCase(status) || "successful".equalsIgnoreCase(status) ) {
                    dial.setData(Uri.parse("tel:15550100100"));
                }else{
                    dial.setData(Uri.parse("tel:15550100199"));
                }
            }
            startActivity(dial);
        }else{
            askingCallPermission();
        }
    }

    public void askingCallPermission() {
        // Request code 103 is the only code onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                103);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 103: {
                // An empty grantResults array, which comes from an interrupted request, places no
                // call.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent dial = new Intent(Intent.ACTION_CALL);

                    if("null".equalsIgnoreCase(clinicianName))
                        dial.setData(Uri.parse("tel:15550100100"));
                    else
                    if("cancelled".equalsIgnoreCase(status) || "successful".equalsIgnoreCase(status) ) {
                        dial.setData(Uri.parse("tel:15550100100"));
                    }else{
                        dial.setData(Uri.parse("tel:15550100199"));
                    }

                    // Rechecks the permission right before placing the call.
                    if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(dial);
                    }
                }
            }
            break;
        }
    }
}
