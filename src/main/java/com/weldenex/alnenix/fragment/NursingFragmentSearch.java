/*
 * Lets the user pick nursing sub-services for an appointment. Building the view resets the shared
 * static selection lists and resolves a city id from the host activity's appointment holder. It
 * then fills a RecyclerView from the local database, or first sends a Volley request and reads the
 * database when that request answers. Typing in the search field swaps in an adapter holding only
 * the rows whose name contains the typed text, ignoring case. The add button, once something is
 * selected, appends a visit charge, stores ids, names and the rounded total in a NursingHolder on
 * the activity, and asks the activity callback to replace the fragment.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.adapter.NursingSelectedServiceAdapter;
import com.weldenex.alnenix.api.NursingSubServiceApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.dataholder.NursingHolder;
import com.weldenex.alnenix.pojo.SelectedNursingSubService;
import com.weldenex.alnenix.pojo.SubService;
import com.weldenex.alnenix.utils.RecycleViewItemDecoration;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class NursingFragmentSearch extends Fragment implements View.OnClickListener {

    public static final int DIAGNOSTICS_LOADER=200;
    private static final String TAG = "NursingFragmentSearch";
    /**
     * Held in a static field and set to null in onDestroyView, so the static reference does not
     * keep the destroyed view alive.
     */
    public static Button add;
    public static Button cart;
    /**
     * These three parallel lists are cleared in onCreateView; onClick copies subServiceId and
     * subServiceName into arrays, while subServicePrice is only cleared here.
     */
    public static ArrayList<String> subServiceName = new ArrayList<>();
    public static ArrayList<String> subServiceId = new ArrayList<>();
    public static ArrayList<String> subServicePrice = new ArrayList<>();
    /**
     * An empty list blocks onClick, and onClick appends a visit charge entry to it before handing
     * it to the NursingHolder.
     */
    public static ArrayList<SelectedNursingSubService> selectedSubservice = new ArrayList<>();
    /**
     * Running total that onClick adds the service cost to and then truncates to an int.
     */
    public static double price;
    FragmentCallback activityCallback;
    NursingSelectedServiceAdapter nursingListAdapter;
    CreateAppointmentActivity parentActvity;
    EditText searchText;
    ProgressDialog dialog;
    int serviceId=0;
    String hno="",street="",locality="",city="",pin="";
    String addressId="";
    /**
     * Full list for the current city; search results are always filtered from this list and never
     * from an earlier result.
     */
    ArrayList<SubService> subServiceList;
    ArrayList<SubService> newsubServiceList;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    int isLoggedin;
    /**
     * A null city id makes every database lookup fall back to the id "1".
     */
    String cityId=null;
    AddressHolder addressHolder;
    Cursor cur;
    int start=0;
    int end=10;
    /**
     * The visit charge entry added by the last onClick, with its amount in visitCost, so a second
     * click can remove it and subtract its cost.
     */
    SelectedNursingSubService visitCharge;
    int visitCost;
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text filters the list, and empty text restores the full list in a new
            // adapter, so clearing the field undoes any filter.
            if (searchText.getText().length() != 0)
            {
                String keyword = searchText.getText().toString();
                setSearchResult(keyword);
            }
            else
            {
                NursingSelectedServiceAdapter nursingListAdapter=new NursingSelectedServiceAdapter(getActivity(),subServiceList);
                mRecyclerView.setAdapter(nursingListAdapter);
            }
            
        }
    };
    public static NursingFragmentSearch newInstance() {
        NursingFragmentSearch fragment = new NursingFragmentSearch();
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement FragmentCallback, the cast fails, the error is logged
            // and activityCallback stays null, so onClick's later callback fails inside its try
            // block.
            activityCallback = (FragmentCallback) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets the shared selection each time the view is built, so picks from an earlier visit
        // to this screen do not carry over.
        selectedSubservice.clear();
        subServiceId.clear();
        subServiceName.clear();
        subServicePrice.clear();
        price = 0;
        View view = inflater.inflate(R.layout.fragment_diagnostics_new, container, false);
        add = (Button)view.findViewById(R.id.addDiagnostic);
        add.setOnClickListener(this);
        cart=(Button)view.findViewById(R.id.cart);
        // Assumes the host is a CreateAppointmentActivity; any other host throws a
        // ClassCastException here.
        parentActvity=(CreateAppointmentActivity) getActivity();
        searchText=(EditText)view.findViewById(R.id.city_view);
        searchText.addTextChangedListener(filterTextWatcher);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.diagnostic_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecycleViewItemDecoration(getActivity(), null));
        isLoggedin = Utils.isUserLoggedIn();
        // Any failure while reading the appointment holder, such as a missing address holder,
        // falls back to Bangalore, and fields assigned before the failure keep their values.
        try {
            serviceId=parentActvity.appointmentHolder.getService_id();
            addressHolder=parentActvity.appointmentHolder.getAddressHolder();
            addressId=""+addressHolder.getAddressid();
            locality=addressHolder.getLocality();
            city=addressHolder.getCity();
            pin=addressHolder.getPincode();
            cityId=App.getDb().getCityId(city,true);
        } catch(Exception e)
        {
            cityId=App.getDb().getCityId("Bangalore",true);
            city="Bangalore";
        }
        try {
            cur = App.getDb().checkNursingSubserviceDB();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The count is read before the cursor is closed, and a null cursor from a failed query
        // counts as having no local data.
        boolean hasLocal = cur!=null && (cur.getCount()>0);
        if (cur!=null)
            cur.close();
        if(hasLocal)
        {
            Log.d("diag","here");
            if (cityId==null)
                subServiceList = App.getDb().getAllSubServiceList("1");
            else
                subServiceList = App.getDb().getAllSubServiceList(cityId);
            nursingListAdapter=new NursingSelectedServiceAdapter(getActivity(),subServiceList);
            mRecyclerView.setAdapter(nursingListAdapter);
        }
        else
        {
            Log.d("diag","there");
            // The dialog stays up until one of the two Volley listeners dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading, please wait...");
            dialog.setIndeterminate(true);
            dialog.show();
            loadSubservice();
        }
        ((CreateAppointmentActivity ) getActivity()).setActionBarTitle("Select Nursing Type");
        return(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        add = null;
        cart = null;
    }

    public void setSearchResult(String keyword) {
        // Each call builds a fresh list and adapter and adds matches at increasing positions, so
        // results keep the order of the full list; for example, "inj" matches both "Injection" and
        // "IV Injection".
        newsubServiceList = new ArrayList<>();
        NursingSelectedServiceAdapter mAdapter=new NursingSelectedServiceAdapter(getActivity(),newsubServiceList);
        int position=0;
        // A null full list, as before loading finishes, yields an empty result instead of an
        // error.
        for (int i = 0; subServiceList != null && i < subServiceList.size(); i++) {
            String temp = (subServiceList.get(i).getSubServiceName());
            if (temp.toLowerCase().contains(keyword.toLowerCase())) {
                mAdapter.addItem(subServiceList.get(i), position);
                position++;
            }
        }
        mRecyclerView.setAdapter(mAdapter);
    }
    public void loadSubservice(){
        NursingSubServiceApi api=new NursingSubServiceApi(
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) { try {
                        // The dialog is dismissed first so it closes even if the database read
                        // below throws into the catch.
                        if (dialog!=null)
                            dialog.dismiss();
                        subServiceList=null;
                        // The response body is not read here. The list comes from
                        // App.getDb().getAllSubServiceList for the same city id.
                        subServiceList=App.getDb().getAllSubServiceList(cityId==null ? "1" : cityId);
                        nursingListAdapter=new NursingSelectedServiceAdapter(getActivity(),subServiceList);
                        mRecyclerView.setAdapter(nursingListAdapter);
                    } catch (Exception e) {
                        Log.e("Exception", "Exception : " + e);
                    }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                        try {
                            if (dialog!=null)
                                dialog.dismiss();
                            // After an error the list is empty but not null, so the screen shows
                            // no rows and later searches find nothing.
                            subServiceList=new ArrayList<>();
                            nursingListAdapter=new NursingSelectedServiceAdapter(getActivity(),subServiceList);
                            mRecyclerView.setAdapter(nursingListAdapter);

                        }catch(Exception e)
                        {
                            Log.e("", "Exception Patients API: "+e );
                        }
                    }
                }
        );
        // The request runs asynchronously and only its listeners touch the views and the dialog
        // afterwards.
        App.getVolleyQueue().add(api);

    }
    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(getActivity());
        // Without at least one selected sub-service the user only sees a snackbar and nothing is
        // stored.
        if (selectedSubservice.size()==0)
        {
            Utils.showSnackBar("Please select atleast one test",v);
        }
        else
        {
            sendAnalytics();
            // toArray fills a presized array and returns that same array, so each ...1 variable
            // refers to the array created just above it.
            String[] SubServiceIdArray = new String[subServiceId.size()];
            String[] SubServiceNameArray = new String[subServiceName.size()];
            String[] SubServiceIdArray1 = subServiceId.toArray(SubServiceIdArray);
            String[] SubServiceNameArray1 = subServiceName.toArray(SubServiceNameArray);
            Log.d("diag",""+SubServiceIdArray1.length);
            Log.d("diag",""+SubServiceNameArray1.length);
            Log.d("diag",city+serviceId);
            // A cost that is null or not numeric throws inside the try and leaves cost at 0; a
            // value such as "350.75" is truncated to 350.
            String serviceCost=App.getDb().getServiceCost(city,serviceId);
            double costdouble;
            int cost=0;
            try {
                costdouble = Double.parseDouble(serviceCost);
                Double costValue = new Double(costdouble);
                cost=costValue.intValue();
            } catch(Exception e)
            {
                Log.d("apicall","exception 2");
            }
            Log.d("diag","Service cost is "+cost);
            // Removes the previous visit charge and its cost before adding the new one, so
            // repeated clicks do not charge twice; with price 500 and cost 200, the first click
            // gives 700, and a second click subtracts 200 and adds 200, keeping 700.
            if (visitCharge != null && selectedSubservice.remove(visitCharge))
                price -= visitCost;
            price += cost;
            // The visit charge entry has an empty id and is added only to selectedSubservice, not
            // to the id and name arrays.
            SelectedNursingSubService sd=new SelectedNursingSubService("","Visit Charge",cost+"");
            selectedSubservice.add(sd);
            visitCharge = sd;
            visitCost = cost;

            int priceint=0;
            try {
                // intValue truncates toward zero, so a total of 699.9 is passed on as "699".
                Double priceValue = new Double(price);
                priceint = priceValue.intValue();
            } catch (Exception e)
            {
                Log.d("apicall","exception 3");
            }
            NursingHolder nursingholder=new NursingHolder(SubServiceIdArray1,SubServiceNameArray1,priceint+"",selectedSubservice);
            parentActvity.appointmentHolder.setNursingHolder(nursingholder);
            try {
                // Any exception from the callback, including a null activityCallback, is
                // swallowed, so the screen simply stays in place.
                activityCallback.fragmentReplace();
            } catch (Exception e){}
        }
    }
    private void sendAnalytics(){
    }
}
