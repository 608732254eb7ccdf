/*
 * Shows diagnostic packages for LabBaseFragment.cityId as a two-column grid. onCreateView picks
 * one of three paths: no city id gives an empty layout plus a dialog offering to send a request;
 * cached packages in the local database are shown at once; an empty cache shows a progress dialog
 * and calls loadPackages. loadPackages ignores the response body and re-reads the database on
 * success, or shows the empty layout on error. Requests are tagged with the fragment, so
 * onDestroyView can cancel them and dismiss the dialog before the view goes away.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.LeadGenerationActivity;
import com.weldenex.alnenix.adapter.PackageListAdapter;
import com.weldenex.alnenix.api.LabPackageListApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.utils.GridItemDecorationAlbumColumns;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LabPackageFragment extends Fragment {

    private static final String TAG = "LabPackageFragment";
    /**
     * Static, and replaced with a new adapter and list each time packages are shown.
     */
    public static PackageListAdapter packageListAdapter;
    public static ArrayList<Diagnostic> DiagnosticList;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressDialog dialog;
    LinearLayout noItemLayout;
    int serviceId = 0;
    FragmentCallback activityCallback;
    private CreateAppointmentActivity parentActivity;

    public static LabPackageFragment newInstance() {
        LabPackageFragment fragment = new LabPackageFragment();
        return fragment;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            activityCallback = (FragmentCallback) activity;
        }
        catch (Exception e)
        {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(Utils.getServiceName(71));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.labs_package, container, false);
        parentActivity = (CreateAppointmentActivity) getActivity();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.diagnostic_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Two columns; the item decoration below is also given 2 to match this span count.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new GridItemDecorationAlbumColumns(15, 2));
        noItemLayout = (LinearLayout)view.findViewById(R.id.noItemLayout);
        // If the appointment holder is missing, serviceId stays 0, and 0 is what the lead screen
        // then receives.
        try {
            serviceId = parentActivity.appointmentHolder.getService_id();
        }
        catch (Exception e)
        {

        }

        // Null means no city id has been resolved, so instead of loading, the grid is hidden and
        // the lead-request dialog is shown.
        if (LabBaseFragment.cityId == null) {
            noItemLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            showNoPackageFound();
        }
        else{
            noItemLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // A cached list for this city is used directly, and no network call is made.
            DiagnosticList = App.getDb().getAllDiagnosticPackageList("true",LabBaseFragment.cityId);
            if (DiagnosticList.size() > 0) {
                packageListAdapter = new PackageListAdapter(getActivity(), DiagnosticList, getFragmentManager());
                mRecyclerView.setAdapter(packageListAdapter);
            } else {
                // The dialog is kept in a field so that the callbacks and onDestroyView can
                // dismiss it.
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Loading, please wait...");
                dialog.setIndeterminate(true);
                dialog.show();
                loadPackages();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // This cancels requests tagged with this fragment (see loadPackages), so a late response
        // does not touch a destroyed view.
        App.getVolleyQueuewithoutAuth().cancelAll(this);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Nulling the dialog makes any callback that still runs skip its dismiss call.
        dialog = null;
        super.onDestroyView();
    }

    public void loadPackages()
    {
        // The response body is not parsed here; on success the list is read again from the local
        // database for the current cityId.
        LabPackageListApi api = new LabPackageListApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    DiagnosticList = null;
                    DiagnosticList = App.getDb().getAllDiagnosticPackageList("true",LabBaseFragment.cityId);
                    // If the database is still empty after a successful call, the empty layout
                    // replaces the grid.
                    if(DiagnosticList.size() > 0) {
                        packageListAdapter = new PackageListAdapter(getActivity(), DiagnosticList, getFragmentManager());
                        mRecyclerView.setAdapter(packageListAdapter);
                    }
                    else{
                        noItemLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("Exception", "Exception : " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the empty layout is shown. Exceptions are ignored here,
                // unlike in the success path, where they are logged.
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    noItemLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);

                } catch (Exception e) {

                }
            }
        },LabBaseFragment.cityId);
        // The tag lets onDestroyView cancel this request through cancelAll(this).
        api.setTag(this);
        App.getVolleyQueuewithoutAuth().add(api);
    }

    private void initializeListener() {
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                boolean returnVal = false;
                View child = mRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    int selectPosition = mRecyclerView.getChildPosition(child);
                    Diagnostic diag = DiagnosticList.get(selectPosition);
                    Log.d(TAG, diag.getLabtest());
                    DialogFragment dialog = new PackageDetailDailog().newInstance(diag.getPackageId(), diag, selectPosition);
                    dialog.show(getFragmentManager(), "dialog");
                    returnVal = true;
                }
                return returnVal;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * OK opens the lead screen with service_type 2 and gender "Male", but, unlike
     * LabBaseFragment's continue, with no cost or test list. Discard only closes the dialog.
     */
    public void showNoPackageFound() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("We don't provide services at your address, please create the request. Our team will be touch with you.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                Intent leadIntent = new Intent(parentActivity, LeadGenerationActivity.class);
                leadIntent.putExtra("service_id", serviceId);
                leadIntent.putExtra("service_type", 2);
                leadIntent.putExtra("gender", "Male");
                parentActivity.startActivity(leadIntent);
            }

        });
        builder.setNegativeButton("Discard", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
