/*
 * Shows the user's stored prescriptions in a two-column grid, filled from the local database while
 * the cached data has not expired and otherwise from the server. Every network load shows the
 * swipe spinner, and on success reads the list back from the database rather than from the
 * response. A load can come from view creation, the cache check, pull-to-refresh, or a
 * "reload_prescription_data" local broadcast received while the fragment is resumed.
 * prescriptionList is shared by the loaders and the click handler, which indexes it by adapter
 * position. A tap either returns the chosen model to the caller or opens a zoomable full-screen
 * image.
 */
package com.weldenex.alnenix.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PrescriptionActivity;
import com.weldenex.alnenix.adapter.PrescriptionAdapter;
import com.weldenex.alnenix.api.PrescriptionApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.listeners.RecyclerViewClickListener;
import com.weldenex.alnenix.pojo.PrescriptionModel;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PrescriptionFragment extends Fragment  implements  SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mPrescriptionList;
    public SwipeRefreshLayout mSwipeRefresh;
    private PrescriptionAdapter mPresAdapter;
    /**
     * Each load replaces this list wholesale and hands the same instance to the adapter, so click
     * positions line up with what the grid shows.
     */
    private ArrayList<PrescriptionModel> prescriptionList = new ArrayList<>();
    private boolean fromPrescriptionActivity = false;


    private Button navigateToPharmacy;
    /**
     * Static, so it holds the empty-state view from whichever instance most recently created its
     * view.
     */
    public static RelativeLayout emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_pharmacy));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription, container, false);
        Bundle b = getArguments();
        // Without arguments or this key, the flag keeps its default of false.
        if(b != null && b.containsKey("fromPrescription")){
            fromPrescriptionActivity = b.getBoolean("fromPrescription");
        }
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefresh.setOnRefreshListener(this);
        mPrescriptionList = (RecyclerView) view.findViewById(R.id.prescription_list);

        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        navigateToPharmacy = (Button) view.findViewById(R.id.order_btn);

        // Opens the pharmacy service description and finishes the host activity, so Back does not
        // return to this list.
        navigateToPharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("service_name", "Pharmacy");
                // The id and type are passed as given; the description screen reads them from this
                // bundle.
                b.putInt("service_id" , 82);
                b.putInt("service_type", 4);
                Navigate.toDescription(getActivity() , b);
                getActivity().finish();
            }
        });
        initRecyclerView();
        // This load runs on every view creation, whatever the cache check posted in
        // initRecyclerView later decides.
        loadPrescriptions();

        return view;
    }
    private void initRecyclerView() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mPrescriptionList.setLayoutManager(gridLayoutManager);
        mPresAdapter = new PrescriptionAdapter(getActivity());
        mPrescriptionList.setAdapter(mPresAdapter);
        mPrescriptionList.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the touch listener and indexes prescriptionList, which
                // must hold the same items the adapter was last given.
                final PrescriptionModel model = prescriptionList.get(position);
                if(PrescriptionActivity.PRES_VIEW){
                    Intent intent = new Intent();
                    intent.putExtra("image", model);
                    // In selection mode the tapped model goes back under the "image" extra with
                    // result code 200, and this screen closes.
                    getActivity().setResult(200, intent);
                    getActivity().finish();
                }else {

                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.dialog_image_view);
                    ImageView image = (ImageView) dialog.findViewById(R.id.prescription_iv);
                    // Attaching the PhotoView helper gives the dialog's image view pinch-zoom and
                    // pan.
                    new PhotoViewAttacher(image);
                    // The grey background is shown while loading and also if the image fails to
                    // load.
                    Picasso.with(getActivity()).load(model.prescription_image).placeholder(R.drawable.grey_background).error(R.drawable.grey_background).into(image);
                    dialog.show();
                }
            }
        }));

        // Posting defers the cache check until after the current layout pass, so the spinner set
        // by any load it starts can show.
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                // Unexpired cache with rows is shown directly; unexpired but empty falls back to
                // the network; expired rows are deleted first, so a failed reload leaves an empty
                // grid.
                if (!Utils.isPrescriptionExpired()) {
                    prescriptionList = App.getDb().getPrescription();
                    if (prescriptionList.size() > 0) {
                        mPresAdapter.setPrescriptionList(prescriptionList);
                    } else {
                        loadPrescriptions();
                    }
                } else {
                    App.getDb().deletePrescription();
                    loadPrescriptions();
                }
            }
        });
    }


    private void loadPrescriptions() {
        // The spinner is cleared in onResponse, in onErrorResponse and in onPause.
        mSwipeRefresh.setRefreshing(true);
        PrescriptionApi api = new PrescriptionApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                prescriptionList = App.getDb().getPrescription();
                mPresAdapter.setPrescriptionList(prescriptionList);
                // Each callback clears the spinner only if it is still showing, since onPause may
                // already have stopped it.
                if (mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        });
        // This request goes on the queue that adds no authentication.
        App.getVolleyQueuewithoutAuth().add(api);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts trigger reloads only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(presRecieverget);
        if(mSwipeRefresh.isRefreshing()){
            mSwipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onRefresh() {
        loadPrescriptions();
    }


    private BroadcastReceiver presRecieverget = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPrescriptions();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(presRecieverget, new IntentFilter("reload_prescription_data"));
    }
}
