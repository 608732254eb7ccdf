/*
 * Lists lab tests with name and price and lets the user add or remove each one from a selection
 * kept in static fields of LabBaseFragment. An add or remove click flips the Diagnostic's selected
 * flag and swaps which of the two buttons is visible. It also adjusts the running
 * LabBaseFragment.price, updates LabBaseFragment.selectedDiag, and repaints the fragment's cart
 * count, total and continue button. Binding reads only the selected flag, so a rebound row shows
 * the state left by the last click. The first letter of each test name feeds the fast-scroll
 * section label.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.l4digital.fastscroll.FastScroller;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.ViewHolder.DiagnosticViewHolder;
import com.weldenex.alnenix.fragment.LabBaseFragment;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DiagnosticListSearchAdapter extends RecyclerView.Adapter<DiagnosticViewHolder> implements FastScroller.SectionIndexer  {

    private static final String TAG = "DiagnosticSrhAdtr";
    ArrayList<Diagnostic> list = new ArrayList<>();

    /**
     * Reused across clicks; only the "package" key is overwritten each time before the analytics
     * event is sent through Utils.
     */
    HashMap<String, Object> propertyMap = new HashMap<>();

    /**
     * Copied from LabBaseFragment's static views when the adapter is constructed, so those views
     * must exist by then. A later reassignment in the fragment is not seen here.
     */
    TextView cartbutton = LabBaseFragment.cart;
    Button addItembutton = LabBaseFragment.contBtn;
    TextView totalCost = LabBaseFragment.totalCost;

    Context con;

    public DiagnosticListSearchAdapter(Context context, ArrayList<Diagnostic> list) {
        this.con = context;
        this.list = list;
    }

    // create new views (invoked by the layout manager)
    @Override
    public DiagnosticViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.diagnostic_list_items_search, parent, false);

        DiagnosticViewHolder dataObjectHolder = new DiagnosticViewHolder(view);
        return dataObjectHolder;
    }






    // replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DiagnosticViewHolder holder, final int position) {
        // - get element from your dataset at this position
        //  - replace the contents of the view with that element
        final Diagnostic diag = list.get(position);
        holder.diagName.setText(list.get(position).getLabtest());
        holder.diagPrice.setText("\u20b9 " + list.get(position).getPrice());

        if(diag.getSelectedStatus()){
            holder.addbutton.setVisibility(View.GONE);
            holder.removebutton.setVisibility(View.VISIBLE);
        }else{
            holder.addbutton.setVisibility(View.VISIBLE);
            holder.removebutton.setVisibility(View.GONE);
        }

        holder.addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                propertyMap.put("package", diag.getPackageName());
                Utils.pushCleverTapEvent(propertyMap,"booking_initiated_lab", con);
                diag.setSelectedStatus(true);
                Log.d("diag", diag.getPrice());
                holder.addbutton.setVisibility(View.GONE);
                holder.removebutton.setVisibility(View.VISIBLE);

                // A price that fails to parse counts as 0. So "450" adds 450.0 to the total, while
                // a non-numeric price changes nothing but still adds the test to the selection.
                double tempPrice = 0;
                try{
                    tempPrice = Double.parseDouble(diag.getPrice());
                }catch(Exception e){
                    Log.d("diag", "exceptione");
                }

                LabBaseFragment.price += tempPrice;
                Log.d("diag", "" + LabBaseFragment.price);
                SelectedDiagnostic sd = new SelectedDiagnostic(diag.getLabcode(),diag.getLabtest(),diag.getPrice());
                LabBaseFragment.selectedDiag.add(sd);
                // An entry was just added, so this always shows the bottom bar and enables the
                // orange continue button.
                if(LabBaseFragment.selectedDiag.size() > 0){
                    LabBaseFragment.bottomholeder.setVisibility(View.VISIBLE);
                    addItembutton.setEnabled(true);
                    addItembutton.setClickable(true);
                    addItembutton.setBackgroundResource(R.drawable.button_orange_notrounded);
                    addItembutton.setTextColor(Color.WHITE);
                }
                cartbutton.setText("" + LabBaseFragment.selectedDiag.size());
                // The total is printed from a double, so a total of 450 shows as 450.0 after the
                // rupee string.
                totalCost.setText(con.getResources().getString(R.string.indian_rupees) + LabBaseFragment.price);
            }
        });

        holder.removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                propertyMap.put("package", diag.getPackageName());
                Utils.pushCleverTapEvent(propertyMap, "booking_initiated_lab",con);
                diag.setSelectedStatus(false);
                holder.addbutton.setVisibility(View.VISIBLE);
                holder.removebutton.setVisibility(View.GONE);

                double tempPrice = 0;
                try{
                    tempPrice = Double.parseDouble(diag.getPrice());
                }catch(Exception e){
                    Log.d("diag", "excpetion in remove ");
                }

                LabBaseFragment.price -= tempPrice;
                Log.d("diag", "" + LabBaseFragment.price);
                //check if the selected diagnostic is present in the list
                Iterator<SelectedDiagnostic> itr = LabBaseFragment.selectedDiag.iterator();
                while(itr.hasNext()){
                    SelectedDiagnostic diagnostic = itr.next();
                    if(diagnostic.getLabcode().equalsIgnoreCase(diag.getLabcode())){
                        itr.remove();
                    }
                }
                // Emptying the selection disables and greys the continue button and hides the
                // bottom bar, undoing the add path.
                if(LabBaseFragment.selectedDiag.size() == 0){
                    addItembutton.setEnabled(false);
                    addItembutton.setClickable(false);
                    addItembutton.setBackgroundResource(R.drawable.button_grey_notrounded);
                    addItembutton.setTextColor(Color.BLACK);
                    LabBaseFragment.bottomholeder.setVisibility(View.GONE);
                }
                cartbutton.setText("" + LabBaseFragment.selectedDiag.size());
                totalCost.setText(con.getResources().getString(R.string.indian_rupees) + LabBaseFragment.price);
            }
        });
    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * index must lie between 0 and the list size; the insert notification animates just that row.
     */
    public void addItem(Diagnostic dataObj, int index) {
        list.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        list.remove(index);
        notifyItemRemoved(index);
    }

    public void getItem(){

    }

    /**
     * Swaps the list without any notify call, so the view shows the new data only after a separate
     * notify or rebind.
     */
    public void setData(ArrayList<Diagnostic> myDataset) {
        this.list = myDataset;
    }

    @Override
    public String getSectionText(int position) {
        // Needs a non-empty test name. The section label is its first character upper-cased, so
        // "blood sugar" gives "B".
        char c = list.get(position).getLabtest().charAt(0);
        String newstring = "" + c;
        return newstring.toUpperCase();
    }
}
