/*
 * Builds the lab-test selection screen inside CreateAppointmentActivity: a ViewPager of tabs from
 * LabsBaseFragmentPagerAdapter, wired to the activity's TabLayout, with a cart bar and a continue
 * button below. Most of its state is public static, so it outlives this fragment instance.
 * onCreateView empties the selection and total and resolves cityId from the appointment address,
 * and LabPackageFragment and LabTestFragment read that cityId when they load. On continue, the
 * selected tests go into a DiagnosticHolderSearch on the activity's appointmentHolder, and
 * LeadGenerationActivity is started. onDestroyView nulls the static view references.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.LabSearchActivity;
import com.weldenex.alnenix.activities.LeadGenerationActivity;
import com.weldenex.alnenix.adapter.LabsBaseFragmentPagerAdapter;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.dataholder.DiagnosticHolderSearch;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

public class LabBaseFragment extends Fragment implements View.OnClickListener {

    public TextView searchbar;
    /**
     * Static view references that are set in onCreateView and nulled in onDestroyView, so any code
     * reaching them from outside must expect null once the view is gone.
     */
    public static TextView cart, totalCost;
    public static Button contBtn;
    /**
     * Running total of the selected tests; onCreateView resets it to 0, and onClick passes it on
     * both as an integer and as a full decimal string.
     */
    public static double price;
    private static final String TAG = "LabBaseFragment";
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout search_layout;
    /**
     * Null until a city id is resolved in onCreateView. Because it is static, a failed lookup
     * leaves the value from an earlier screen in place. LabPackageFragment treats null as "no
     * service here".
     */
    public static String cityId = null, city ="";
    ArrayList<Diagnostic> DiagnosticList, newDiagnosticList;
    /**
     * diagName, diagId and diagPrice are parallel lists: onClick rebuilds them from selectedDiag,
     * so index i in each refers to the same test.
     */
    public static ArrayList<String> diagName = new ArrayList<>();
    public static ArrayList<String> diagId = new ArrayList<>();
    public static ArrayList<String> diagPrice = new ArrayList<>();
    public static ArrayList<SelectedDiagnostic> selectedDiag = new ArrayList<>();
    int serviceId = 0;
    FragmentCallback activityCallback;
    int isLoggedin;
    String hno = "", street = "", locality = "", pin = "", addressId = "";
    int start = 0;
    int end = 10;
    CreateAppointmentActivity parentActvity;
    AddressHolder addressHolder;
    public static LinearLayout bottomholeder;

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
        Log.d(TAG, "onCreateView: ");
        // The static lists and price survive the old fragment instance, so they are emptied here
        // to start every new view with an empty cart.
        selectedDiag.clear();
        diagId.clear();
        diagName.clear();
        diagPrice.clear();
        price = 0;
        View view = inflater.inflate(R.layout.fragment_lab_base, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // These casts assume the host is CreateAppointmentActivity; any other host throws
        // ClassCastException here.
        tabLayout = ((CreateAppointmentActivity)getActivity()).getTablayout();
        search_layout = ((CreateAppointmentActivity)getActivity()).getSearchLayout();
        viewPager.setAdapter(new LabsBaseFragmentPagerAdapter(getChildFragmentManager(),getActivity().getApplicationContext()));
        // Keeps one page on each side of the current tab alive, so switching to a neighbouring tab
        // does not recreate it.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Select Lab Test");
        contBtn = (Button) view.findViewById(R.id.addDiagnostic);
        contBtn.setOnClickListener(this);
        cart = (TextView) view.findViewById(R.id.txt_item_number);
        totalCost = (TextView)view.findViewById(R.id.txt_item_total_cost);
        totalCost.setText(getResources().getString(R.string.indian_rupees)+"0.0");
        searchbar = ((CreateAppointmentActivity) getActivity()).getSearchbar();
        // cityId is read when the click happens, not when the listener is set, so the search
        // screen gets whatever city id is current at that moment, possibly null.
        searchbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: search clicked");
                Intent intent = new Intent(getActivity(), LabSearchActivity.class);
                intent.putExtra("cityId", cityId);
                startActivity(intent);
            }
        });
        bottomholeder = (LinearLayout) view.findViewById(R.id.bottomholeder);
        parentActvity = (CreateAppointmentActivity) getActivity();
        // Any failure while reading the appointment or address (for example a null address holder)
        // is only printed. serviceId and the address fields then keep their defaults, and cityId
        // keeps its previous static value.
        try {
            serviceId = parentActvity.appointmentHolder.getService_id();
            addressHolder = parentActvity.appointmentHolder.getAddressHolder();
            // Appending "" turns the address id into a String.
            addressId = addressHolder.getAddressid()+ "";
            locality = addressHolder.getLocality();
            city = addressHolder.getCity();
            pin = addressHolder.getPincode();
            cityId = App.getDb().getCityId(city, true);
            }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(getActivity());
        Log.d(TAG, "onClick: " + selectedDiag.size());
        // With no test selected, a snack bar is shown and nothing else happens.
        if (selectedDiag.size() == 0) {
            Utils.showSnackBar("Please select atleast one test", v);
        } else {
            if (App.getCurrentUser() != null) {
                // A logged-in user's analytics event carries patient id, device id, gender, age
                // and area; a guest's carries only the device id.
                Tune.getInstance().measureEvent(new TuneEvent("lab_initiated").withAttribute1(App.getCurrentUser().getPatientid())
                        .withAttribute2(Utils.getDeviceId(getActivity()))
                        .withAttribute3(App.getCurrentUser().getGender())
                        .withAttribute4(App.getCurrentUser().getAge())
                        .withAttribute5(App.getCurrentUser().getAreaName()));
            } else {
                Tune.getInstance().measureEvent(new TuneEvent("lab_initiated").withAttribute2(Utils.getDeviceId(getActivity())));
            }
            // Rebuilt from scratch on each press, so pressing continue twice does not produce
            // duplicate entries.
            diagId.clear();
            diagName.clear();
            diagPrice.clear();
            for (SelectedDiagnostic selected : selectedDiag) {
                diagId.add(selected.getLabcode());
                diagName.add(selected.getLabtest());
                diagPrice.add(selected.getPrice());
            }
            // The arrays are sized to the list, so toArray fills them and returns the same arrays.
            String[] diagIdArray = new String[diagId.size()];
            String[] diagNameArray = new String[diagName.size()];
            String[] diagIdResult = diagId.toArray(diagIdArray);
            String[] diagNameResult = diagName.toArray(diagNameArray);

            Log.d("diag", diagIdResult.length + "");
            Log.d("diag", diagNameResult.length + "");
            Log.d("diag", city+ serviceId);
            // The total is truncated toward zero, so 499.75 becomes 499. The holder receives "499"
            // while the intent extra below receives "499.75".
            int priceint = 0;
            try {
                Double priceValue = new Double(price);
                 priceint = priceValue.intValue();

            }
            catch (Exception e)
            {

            }
            // The holder gets the id and name arrays, the integer price string and the static
            // selectedDiag list itself.
            DiagnosticHolderSearch diagnosticHolderSearch = new DiagnosticHolderSearch(diagIdResult, diagNameResult, priceint + "", selectedDiag);
            parentActvity.appointmentHolder.setDiagnosticHolderSearch(diagnosticHolderSearch);
            StringBuffer diagbuffer = new StringBuffer();
           // Joins the test names with a comma after each one, so "CBC" and "Lipid Profile" give
           // "CBC,Lipid Profile,".
           if(selectedDiag.size() > 0) {
               for (int i = 0; i < selectedDiag.size(); i++) {
                   SelectedDiagnostic select = selectedDiag.get(i);
                   diagbuffer.append(select.getLabtest());
                   diagbuffer.append(",");
               }
           }
            try {
                search_layout.setVisibility(View.GONE);
                search_layout.setVisibility(View.GONE);
                // service_type 2 and the cost, gender and comma-joined test names go to the lead
                // screen. Gender falls back to "Male" when no user is logged in.
                Intent leadIntent = new Intent(parentActvity, LeadGenerationActivity.class);
                leadIntent.putExtra("service_id", serviceId);
                leadIntent.putExtra("service_type", 2);
                leadIntent.putExtra("cost", price + "");
                if(App.getCurrentUser() != null)
                    leadIntent.putExtra("gender", App.getCurrentUser().getGender());
                else
                    leadIntent.putExtra("gender", "Male");
                if(selectedDiag.size() > 0)
                    leadIntent.putExtra("equiplist", diagbuffer.toString());
                parentActvity.startActivity(leadIntent);
                // The address holder is cleared only after the lead screen has been started; an
                // exception in this block is only printed.
                parentActvity.appointmentHolder.setAddressHolder(null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static fields would otherwise keep the destroyed view tree reachable.
        cart = null;
        totalCost = null;
        contBtn = null;
        bottomholeder = null;
    }

    @Override
    public void onResume() {
        // onClick hides the activity's search layout before leaving, so it is shown again on
        // return. Any exception, such as search_layout still being null, is ignored.
        super.onResume();
        try {
            search_layout.setVisibility(View.VISIBLE);
            search_layout.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {

        }
    }
}
