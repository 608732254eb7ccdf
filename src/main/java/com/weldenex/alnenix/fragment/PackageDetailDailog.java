/*
 * Shows one lab package in a full-screen dialog: name, description, cost, turnaround, sample,
 * prerequisites and subservices, loaded from the local database by package id. newInstance stores
 * the id, the Diagnostic and its list position as arguments, which onCreate reads back.
 * onCreateView loads the database rows, then binds views, toolbar and data in that order, since
 * filling the data needs the views. The add and remove buttons toggle the package in the selection
 * kept in LabBaseFragment's static fields, refresh both that screen's cart and this dialog's, mark
 * the row at position in LabPackageFragment.DiagnosticList and notify its adapter, so the list and
 * the dialog stay in step.
 */
package com.weldenex.alnenix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.pojo.ParticularPackage;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;

import java.util.ArrayList;
import java.util.Iterator;

public class PackageDetailDailog extends DialogFragment implements View.OnClickListener{
    private final static String TAG = "PackageDetail";
    private Toolbar toolbar;
    private TextView cart,totalCost;
    private TextView packageName;
    private TextView packageDescription;
    private TextView subservice_value;
    ArrayList<String> subserviceList;
    private TextView packageCost;
    private TextView packageTat;
    private TextView packageSample;
    private TextView packagePrerequiste;
    Diagnostic diag;
    ParticularPackage particularPackage;
    String sample;
    String prerequiste;
    private Button addDiagnostic,removeDiagnostic;
    private CreateAppointmentActivity parentActivity;
    String packageId;
    ArrayList<Diagnostic> list;
    int position;

    /**
     * An instance method: it builds and returns a separate dialog with the style and arguments
     * set; position must be a valid index into LabPackageFragment.DiagnosticList.
     */
    public PackageDetailDailog newInstance(String packageId,Diagnostic diag, int position) {
        PackageDetailDailog packageDetailDailog = new PackageDetailDailog();
        Bundle args = new Bundle();
        args.putString("packageId",packageId);
        args.putParcelable("diagtype", diag);
        args.putInt("position", position);
        // The style must be set before the dialog is shown to take effect, which is why it happens
        // here.
        packageDetailDailog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        packageDetailDailog.setArguments(args);
        return packageDetailDailog;
    }

