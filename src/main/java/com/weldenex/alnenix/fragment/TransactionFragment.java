/*
 * Shows the user's payment history in a RecyclerView and pages it in from the server. The rows
 * always come from App.getDb().getPaymentHistory(page). The stored page 1 appears at once, and
 * fetchData posts page 1 and re-reads it when the reply arrives. Each load-more callback from the
 * adapter posts the next page and appends that page's stored rows. Neither success callback reads
 * the response body; both only query the local store again.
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
import com.weldenex.alnenix.adapter.PaymentHistoryRecyclerAdapter;
import com.weldenex.alnenix.api.GetPaymentHistoryApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.listeners.OnLoadMoreListener;
import com.weldenex.alnenix.pojo.PaymentModel;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TransactionFragment extends Fragment implements OnLoadMoreListener {

    private static final String TAG = "TransactionFragment";
    private ArrayList<PaymentModel> paymentHistoryList;
    /**
     * Static, so every instance of this fragment shares one reference; onDestroyView clears it.
     */
    public static RecyclerView mRecyclerView;
    private TextView noTextValue;
    private PaymentHistoryRecyclerAdapter paymentHistoryRecyclerAdapter;
    /**
     * Next page number to request. It starts at 2 because fetchData already covers page 1.
     */
    private int PAGE=2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_transaction, container, false);
        initializeView(view);
        // Hides the payment list in UXCam session recordings.
        UXCam.occludeSensitiveView(mRecyclerView);
        // Stored rows are shown before any network call, so cached history appears straight away.
        paymentHistoryList = App.getDb().getPaymentHistory(1);
        initializeAdapter();
        fetchData();
        return view;
    }

    private void initializeView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        noTextValue = (TextView) view.findViewById(R.id.noTextValue);
    }

    private void initializeAdapter() {
        paymentHistoryRecyclerAdapter = new PaymentHistoryRecyclerAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        paymentHistoryRecyclerAdapter.addOnScrollForPaymentHistory();
        paymentHistoryRecyclerAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(paymentHistoryRecyclerAdapter);
        paymentHistoryRecyclerAdapter.setData(paymentHistoryList);
        paymentHistoryRecyclerAdapter.notifyDataSetChanged();
    }
    @Override
    public void onLoadMore() {
        // Load-more does nothing until a list has been read from the store.
        if (paymentHistoryList != null) {
            // PAGE advances only after a page has loaded, so the first load-more requests page 2.
            loadMoreData(PAGE);

        }
    }

    private void fetchData() {
        String api_name = "patient/payment/history?version=5";
        String URL = "https://api.example/patientapp/" + api_name;
        HashMap<String, String> paramObct = new HashMap<>();
        // This needs a logged-in user, because getCurrentUser() is used without a null check.
        paramObct.put("patientId", App.getCurrentUser().getPatientid());
        paramObct.put("appKey", App.getCurrentUser().getAppkey());
        paramObct.put("page_num", String.valueOf(1));

        GetPaymentHistoryApi getPaymentHistoryApi = new GetPaymentHistoryApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replaces the list with page 1 as read again from the store, rather than
                // appending to it.
                paymentHistoryList = App.getDb().getPaymentHistory(1);
                paymentHistoryRecyclerAdapter.setData(paymentHistoryList);
                paymentHistoryRecyclerAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, URL, 1, new JSONObject(paramObct));

        App.getVolleyQueue().add(getPaymentHistoryApi);
    }

    private void loadMoreData(final int page) {
        String api_name = "patient/payment/history?version=5";
        String URL = "https://api.example/patientapp/" + api_name;
        HashMap<String, String> paramObct = new HashMap<>();
        paramObct.put("patientId", App.getCurrentUser().getPatientid());
        paramObct.put("appKey", App.getCurrentUser().getAppkey());
        paramObct.put("page_num", String.valueOf(page));

        GetPaymentHistoryApi getPaymentHistoryApi = new GetPaymentHistoryApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (paymentHistoryList != null) {
                    try {
                        ArrayList<PaymentModel> paymentModelArrayList = App.getDb().getPaymentHistory(page);
                        PAGE = page + 1;
                        // Example: with 10 rows shown and 8 new rows, start is 10, positions 10 to
                        // 17 are announced as inserted, and PAGE moves from 2 to 3.
                        int start = paymentHistoryList.size();
                        paymentHistoryList.addAll(paymentModelArrayList);
                        paymentHistoryRecyclerAdapter.notifyItemRangeInserted(start, paymentModelArrayList.size());
                        // setLoaded is called only when the page had rows; an empty page leaves it
                        // uncalled.
                        if (paymentModelArrayList.size()>0)
                            paymentHistoryRecyclerAdapter.setLoaded();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is kept as it was, and the next scroll asks for the same page again.
                paymentHistoryRecyclerAdapter.setLoaded();
            }
        }, URL, page, new JSONObject(paramObct));

        App.getVolleyQueue().add(getPaymentHistoryApi);

    }
    @Override
    public void onDestroyView() {
        // Clears the static reference only when it still points at this fragment's own
        // RecyclerView, so a view set by another instance is left alone.
        if (getView() != null && getView().findViewById(R.id.my_recycler_view) == mRecyclerView) {
            mRecyclerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String,Object> propertyMap=new HashMap<>();
        propertyMap.put("payment_history","transaction_history");
        // Sends a "payment" event with one property on every resume, not only the first.
        Utils.pushCleverTapEvent(propertyMap,"payment",getContext());
    }
}
