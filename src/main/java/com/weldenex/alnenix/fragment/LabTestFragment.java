/*
 * Lists individual lab tests for LabBaseFragment.cityId in a fast-scroll list. onCreateView uses a
 * cursor from checkDiagnosticDB only to check whether the local table has rows. If it does, the
 * list is built from the database for the city; otherwise a progress dialog is shown and
 * loadDiagnostics fetches from the network. After the fetch the list is read again from the
 * database, or, on error, an empty adapter is set.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.adapter.DiagnosticListSearchAdapter;
import com.weldenex.alnenix.api.DiagnosticsSearchApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LabTestFragment extends Fragment {

    private static final String TAG = "LabTestFragment";
    /**
     * Static; each load replaces both the list and its adapter.
     */
    public static DiagnosticListSearchAdapter diagnosticListAdapter;
    public static ArrayList<Diagnostic> DiagnosticList;
    ProgressDialog dialog;
    Cursor cur;
    private FastScrollRecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    int serviceId = 0;
    FragmentCallback activityCallback;
    int isLoggedin;
    private CreateAppointmentActivity parentActvity;
    AddressHolder addressHolder;

    public static LabTestFragment newInstance() {
        LabTestFragment fragment = new LabTestFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(Utils.getServiceName(71));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnostics_new, container, false);
        Log.d(TAG, "onCreateView: ");
        parentActvity = (CreateAppointmentActivity) getActivity();
        mRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.diagnostic_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // If the check throws, cur stays null, which counts as no rows and leads to a network
        // fetch.
        try {
            cur = App.getDb().checkDiagnosticDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row count is taken before the cursor is closed, because a closed cursor can no
        // longer be read.
        boolean hasRows = cur != null && cur.getCount() > 0;
        if (cur != null) {
            cur.close();
            cur = null;
        }
        if (hasRows) {
            Log.d("diag", "here");
            // Rows are filtered by the current city id, so the list can be empty even though the
            // table has rows.
            DiagnosticList = App.getDb().getAllDiagnosticList(LabBaseFragment.cityId);
            diagnosticListAdapter = new DiagnosticListSearchAdapter(getActivity(), DiagnosticList);
            mRecyclerView.setAdapter(diagnosticListAdapter);

        } else {
            Log.d("diag", "there");
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading, please wait...");
            dialog.setIndeterminate(true);
            dialog.show();
            loadDiagnostics();
        }
        ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Select Lab Test");
        return view;
    }

    public void loadDiagnostics() {
        Log.d(TAG, "loadDiagnostics: ");
        // The response body is not used; on success the list is read again from the database and a
        // new adapter is set.
        DiagnosticsSearchApi api = new DiagnosticsSearchApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    DiagnosticList = null;
                    DiagnosticList = App.getDb().getAllDiagnosticList(LabBaseFragment.cityId);
                    diagnosticListAdapter = new DiagnosticListSearchAdapter(getActivity(), DiagnosticList);
                    mRecyclerView.setAdapter(diagnosticListAdapter);
                } catch (Exception e) {
                    Log.e("Exception", "Exception : " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (dialog != null)
                        dialog.dismiss();

                        // On error the list gets an empty adapter, so it shows no rows rather than
                        // having no adapter.
                        DiagnosticList = new ArrayList<Diagnostic>();

                        diagnosticListAdapter = new DiagnosticListSearchAdapter(getActivity(), DiagnosticList);
                        mRecyclerView.setAdapter(diagnosticListAdapter);
                } catch (Exception e) {
                    Log.e(TAG, "Exception Patients API: " + e);
                }
            }
        });
        // Unlike LabPackageFragment, this request goes on App.getVolleyQueue() without a tag.
        App.getVolleyQueue().add(api);

    }

}
