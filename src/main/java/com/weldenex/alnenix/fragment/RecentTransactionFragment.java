/*
 * Shows the patient's recent online transactions, first from the local database and again after a
 * server request finishes. onCreateView hands the inflated view to loadingWalletTransactions,
 * which binds the list and empty-text views before any call to loadAdapter. Each loadAdapter call
 * builds a fresh adapter and layout manager and toggles the empty-text view by item count. The
 * request sends the patient id and app key as URL-encoded JSON, and on success re-reads the list
 * from the database instead of using the returned array.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.RecentTransactionAdapter;
import com.weldenex.alnenix.api.GetRecentTransactionApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.RecentTransaction;
import com.weldenex.alnenix.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentTransactionFragment extends Fragment {
    private static final String TAG = "TransactionFragment";
    private RecyclerView transactionRecyclerView;
    private RecentTransactionAdapter recentTransactionAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TextView noTextValue;


    public RecentTransactionFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_transaction, container, false);
        loadingWalletTransactions(view);
        return view;
    }


    private void loadingWalletTransactions(View view) {
        transactionRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        noTextValue = (TextView) view.findViewById(R.id.noTextValue);
        // The stored rows are shown immediately, so the screen has content before the network
        // request returns.
        ArrayList<RecentTransaction> recentTransactionArrayList = App.getDb().getRecentTransaction();
        loadAdapter(recentTransactionArrayList);
        loadRecentTransaction();

    }

    private void loadAdapter(ArrayList<RecentTransaction> recentTransactionArrayList) {

        recentTransactionAdapter = new RecentTransactionAdapter(getActivity(), recentTransactionArrayList);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        transactionRecyclerView.setLayoutManager(linearLayoutManager);
        transactionRecyclerView.setAdapter(recentTransactionAdapter);

        // Zero items shows the empty-state text; any rows hide it.
        if (recentTransactionAdapter.getItemCount() == 0) {
            noTextValue.setVisibility(View.VISIBLE);
        } else {
            noTextValue.setVisibility(View.GONE);
        }
    }

    private void loadRecentTransaction() {
        JSONObject paramObct;
        // The version is fixed in the query string, and the encoded JSON is appended as the data
        // value.
        String api_name = "getRecentOnlineTransactions?version=5&data=";
        String encoded_params;
        String URL = "https://api.healthapp.example/patientapp/" + api_name;
        try {

            paramObct = new JSONObject();
            paramObct.put("patientId", App.getCurrentUser().getPatientid());
            paramObct.put("appKey", App.getCurrentUser().getAppkey());
            // Encoding escapes the JSON so it fits in a query value, e.g. an opening brace becomes
            // %7B and a double quote becomes %22.
            encoded_params = URLEncoder.encode(paramObct.toString(), "UTF-8");
            URL = URL + encoded_params;

        } catch (Exception e) {
            Logger.v(TAG, "E " + e);
        }
        // The full URL carries the app key, so only the endpoint is logged
        Log.e("", "Calling Create Wallet URL :" + api_name);
        GetRecentTransactionApi api = new GetRecentTransactionApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    // The response array is ignored; the list is read back from the database, so
                    // only rows stored there are displayed.
                    ArrayList<RecentTransaction> recentTransactionArrayList = App.getDb().getRecentTransaction();
                    loadAdapter(recentTransactionArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "er: " + volleyError);
            }
        }, URL);
        // This request uses the queue obtained from getVolleyQueue, unlike calls placed on the
        // queue without authentication.
        App.getVolleyQueue().add(api);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
