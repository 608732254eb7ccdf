/*
 * Shows devices that can be added to an appointment being built in CreateAppointmentActivity, and
 * records the user's choice. Each load-more requests the next ten items from the server for the
 * address's city. Each successful reply restarts a cursor loader that reads all of the local
 * table_equipments table into the adapter. Tapping a row either stores an EquipmentHolder on the
 * appointment and asks the host to move on, or opens lead generation when the daily rent is "On
 * Request". The paging offset start is shared by the request builder and its reply.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.LeadGenerationActivity;
import com.weldenex.alnenix.adapter.EquipmentListAdapter;
import com.weldenex.alnenix.api.EquipmentApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.EquipmentHolder;
import com.weldenex.alnenix.utils.SQLiteCursorLoader;
import com.weldenex.alnenix.widget.EndlessScrollListener;
import com.weldenex.alnenix.utils.LoadMoreListView;

import org.json.JSONObject;

public class EquipmentFragment extends Fragment {
    public static final int EQUIPMENT_LOADER = 200;
    LoadMoreListView list;
    ProgressDialog dialog;
    FragmentCallback activityCallback;
    /**
     * Kept in step with the adapter's cursor by EquipmentLoader; item clicks read rows from it,
     * and it is null before the first load or after a reset.
     */
    Cursor cur;
    CreateAppointmentActivity parentActivity;
    EquipmentListAdapter equipmentListAdapter;
    int serviceId = 0;
    String hno = "";
    String street = "";
    String locality = "";
    String city = "";
    String pin = "";
    String addressId = "";
    String cityId = null;
    /**
     * start is the offset of the next page. It grows by 10 only after a successful reply, so a
     * failed page is requested again on the next load-more.
     */
    int start = 0,end = start+10;
    private FragmentBackPress fragmentBackPress;

    Toolbar toolbar;


    public static EquipmentFragment newInstance() {
        EquipmentFragment fragment = new EquipmentFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts share one try, so a host that is not a FragmentCallback also leaves
            // fragmentBackPress unset.
            activityCallback = (FragmentCallback) activity;
            fragmentBackPress = (FragmentBackPress) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the host which screen is showing (index 7) each time the fragment starts.
        fragmentBackPress.setCurrentFragment(7);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equipment,container,false);
        parentActivity = (CreateAppointmentActivity) getActivity();
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        setToolbarTitle("Select Devices");
        // Shown before the first request; the first reply or error dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading, please wait...");
        dialog.setIndeterminate(true);
        dialog.show();
        // The adapter starts without a cursor and is filled when the loader finishes.
        equipmentListAdapter = new EquipmentListAdapter(getActivity(), null);
        getArguments();
        // Service, address and city come from the appointment built on earlier screens. If any
        // part is missing, the exception is swallowed, and cityId stays null for the request.
        try {
            serviceId = parentActivity.appointmentHolder.getService_id();
            addressId = "" + parentActivity.appointmentHolder.getAddressHolder().getAddressid();
            city = parentActivity.appointmentHolder.getAddressHolder().getCity();
            cityId = App.getDb().getCityId(city, true);
        } catch (Exception e) {
        }
        // The request is sent before list is assigned; its callbacks arrive later through the
        // Volley queue, and their use of list sits inside try blocks.
        loadEquipments();
        ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Equipment");
        // The first load shows whatever rows the local table already holds, before any reply
        // arrives.
        getLoaderManager().initLoader(EQUIPMENT_LOADER, null, new EquipmentLoader());
        list = (LoadMoreListView) view.findViewById(R.id.equipment_list);
        list.setAdapter(equipmentListAdapter);
        list.setOnLoadMoreListener(new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadEquipments();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cur != null) {
                    // List positions match cursor rows because the adapter is built on this same
                    // cursor.
                    if (cur.moveToPosition(position)) {
                        String equipcode = cur.getString(cur.getColumnIndex("equip_code"));
                        String equipname = cur.getString(cur.getColumnIndex("equip_name"));
                        String eqdeposit = cur.getString(cur.getColumnIndex("equip_deposit"));
                        String eq_rent_day = cur.getString(cur.getColumnIndex("equip_rent_day"));
                        String eq_rent_month = cur.getString(cur.getColumnIndex("equip_rent_month"));
                        // Rows with a daily rent of "On Request" cannot be booked directly and are
                        // sent to lead generation instead.
                        if (!eq_rent_day.equalsIgnoreCase("On Request")) {
                            EquipmentHolder equipmentHolder = new EquipmentHolder(equipname, equipcode, eqdeposit, eq_rent_day, eq_rent_month);
                            parentActivity.appointmentHolder.setEquipmentHolder(equipmentHolder);
                            try {
                                pushDeviceAnalyticsData(equipname, eq_rent_day, eqdeposit, city);
                                // Any exception from the host's fragment replacement is swallowed,
                                // leaving the user on this list.
                                activityCallback.fragmentReplace();
                            } catch (Exception e) {}

                        }else
                        {
                            Intent leadIntent = new Intent(parentActivity, LeadGenerationActivity.class);
                            leadIntent.putExtra("service_id", serviceId);
                            leadIntent.putExtra("service_type", 2);
                            leadIntent.putExtra("gender", "Male");
                            leadIntent.putExtra("equiplist", equipname);
                            parentActivity.startActivity(leadIntent);
                        }
                    }
                }
            }
        });
        return view;
    }

    public void pushDeviceAnalyticsData(String device,String rent,String deposit,String city){
    }


    /**
     * Requests rows start to start + 10 for cityId. For example, the first call asks for (0, 10),
     * and after a successful reply start is 10, so the next call asks for (10, 20).
     */
    public void loadEquipments() {
        EquipmentApi api = new EquipmentApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    // Re-queries the local table so newly received rows appear in the list.
                    getLoaderManager().restartLoader(EQUIPMENT_LOADER, null, new EquipmentLoader());
                    list.onLoadMoreComplete();
                    // Advanced only after the loader restart and load-more completion succeed,
                    // inside the same try.
                    start = start+10;
                } catch (Exception e) {
                }
                Log.e("", "PARSING Profile JSON" + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Completing the load-more state on error lets further scrolling try the same page
                // again.
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    list.onLoadMoreComplete();
                } catch (Exception e) {

                    Log.e("", "Exception Patients API: " + e);
                }

            }
        },cityId,start,start + 10);
        App.getVolleyQueue().add(api);
    }

    class EquipmentLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // The query has no filter or ordering, so every stored row is shown, across all pages
            // fetched so far.
            final String query = "SELECT * from table_equipments ;";
            final String[] params = null;
            return new SQLiteCursorLoader(getActivity(), App.getDb() , query, params);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            equipmentListAdapter.swapCursor(cursor);
            equipmentListAdapter.notifyDataSetChanged();
            cur = cursor;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Clearing cur here means clicks are ignored until the loader delivers a new cursor.
            equipmentListAdapter.swapCursor(null);
            cur = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    private void setToolbarTitle(String title) {
        ((CreateAppointmentActivity) getActivity()).setToolbarTitle(title);
    }

}