    /**
    * Displays the dialog fragment in full screen.
    */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is embedded rather than shown as a dialog;
        // otherwise the window is stretched to fill the screen once it exists.
        if(getDialog()!=null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CreateAppointmentActivity; any other activity makes this cast throw.
        parentActivity = (CreateAppointmentActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: the dialog must be created through newInstance or given the same
        // three keys.
        packageId = getArguments().getString("packageId");
        diag = getArguments().getParcelable("diagtype");
        position = getArguments().getInt("position");
        setHasOptionsMenu(true);
       }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_package_description, container, false);
        // Database reads run on the main thread; initializeData assumes a non-null package for
        // this id.
        particularPackage = App.getDb().getDataforPackage(packageId);
        sample = App.getDb().getSample(packageId);
       prerequiste =  App.getDb().getprerequiste(packageId);
        initView(view);
        initializeToolbar();
        initializeData();
        return view;
    }

    private void initView(View view){
        toolbar = (Toolbar)view.findViewById(R.id.tool_bar) ;
        addDiagnostic = (Button)view.findViewById(R.id.addDiagnostic);
        removeDiagnostic = (Button)view.findViewById(R.id.removeDiagnostic);
        cart = (TextView)view.findViewById(R.id.txt_item_number);
        totalCost = (TextView)view.findViewById(R.id.txt_item_total_cost);
        packageName = (TextView)view.findViewById(R.id.diag_packageName);
        packageDescription =    (TextView)view.findViewById(R.id.diag_packageDetail);
        subservice_value = (TextView)view.findViewById(R.id.subservice_value);
        packageCost  =   (TextView)view.findViewById(R.id.diag_packageCost);
        packageTat = (TextView)view.findViewById(R.id.diag_packagetat);
        packageSample = (TextView)view.findViewById(R.id.sample_value);
        packagePrerequiste = (TextView) view.findViewById(R.id.prerequisted_value);
        addDiagnostic.setOnClickListener(this);
        removeDiagnostic.setOnClickListener(this);
    }

    private void initializeToolbar(){
        toolbar.setTitle("Details");
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(getDialog()!=null)
                        getDialog().dismiss();
            }
        });
    }

    private void initializeData(){

                // The cart count and total show the shared selection as it stood when the dialog
                // opened.
                cart.setText(""+LabBaseFragment.selectedDiag.size());
                totalCost.setText(getResources().getString(R.string.indian_rupees)+LabBaseFragment.price);
           packageDescription.setText( particularPackage.getPackageDescription());
         packageName.setText(particularPackage.getPackageName());
        subserviceList = particularPackage.getSubservices();
        packageCost.setText(getResources().getString(R.string.indian_rupees)+particularPackage.getCost());
         packageTat.setText(particularPackage.getTat());
          packagePrerequiste.setText(prerequiste);
         packageSample.setText(sample);
            // Subservices are joined with ", ", so ["CBC","ESR"] shows as "CBC, ESR".
            StringBuffer sf = new StringBuffer();
            for(int i=0;i<subserviceList.size();i++){
                if(i>0)
                    sf.append(", ");
                sf.append(subserviceList.get(i));

            }
           // An empty subservice list leaves the field blank.
           subservice_value.setText(sf.toString());

        // The Diagnostic's selected flag decides which single button is visible, so the dialog
        // opens in the right state.
        if(diag.getSelectedStatus()){
            addDiagnostic.setVisibility(View.GONE);
            removeDiagnostic.setVisibility(View.VISIBLE);
        }else{
            removeDiagnostic.setVisibility(View.GONE);
            addDiagnostic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.addDiagnostic:
                             diag.setSelectedStatus(true);
                             addDiagnostic.setVisibility(View.GONE);
                             removeDiagnostic.setVisibility(View.VISIBLE);
                                // An unparseable price adds 0, yet the package is still added;
                                // "499" adds 499.0 and the total is shown with a trailing ".0".
                                double tempPrice = 0;
                                try {
                                    tempPrice = Double.parseDouble(diag.getPrice());
                                }catch (Exception e){
                                }
                                LabBaseFragment.price+=tempPrice;
                                // The removal branch later matches entries by comparing
                                // getLabcode() with this package id, ignoring case.
                                SelectedDiagnostic sd = new SelectedDiagnostic(diag.getPackageId(),diag.getPackageName(),diag.getPrice());
                                LabBaseFragment.selectedDiag.add(sd);
                                // Always true right after an add; it enables and recolours the
                                // continue button and shows the bottom bar.
                                if(LabBaseFragment.selectedDiag.size() >0){
                                    LabBaseFragment.contBtn.setEnabled(true);
                                    LabBaseFragment.contBtn.setClickable(true);
                                    LabBaseFragment.contBtn.setBackgroundResource(R.drawable.button_orange_notrounded);
                                    LabBaseFragment.contBtn.setTextColor(Color.WHITE);
                                    LabBaseFragment.bottomholeder.setVisibility(View.VISIBLE);
                                }
                        LabBaseFragment.cart.setText(""+LabBaseFragment.selectedDiag.size());
                        LabBaseFragment.totalCost.setText(getActivity().getApplicationContext().getResources().getString(R.string.indian_rupees)+LabBaseFragment.price);
                        cart.setText(""+LabBaseFragment.selectedDiag.size());
                        totalCost.setText(getResources().getString(R.string.indian_rupees)+LabBaseFragment.price);
                        // Keeps the list row in step with the dialog so the list shows the same
                        // state after dismissal.
                        LabPackageFragment.DiagnosticList.get(position).setSelectedStatus(true);
                        LabPackageFragment.packageListAdapter.notifyDataSetChanged();
                         break;
                case R.id.removeDiagnostic:
                               diag.setSelectedStatus(false);
                                addDiagnostic.setVisibility(View.VISIBLE);
                                removeDiagnostic.setVisibility(View.GONE);
                                double price = 0;
                                try {
                                    price = Double.parseDouble(diag.getPrice());
                                }catch (Exception e){
                                    }
                                    // Subtracts the parsed price, or 0 if it cannot be parsed,
                                    // mirroring the add branch.
                                    LabBaseFragment.price-=price;
                                // The iterator's own remove is used so the list can shrink while
                                // it is being walked; every entry matching the package id is
                                // removed.
                                for (Iterator<SelectedDiagnostic> itr = LabBaseFragment.selectedDiag.iterator(); itr.hasNext();) {
                                    SelectedDiagnostic diagnostic =  itr.next();
                                    if (diagnostic.getLabcode().equalsIgnoreCase(diag.getPackageId())) {
                                        itr.remove();
                                    }
                                 }
                                // With nothing left selected, the continue button is disabled and
                                // greyed out and the bottom bar is hidden.
                                if(LabBaseFragment.selectedDiag.size() ==0){
                                    LabBaseFragment.contBtn.setEnabled(false);
                                    LabBaseFragment.contBtn.setClickable(false);
                                    LabBaseFragment.contBtn.setBackgroundResource(R.drawable.button_grey_notrounded);
                                    LabBaseFragment.contBtn.setTextColor(Color.BLACK);
                                    LabBaseFragment.bottomholeder.setVisibility(View.GONE);
                                }
                        LabBaseFragment.cart.setText(""+LabBaseFragment.selectedDiag.size());
                        LabBaseFragment.totalCost.setText(getActivity().getApplicationContext().getResources().getString(R.string.indian_rupees)+LabBaseFragment.price);
                        cart.setText(""+LabBaseFragment.selectedDiag.size());
                        totalCost.setText(getResources().getString(R.string.indian_rupees)+LabBaseFragment.price);
                        // Clears the row's selected flag and refreshes the adapter so the list
                        // shows the package as removable no longer.
                        LabPackageFragment.DiagnosticList.get(position).setSelectedStatus(false);
                        LabPackageFragment.packageListAdapter.notifyDataSetChanged();

                         break;
            }
      }
}
