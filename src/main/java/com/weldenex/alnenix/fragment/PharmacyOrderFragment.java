/*
 * Lists the user's pharmacy orders from the local database in a RecyclerView, and falls back to
 * the network when the database is empty. A fetch requests the orders page and then the cancelled
 * orders. Only after the second request ends does it re-read the database and rebind the adapter,
 * so the results reach the screen through what the API classes store. Pull-to-refresh, a local
 * reload_orders_data broadcast and an empty list on resume all trigger the same fetch of the first
 * page. Tapping an order opens its detail screen, and the empty-state button opens the pharmacy
 * description screen and finishes the host.
 */
package com.weldenex.alnenix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.PharmacyOrderDetailActivity;
import com.weldenex.alnenix.adapter.PharmacyOrderListAdapter;
import com.weldenex.alnenix.api.PharmacyOrdersApi;
import com.weldenex.alnenix.api.PharmacyOrdersCancelledApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.listeners.EndlessRecyclerOnScrollListener;
import com.weldenex.alnenix.pojo.PharmacyOrdersModel;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PharmacyOrderFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView orders_list;
    private PharmacyOrderListAdapter ordersAdapter;
    private ArrayList<PharmacyOrdersModel> orderList;
    /**
     * Stays at 1, so every fetch in this class asks for the first page. Only loadOrderMore takes
     * another page number.
     */
    private int PAGE = 1;
    private Context mContext;
    private EndlessRecyclerOnScrollListener mEndLessRecyclerOnScrollListner;
    private String TAG= "PharmacyOrdFrag";
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean fromPharmacy;
    public RelativeLayout empty_view;
    private Button navigateToPharmacy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_pharmacy));
        Bundle b = getArguments();
        // If the arguments or the key are missing, fromPharmacy stays false.
        if(b != null && b.containsKey("fromPharmacy")){
            fromPharmacy = b.getBoolean("fromPharmacy");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the item-click intent and the event push. Android calls onAttach
        // before onCreateView, so the context is set by the time those need it.
        mContext=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pharmacy_orders, container, false);

        orders_list = (RecyclerView) view.findViewById(R.id.pharmacy_order_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.orders_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        empty_view = (RelativeLayout) view.findViewById(R.id.empty_view);
        navigateToPharmacy = (Button)view.findViewById(R.id.order_btn);
        navigateToPharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> propertyMap = new HashMap<>();

                /**
                 * Push clevertap event
                 */
                Utils.pushCleverTapEvent(propertyMap, "home_screen",mContext);

                // Fixed service values go into a bundle under the deep_link extra. The host
                // activity is finished right after starting the new screen.
                Bundle b = new Bundle();
                b.putString("service_name", "Pharmacy");
                b.putInt("service_id", 82);
                b.putInt("service_type", 4);
                b.putInt("service_tag", 7);
                Intent intent = new Intent(getActivity(), DescriptionActivity.class);
                intent.putExtra("deep_link", b);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        // Starts empty because initRecyclerview builds the adapter from it. The posted task there
        // replaces it with the database contents.
        orderList = new ArrayList<>();
        initRecyclerview();

        return view;
    }

    private void initRecyclerview() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        orders_list.setLayoutManager(linearLayoutManager);

        ordersAdapter=new PharmacyOrderListAdapter(orderList,mContext);
        orders_list.setAdapter(ordersAdapter);

        ordersAdapter.setOnItemClickListener(new PharmacyOrderListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                try {
                    // The clicked row's layout position indexes orderList. A position of -1 or one
                    // past the end throws, and the exception is only printed, so that tap does
                    // nothing.
                    int itemPosition = orders_list.getChildLayoutPosition(view);
                    String orderId = orderList.get(itemPosition).order_id;
                    Intent intent = new Intent(mContext, PharmacyOrderDetailActivity.class);
                    intent.putExtra("order_id", orderId);
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Runs on a later pass of the UI thread, after the view is attached. The database returns
        // a new list, so the adapter is handed it explicitly.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                orderList=App.getDb().getPharmacyOrders();
                if(orderList.size()>0) {
                    ordersAdapter.setPharmacyOrdersData(orderList);
                } else {
                    fetchOrders(PAGE);
                }
            }
        });

    }

    /**
     * Always starts with setRefreshing(true). The indicator is turned off when the
     * cancelled-orders request ends, when either request fails, or by onPause.
     */
    private void fetchOrders(int page) {
        swipeRefreshLayout.setRefreshing(true);
        PharmacyOrdersApi api = new PharmacyOrdersApi(getActivity(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success does not touch the list. The cancelled orders are fetched next, and
                    // that request's handlers update the screen.
                    fetchCancelledOrders();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // Shows the empty view only when nothing is loaded, and never hides it here.
                if (orderList.size() == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                }
            }
        }, page);
        App.getVolleyQueuewithoutAuth().add(api);
    }

    private void fetchCancelledOrders() {
        PharmacyOrdersCancelledApi api = new PharmacyOrdersCancelledApi(getActivity(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Re-read from the database rather than from the response, so the list
                    // reflects whatever both requests stored.
                    orderList = App.getDb().getPharmacyOrders();
                    if (orderList.size() == 0) {
                        empty_view.setVisibility(View.VISIBLE);
                    } else {
                        empty_view.setVisibility(View.GONE);
                    }
                    ordersAdapter.setPharmacyOrdersData(orderList);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the database is still re-read, so orders saved by the first request
                // are shown.
                swipeRefreshLayout.setRefreshing(false);
                orderList = App.getDb().getPharmacyOrders();
                empty_view.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
                ordersAdapter.setPharmacyOrdersData(orderList);
            }
        });
        App.getVolleyQueuewithoutAuth().add(api);
    }

    private void loadOrderMore(int page, final int index) {
        PharmacyOrdersApi api=new PharmacyOrdersApi(getActivity(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Removes the last item of orderList and notifies the adapter at the new size,
                    // which is the old last position. With an empty list, remove(-1) throws.
                    orderList.remove(orderList.size() - 1);
                    ordersAdapter.notifyItemRemoved(orderList.size());

                    ArrayList<PharmacyOrdersModel> orders = App.getDb().getPharmacyOrders();
                    // The scroll listener is reset with the database count. For example, with
                    // index 20 and 30 stored rows the adapter is rebound; with 20 or fewer only
                    // the trimmed list is redrawn.
                    mEndLessRecyclerOnScrollListner.reset(orders.size(), true);
                    if(orders.size() > index){
                        ordersAdapter.setPharmacyOrdersData(orders);
                    } else {
                        ordersAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, page);
        App.getVolleyQueuewithoutAuth().add(api);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume. It also stops a spinner left running by a fetch
        // whose callbacks have not come back yet.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(orderReciever);
        if(swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Each resume re-reads the database, so orders written while paused show up. An empty
        // result starts a network fetch, as the posted task in initRecyclerview does, so on first
        // display both may start one.
        orderList=App.getDb().getPharmacyOrders();
        if (orderList.size()>0) {
            ordersAdapter.setPharmacyOrdersData(orderList);
        } else {
            fetchOrders(PAGE);
        }
        // Registered on every resume and unregistered in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(orderReciever,
            new IntentFilter("reload_orders_data"));
    }

    private BroadcastReceiver orderReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each reload_orders_data broadcast received while the fragment is resumed refetches
            // page one.
            fetchOrders(PAGE);
        }
    };

    @Override
    public void onRefresh() {
        fetchOrders(PAGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregisters here. LocalBroadcastManager simply returns when the receiver is not
        // registered, as after onPause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(orderReciever);
    }
}
