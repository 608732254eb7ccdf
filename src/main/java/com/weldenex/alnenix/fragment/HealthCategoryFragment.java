/*
 * Shows the health feed categories as a grid and loads them from the network when the local
 * database has none. `onCreate` builds the adapter. `onCreateView` reads the categories from
 * `App.getDb()` into the static `feedCategories`, then `initRecylerView` either binds them or
 * calls `getCategoryData`. That method shows a progress dialog and queues a
 * `HealthFeedCategoryApi` request on the shared Volley queue. On success the list is read again
 * from the database, not from the response, and is bound only if it is non-empty.
 * `calledFromActivity` lets the host force the same network fetch.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.CategoryAdapter;
import com.weldenex.alnenix.api.HealthFeedCategoryApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedCategory;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class HealthCategoryFragment extends Fragment {
    /**
     * Static, so every instance shares it. Each database read replaces the whole list rather than
     * appending to it.
     */
    public static ArrayList<FeedCategory> feedCategories = new ArrayList<>();
    private static final String TAG = "HealthCategoryFragment";
    public RecyclerView mRecyclerView;
    public ProgressDialog progressDialog;
    public CategoryAdapter adapter;

    public HealthCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.d(TAG, "onCreate: health category fragment");
        // Built here so that it exists before `onCreateView`, the response callback and
        // `initRecylerView` call `setData` on it.
        adapter = new CategoryAdapter(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.feedlist);
        // If the database has no categories, `initRecylerView` falls through to the network fetch.
        feedCategories = App.getDb().getHealthFeedCategoryList();
        initRecylerView();
        return view;
    }

    public void initRecylerView() {
        // The column count comes from `Utils` for the current activity, and the layout manager is
        // set again each time this runs.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.calculateNoOfColumns(getActivity())));
        // Both a null list and an empty list lead to a network request instead of binding.
        if (feedCategories != null && feedCategories.size() > 0) {
            adapter.setData(feedCategories);
            mRecyclerView.setAdapter(adapter);
        } else {
            getCategoryData();
        }
    }

    /**
     * Fetches from the network even when categories are already shown, and opens a new progress
     * dialog each time.
     */
    public void calledFromActivity() {
        getCategoryData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each of these ids must exist in the inflated menu, because the result of `findItem` is
        // used without a null check.
        menu.findItem(R.id.home_save).setVisible(true);
        menu.findItem(R.id.healthfeed_filter).setVisible(false);
        menu.findItem(R.id.menu_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * A new `ProgressDialog` replaces the field on every call. The response and error listeners
     * then dismiss whichever dialog the field holds at that moment.
     */
    private void getCategoryData() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Fetching Interests");
        progressDialog.show();

        HealthFeedCategoryApi request = new HealthFeedCategoryApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The `JSONArray` passed to this callback is not read. The grid is filled from
                // whatever the database holds after the request completes.
                feedCategories = App.getDb().getHealthFeedCategoryList();
                // When the database is still empty, the grid keeps its previous state and no
                // message is shown.
                if (feedCategories.size() > 0) {
                    adapter.setData(feedCategories);
                    mRecyclerView.setAdapter(adapter);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: failed to fetch health feed categories", error);
                if (progressDialog != null)
                    progressDialog.dismiss();
                // `getActivity()` is null once the fragment is detached, so the toast is skipped
                // in that case.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        });
        App.getVolleyQueue().add(request);
    }
}
