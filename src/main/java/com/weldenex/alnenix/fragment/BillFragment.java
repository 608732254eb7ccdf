/*
 * Shows the patient's billing history as a list that grows as the user scrolls. onCreateView first
 * fills billList with page 1 from the local store (App.getDb()) and shows it, then fetchData asks
 * the server for page 1. When that reply arrives, page 1 is read from the local store again and
 * replaces the adapter's data. Later pages come through onLoadMore and loadMoreData: each
 * successful reply reads that page from the local store, appends it to billList and advances PAGE.
 * billList and PAGE are shared by all these callbacks, and mRecyclerView is static, so every
 * instance shares it.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.PaymentBillRecyclerAdapter;
import com.weldenex.alnenix.api.GetBillingHistoryApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.BillModel;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BillFragment extends Fragment implements OnLoadMoreListener{


    private  static  final String TAG = "TransactionFragment";
    /**
     * Static, so every BillFragment instance shares one reference; onDestroyView clears it only
     * when it still points at this fragment's own list view.
     */
    public static RecyclerView mRecyclerView;
    private ArrayList<BillModel> billList;
    private PaymentBillRecyclerAdapter paymentBillRecyclerAdapter;
    /**
     * Next page number to request. It starts at 2 because onCreateView and fetchData already cover
     * page 1.
     */
    private int PAGE =2 ;
    private TextView noTextValue;


    public BillFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_transaction, container, false);
        initializeView(view);
        // Runs after initializeView, because mRecyclerView is assigned there. It marks the list as
        // sensitive for UXCam session recordings.
        UXCam.occludeSensitiveView(mRecyclerView);
        // Stored rows are shown at once, before any network reply; initializeAdapter must follow
        // this line so that setData receives this list.
        billList = App.getDb().getBillingHistory(1);
        initializeAdapter();
        fetchData();
        return view;
    }

    private void initializeView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        noTextValue=view.findViewById(R.id.noTextValue);
    }

    /**
     * Needs mRecyclerView and billList set first. Registering this fragment as the load-more
     * listener is how the adapter's scrolling reaches onLoadMore.
     */
    private void initializeAdapter() {
        paymentBillRecyclerAdapter = new PaymentBillRecyclerAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        paymentBillRecyclerAdapter.addOnScrollForPaymentBill();
        paymentBillRecyclerAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(paymentBillRecyclerAdapter);
        paymentBillRecyclerAdapter.setData(billList);
        paymentBillRecyclerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onLoadMore() {
        if (billList != null) {
            // PAGE advances only after a page has loaded, so the first load-more asks for page 2.
            // Nothing is requested while billList is null.
            loadMoreData(PAGE);
        }
    }

    /**
     * Posts the page-1 request with patientId, appKey and page_num taken from
     * App.getCurrentUser().
     */
    private void fetchData() {
        String api_name = "patient/billing/history?version=5";
        String URL = "https://api.healthapp.example/patientapp/" + api_name;
        HashMap<String, String> paramObct = new HashMap<>();
        paramObct.put("patientId", App.getCurrentUser().getPatientid());
        paramObct.put("appKey", App.getCurrentUser().getAppkey());
        paramObct.put("page_num", String.valueOf(1));

        GetBillingHistoryApi getBillingHistoryApi = new GetBillingHistoryApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Assigns a fresh list object instead of appending to the old one, so the adapter
                // is handed the new list and redrawn in full.
                billList = App.getDb().getBillingHistory(1);
                paymentBillRecyclerAdapter.setData(billList);
                paymentBillRecyclerAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, URL, 1, new JSONObject(paramObct));
        App.getVolleyQueue().add(getBillingHistoryApi);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


        /**
         * Example: billList holds 10 rows and page 2 returns 8. start is 10, items 10 to 17 are
         * reported as inserted, and PAGE becomes 3.
         */
        private void loadMoreData(final int page) {
            String api_name = "patient/billing/history?version=5";
            String URL = "https://api.healthapp.example/patientapp/" + api_name;
            HashMap<String, String> paramObct = new HashMap<>();
            paramObct.put("patientId", App.getCurrentUser().getPatientid());
            paramObct.put("appKey", App.getCurrentUser().getAppkey());
            paramObct.put("page_num", String.valueOf(page));

            GetBillingHistoryApi getBillingHistoryApi = new GetBillingHistoryApi(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (billList!=null) {
                        try {
                            ArrayList<BillModel> billModelArrayList = App.getDb().getBillingHistory(page);
                            // PAGE is set from the requested page, not incremented, so a repeated
                            // reply for the same page leaves the same value. If the local read on
                            // the line above throws, this line is skipped and PAGE stays put.
                            PAGE = page + 1;
                            // Captured before addAll so that the inserted range begins at the old
                            // end of the list.
                            int start = billList.size();
                            billList.addAll(billModelArrayList);
                            paymentBillRecyclerAdapter.notifyItemRangeInserted(start, billModelArrayList.size());
                            // For an empty page, setLoaded is not called, yet PAGE has still
                            // advanced.
                            if (billModelArrayList.size() > 0) {
                                paymentBillRecyclerAdapter.setLoaded();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list is kept as it was, and the next scroll asks for the same page again.
                    paymentBillRecyclerAdapter.setLoaded();
                }
            }, URL, page, new JSONObject(paramObct));
            App.getVolleyQueue().add(getBillingHistoryApi);
        }

    @Override
    public void onDestroyView() {
        // Compares against this fragment's own view, so a reference set later by another instance
        // is left alone. This runs before the super call.
        if (getView() != null && getView().findViewById(R.id.my_recycler_view) == mRecyclerView) {
            mRecyclerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the "payment" analytics event with bill_history=invoice_download through
        // Utils.pushCleverTapEvent each time the fragment resumes, so coming back to the screen
        // sends it again.
        HashMap<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("bill_history", "invoice_download");
        Utils.pushCleverTapEvent(propertyMap, "payment", getContext());
    }
}
