/*
 * Shows the current patient's saved addresses as a list read from the local database through a
 * loader, and lets a swipe refresh it. A swipe calls refreshItems, which asks the server for the
 * patient profile; both the success and the error answer end in onItemsLoadComplete, which
 * restarts the address loader and stops the refresh animation. The loader's callbacks hand each
 * new cursor to the adapter and also keep it in cur. The host activity is cast to MyAddress for
 * the title, and the add button reaches it through MyAddressCallback, which onAttach sets.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.adapter.MyAddressAdapter;
import com.weldenex.alnenix.api.CityApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.callbacks.MyAddressCallback;
import com.weldenex.alnenix.utils.SQLiteCursorLoader;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressFragment extends Fragment {
    private static final String TAG = "MyAddressFragment";

    private RecyclerView addressRecylerView;
    MyAddressAdapter addressAdapter;
    private Button add_new_address;
    private LinearLayout no_list_msg;
    private String SELECTED_ADDRESS;
    private String SELECTED_LOCALITY;
    private String SELECTED_CITY;
    private String SELECTED_PINCODE;
    private String SELECTED_ADDRESS_PATIENTID;
    /**
     * Starts at 0, so editAddressApi sends "0" as the addressId unless this field is given another
     * value first.
     */
    private int SELECTED_ADDRESS_ID = 0;
    private String SELECTED_LAT;
    private String SELECTED_LONG;
    /**
     * The same id is used by initLoader and restartLoader, so every call addresses one loader
     * instead of creating another.
     */
    private int ADDRESS_LOADER = 200;
    private int serviceId;
    ProgressDialog dialog;
    /**
     * Being static, this is shared by every instance of the fragment and holds the activity
     * attached most recently.
     */
    public static MyAddressCallback activityAddressCallback;
    FragmentCallback activityCallback;
    MyAddress parentActivity;


    private Dialog pincodeDilaog;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Cursor cur;

    public MyAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the callback, the cast throws; the exception is
            // only logged, and the field keeps whatever value it had before.
            activityAddressCallback = (MyAddressCallback) activity;
        } catch (Exception a) {
            Log.v("", "activity needs to implements fragment data pass" + a);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_my_address));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_address, container, false);
        initView(rootView);
        parentActivity = (MyAddress) getActivity();

        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps in the
        // loader's cursor.
        addressAdapter = new MyAddressAdapter(getActivity(), null);

        // initLoader reuses a loader that already has this id, or else creates one with these
        // callbacks.
        getLoaderManager().initLoader(ADDRESS_LOADER, null, new MyAddressFragment.AddressLoader());
        addressRecylerView.setAdapter(addressAdapter);
        addressRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressRecylerView.setHasFixedSize(true);
        setToolbarTitle("My Address");
        // Queues a city request built with serviceId; both of its listeners are empty, so nothing
        // on this screen changes when it answers.
        loadCities();



        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );

        return rootView;
    }

    private void initView(View rootView) {
        addressRecylerView = (RecyclerView) rootView.findViewById(R.id.rv_recylerview_list);
        add_new_address = (Button) rootView.findViewById(R.id.btn_add_address);
        no_list_msg = (LinearLayout) rootView.findViewById(R.id.zerostate);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.addressRefreshLayout);
        add_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is told through the callback, with an empty string and the
                // code 2; what happens next is up to the host.
                activityAddressCallback.fragmentCall("", 2);
            }
        });
    }

    /**
     * Works only while the fragment is attached to a MyAddress activity, since getActivity() is
     * cast to it.
     */
    private void setToolbarTitle(String title) {
        ((MyAddress) getActivity()).setToolbarTitle(title);
    }

    public void loadCities() {
        CityApi cityApi = new CityApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, serviceId);
        // Adding request to request queue
        App.getVolleyQueue().add(cityApi);
    }

    /**
     * Sends the SELECTED_* fields as a JSON body; on success the profile is reloaded, which in
     * turn reloads the list, while an error is only logged.
     */
    private void editAddressApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("addressId", String.valueOf(SELECTED_ADDRESS_ID));
        params.put("address", SELECTED_ADDRESS);
        params.put("locality", SELECTED_LOCALITY);
        params.put("city", SELECTED_CITY);
        params.put("pincode", SELECTED_PINCODE);
        String api_name = "address/edit";
        String URL = "https://api.homecare.example/patientapp/" + api_name;


        PostApi api = new PostApi(
                Request.Method.POST,
                URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("", "Edit Address : " + jsonObject);
                        loadPatientProfile();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("", "Volley Error : " + volleyError);


                    }
                });

        App.getVolleyQueue().add(api);

    }


    public void loadPatientProfile() {

        // The patient id and app key are sent as one JSON object, URL-encoded into the data query
        // parameter.
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        // If building or encoding the JSON fails, the exception is swallowed and the request still
        // goes out with nothing after data=.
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
                // The progress dialog is dismissed only when one exists; the profile response
                // itself is not read here.
                if (dialog != null) {
                    dialog.dismiss();
                }
                onItemsLoadComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also calls onItemsLoadComplete, so the swipe spinner stops and
                // the list is reloaded from the local rows.
                Utils.showSnackBar("Network issue. Please try in a momemt.",addressRecylerView);
                onItemsLoadComplete();
            }
        }, url, App.getCurrentUser().getAppkey());
        // Adding request to request queue
        App.getVolleyQueue().add(patientApi);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called again on each resume; an existing loader with this id is reconnected rather than
        // rebuilt.
        getLoaderManager().initLoader(ADDRESS_LOADER, null, new MyAddressFragment.AddressLoader());

        // A zero count shows the zero-state message in place of the list; a non-zero count shows
        // the list again.
        if (App.getDb().getAddressCount() == 0) {
            no_list_msg.setVisibility(View.VISIBLE);
            addressRecylerView.setVisibility(View.GONE);
            Utils.showSnackBar("Please add an address",addressRecylerView);
        } else {
            no_list_msg.setVisibility(View.GONE);
            addressRecylerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swipe handler: a refresh is the profile request, and the list reload follows from its
     * callback.
     */
    void refreshItems() {
        loadPatientProfile();
    }

    void onItemsLoadComplete() {
        // The profile's answer may come after the user has left the screen: no list is left to
        // reload then
        if (!isAdded()) {
            return;
        }
        // Reload the addresses from the database
        getLoaderManager().restartLoader(ADDRESS_LOADER, null, new MyAddressFragment.AddressLoader());
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Inner class, so it reads the fragment's adapter, list and cur directly.
     */
    class AddressLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Only rows not marked deleted and belonging to the current patient are selected; the
            // patient id is bound to the ? placeholder instead of being pasted into the SQL.
            String condition = " where isdeleted = 0 " + " and patient_id = ?;";
            String sql = "SELECT * FROM table_address" + condition;
            String[] arguments = new String[]{String.valueOf(App.getCurrentUser().getPatientid())};
            return new SQLiteCursorLoader(getActivity(), App.getDb(), sql, arguments);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // The adapter is set again on each load before the cursor is swapped in.
            addressRecylerView.setAdapter(addressAdapter);
            addressAdapter.swapCursor(cursor);
            addressAdapter.notifyDataSetChanged();
            // cur always holds the cursor now shown by the adapter.
            cur = cursor;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // On reset the loader's data is about to go away, so the adapter and cur drop their
            // reference to it.
            addressAdapter.swapCursor(null);
            cur = null;
        }
    }


}
