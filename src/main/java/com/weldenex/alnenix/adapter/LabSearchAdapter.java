/*
 * Shows lab test search results in a RecyclerView and lets each row be added to or removed from a
 * shared selection. Each bound row reads a Diagnostic for its name, optional package name, price
 * and selected state. Its add and remove buttons first mark the entry with the same lab code in
 * LabTestFragment.DiagnosticList and redraw that list, then update the static state in
 * LabBaseFragment: the running price, the selectedDiag list, the cart count, the total text and
 * the continue button. resetData swaps in a new list and redraws every row.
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

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.LabBaseFragment;
import com.weldenex.alnenix.fragment.LabTestFragment;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;

import java.util.ArrayList;
import java.util.Iterator;

public class LabSearchAdapter extends RecyclerView.Adapter<LabSearchAdapter.ViewHolder> {

    /**
     * Starts empty, so the one-argument constructor gives a zero-count adapter; the other
     * constructor and resetData replace it with the caller's list, which may be null.
     */
    private ArrayList<Diagnostic> diagnosticArrayList=new ArrayList<>();
    /**
     * Used both to inflate rows and to read the rupee prefix for every price text.
     */
    private Context context;
    private static final String TAG = "LabSearchAdapter";

    public LabSearchAdapter(Context context) {
        this.context = context;

    }

    /**
     * Keeps the caller's list reference itself, so changes made to it later show after a notify
     * call.
     */
    public LabSearchAdapter(Context context, ArrayList<Diagnostic> diagnosticArrayList) {
        this.context = context;
        this.diagnosticArrayList = diagnosticArrayList;

    }

    @Override
    public LabSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        LabSearchAdapter.ViewHolder viewHolder = new LabSearchAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LabSearchAdapter.ViewHolder holder, int position) {

        Log.d(TAG, "onBindViewHolder: ");

        final Diagnostic diagnostic = diagnosticArrayList.get(position);

        if (diagnostic != null) {

            holder.labTestName.setText(diagnostic.getLabtest());

            // Only the string "true", in any case, shows the package name; null or any other value
            // hides it, and calling equalsIgnoreCase on the constant avoids a null check.
            if ("true".equalsIgnoreCase(diagnostic.getIsPackage())) {
                holder.labPackageName.setText(diagnostic.getPackageName());
                holder.labPackageName.setVisibility(View.VISIBLE);
            } else {
                holder.labPackageName.setVisibility(View.GONE);
            }

            // The text is the rupee string followed by the raw price string, e.g. a price of "350"
            // shows the prefix then 350.
            holder.labTestCost.setText(context.getResources().getString(R.string.indian_rupees) + diagnostic.getPrice());

            // Exactly one of add and remove is shown, chosen from the selected flag, so a recycled
            // holder never keeps the buttons of the row it showed before.
            if (diagnostic.getSelectedStatus()){
                holder.add.setVisibility(View.GONE);
                holder.remove.setVisibility(View.VISIBLE);

            } else {
                holder.add.setVisibility(View.VISIBLE);
                holder.remove.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind and capture this row's diagnostic and holder,
            // so a click acts on the item last bound to the row.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the first main-list entry with the same lab code (ignoring case) as
                    // selected and redraws that list so both screens agree; nothing changes there
                    // if no code matches.
                    for (int i = 0; i < LabTestFragment.DiagnosticList.size(); i++) {

                        Diagnostic parentdiag = LabTestFragment.DiagnosticList.get(i);

                        if (parentdiag.getLabcode().equalsIgnoreCase(diagnostic.getLabcode())) {
                            parentdiag.setSelectedStatus(true);
                            LabTestFragment.diagnosticListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    diagnostic.setSelectedStatus(true);
                    holder.add.setVisibility(View.GONE);
                    holder.remove.setVisibility(View.VISIBLE);

                    // A price that fails to parse counts as 0, so the item still joins the
                    // selection but the total does not move.
                    double tempPrice = 0;
                    try {
                        tempPrice= Double.parseDouble(diagnostic.getPrice());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Running total as a double, e.g. 200.0 plus a price of "150" gives 350.0,
                    // which is then shown after the rupee prefix.
                    LabBaseFragment.price=LabBaseFragment.price+tempPrice;

                    // Stores code, name and the unparsed price string; the cart shows the size of
                    // this list after the add.
                    SelectedDiagnostic sd=new SelectedDiagnostic(diagnostic.getLabcode(),diagnostic.getLabtest(),diagnostic.getPrice());
                    LabBaseFragment.selectedDiag.add(sd);
                    LabBaseFragment.cart.setText(""+LabBaseFragment.selectedDiag.size());

                    LabBaseFragment.totalCost.setText( context.getResources().getString(R.string.indian_rupees) + LabBaseFragment.price);

                    // After an add the list holds at least one entry, so this enables the continue
                    // button, colours it orange with white text and shows the bottom bar.
                    if (LabBaseFragment.selectedDiag.size()>0){
                        LabBaseFragment.contBtn.setEnabled(true);
                        LabBaseFragment.contBtn.setClickable(true);
                        LabBaseFragment.contBtn.setBackgroundResource(R.drawable.button_orange_notrounded);
                        LabBaseFragment.contBtn.setTextColor(Color.WHITE);
                        LabBaseFragment.bottomholeder.setVisibility(View.VISIBLE);
                    }
                }
            });

            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirror of the add path: clears the selected flag on the matching main-list
                    // entry and redraws that list.
                    for (int i = 0; i < LabTestFragment.DiagnosticList.size(); i++) {

                        Diagnostic parentdiag = LabTestFragment.DiagnosticList.get(i);

                        if (parentdiag.getLabcode().equalsIgnoreCase(diagnostic.getLabcode())) {
                            parentdiag.setSelectedStatus(false);
                            LabTestFragment.diagnosticListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    diagnostic.setSelectedStatus(false);
                    holder.add.setVisibility(View.VISIBLE);
                    holder.remove.setVisibility(View.GONE);

                    // An unparsable price subtracts 0 from the total.
                    double tempPrice = 0;
                    try {
                        tempPrice=Double.parseDouble(diagnostic.getPrice());
                    } catch (Exception e) {
                        tempPrice=0;
                    }

                    LabBaseFragment.price=LabBaseFragment.price-tempPrice;

                    // Removes every selected entry with this lab code (ignoring case), not just
                    // the first; removing through the iterator is what allows changing the list
                    // during the walk.
                    Iterator<SelectedDiagnostic> itr=LabBaseFragment.selectedDiag.iterator();

                    while(itr.hasNext()) {
                        SelectedDiagnostic sd = itr.next();

                        if(sd.getLabcode().equalsIgnoreCase(diagnostic.getLabcode())) {
                            itr.remove();
                        }
                    }
                    LabBaseFragment.cart.setText(""+LabBaseFragment.selectedDiag.size());
                    LabBaseFragment.totalCost.setText( context.getResources().getString(R.string.indian_rupees) + LabBaseFragment.price);

                    // Only when the selection becomes empty does the button return to disabled
                    // grey with black text and the bottom bar hide.
                    if (LabBaseFragment.selectedDiag.size()==0){
                        LabBaseFragment.contBtn.setEnabled(false);
                        LabBaseFragment.contBtn.setClickable(false);
                        LabBaseFragment.contBtn.setBackgroundResource(R.drawable.button_grey_notrounded);
                        LabBaseFragment.contBtn.setTextColor(Color.BLACK);
                        LabBaseFragment.bottomholeder.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return (diagnosticArrayList==null)?0:diagnosticArrayList.size();
    }

    /**
     * Replaces the list reference and redraws every row, with no per-item change notices.
     */
    public void resetData(ArrayList<Diagnostic> diagnosticArrayList) {
        this.diagnosticArrayList = diagnosticArrayList;
        notifyDataSetChanged();
    }

    /**
     * Looks up the five row views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView labTestName, labPackageName, labTestCost;
        Button add, remove;

        public ViewHolder(View itemView) {
            super(itemView);

            labTestName = (TextView) itemView.findViewById(R.id.txt_lab_test);
            labPackageName = (TextView) itemView.findViewById(R.id.txt_lab_package);
            labTestCost = (TextView) itemView.findViewById(R.id.txt_price_lab);
            add = (Button) itemView.findViewById(R.id.diag_add);
            remove = (Button) itemView.findViewById(R.id.diag_remove);
        }
    }

}
