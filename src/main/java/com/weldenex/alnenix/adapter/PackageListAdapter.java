/*
 * Lists lab test packages in a RecyclerView with image, name, rupee price and an add or remove
 * button. Tapping a row logs a CleverTap event and opens a PackageDetailDailog for that package.
 * Add and remove keep each Diagnostic's selectedStatus flag in step with static state on
 * LabBaseFragment: the running price, the selectedDiag list, the cart count, the total cost text,
 * the continue button and the bottom holder. Those static views are copied into fields at
 * construction, so LabBaseFragment must set them before the adapter is built. Every click also
 * pushes an event through Utils with one property map shared by the adapter.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.ViewHolder.PackageViewHolder;
import com.weldenex.alnenix.app.AppConfig;
import com.weldenex.alnenix.fragment.LabBaseFragment;
import com.weldenex.alnenix.fragment.PackageDetailDailog;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.pojo.SelectedDiagnostic;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PackageListAdapter extends RecyclerView.Adapter<PackageViewHolder> {
    private static final String TAG = "DiagnosticSrhAdtr";
     /**
      * One map serves every row and click and is never cleared, so keys pile up: "package" holds
      * the last package touched, and once a row is tapped "package_details_viewed" rides along on
      * every later event.
      */
     HashMap<String, Object> propertyMap = new HashMap<>();
    ArrayList<Diagnostic> list = new ArrayList<>();
    /**
     * Copied from LabBaseFragment's static fields when the adapter is built; later changes to
     * those fields are not seen.
     */
    TextView cartbutton = LabBaseFragment.cart;
    Button addItembutton = LabBaseFragment.contBtn;
    TextView totalCost = LabBaseFragment.totalCost;
    Context con;
    FragmentManager fragmentManager;

    public PackageListAdapter(Context context, ArrayList<Diagnostic> list, FragmentManager fm) {
        con = context;
        this.list = list;
        this.fragmentManager = fm;

    }


    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_list_item, parent, false);
        PackageViewHolder dataObjectHolder = new PackageViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, final int position) {
        final Diagnostic diag = list.get(position);
        holder.diagName.setText(list.get(position).getPackageName());
        holder.diagPrice.setText("\u20B9 "+list.get(position).getPrice());

        // An empty package URL loads the placeholder drawable itself, so the image view never
        // keeps the picture of a recycled row.
        if (list.get(position).getPackageURL().isEmpty()){
            AppConfig.getPicasso(con)
                    .load(R.drawable.placeholder_bg)
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.placeholder_bg)
                    .fit()
                    .into(holder.imageView);

        }else {
            AppConfig.getPicasso(con)
                    .load(list.get(position).getPackageURL())
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.placeholder_bg)
                    .fit()
                    .into(holder.imageView);
        }

        // Visibility is set on every bind from the item's flag because recycled holders keep their
        // previous state.
        if (diag.getSelectedStatus()){
            holder.addbutton.setVisibility(View.GONE);
            holder.removebutton.setVisibility(View.VISIBLE);
        }else
        {
            holder.addbutton.setVisibility(View.VISIBLE);
            holder.removebutton.setVisibility(View.GONE);

        }

       holder.root_layout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               propertyMap.put("package_details_viewed","package_details");
               Utils.pushCleverTapEvent(propertyMap,"booking_initiated_lab",con);

               // Passes the package id, the item and its adapter position to the dialog, shown
               // under the tag "dialog".
               DialogFragment dialog = new PackageDetailDailog().newInstance(diag.getPackageId(),diag,position);
               dialog.show(fragmentManager,"dialog");
           }
       });

        holder.addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                propertyMap.put("package",diag.getPackageName());
                Utils.pushCleverTapEvent(propertyMap,"booking_initiated_lab",con);

                diag.setSelectedStatus(true);
                holder.addbutton.setVisibility(View.GONE);
                holder.removebutton.setVisibility(View.VISIBLE);
                // A price that fails to parse counts as 0, so the package is still selected but
                // the total does not move.
                double tempPrice  = 0.0;
                try {
                    tempPrice = Double.parseDouble(diag.getPrice());
                } catch (Exception e) {

                }
                LabBaseFragment.price += tempPrice;
                // The package id is stored as the entry's lab code; the remove handler matches on
                // that same value.
                SelectedDiagnostic sd = new SelectedDiagnostic(diag.getPackageId(),diag.getPackageName(),diag.getPrice());
                LabBaseFragment.selectedDiag.add(sd);
                if (LabBaseFragment.selectedDiag.size()>0)
                {
                    addItembutton.setEnabled(true);
                    addItembutton.setClickable(true);
                    addItembutton.setBackgroundResource(R.drawable.button_orange_notrounded);
                    addItembutton.setTextColor(Color.WHITE);
                    // The bottom bar is shown together with the enabled orange continue button
                    // once anything is selected.
                    LabBaseFragment.bottomholeder.setVisibility(View.VISIBLE);
                }
                // The cart view holds only the count, for example "3".
                cartbutton.setText(""+LabBaseFragment.selectedDiag.size());
                // Concatenating the double prints a decimal, so a total of 1500 shows as the rupee
                // string followed by "1500.0".
                totalCost.setText(con.getResources().getString(R.string.indian_rupees) +LabBaseFragment.price);

            }
        });
        holder.removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                propertyMap.put("package",diag.getPackageName());
                Utils.pushCleverTapEvent(propertyMap,"booking_initiated_lab",con);
                diag.setSelectedStatus(false);
                holder.addbutton.setVisibility(View.VISIBLE);
                holder.removebutton.setVisibility(View.GONE);
                double tempPrice  = 0.0;
                try {
                    tempPrice = Double.parseDouble(diag.getPrice());
                } catch (Exception e) {

                }
                // Subtracts the same parsed amount the add handler added, 0 when the price does
                // not parse.
                LabBaseFragment.price -= tempPrice;
                // Walked with an iterator so entries can be removed mid-loop; every entry whose
                // lab code matches this package id ignoring case is dropped.
                Iterator<SelectedDiagnostic> itr = LabBaseFragment.selectedDiag.iterator();

                while (itr.hasNext()) {
                    SelectedDiagnostic diagnostic = itr.next();
                    if (diagnostic.getLabcode().equalsIgnoreCase(diag.getPackageId())) {
                        itr.remove();
                    }
                }

                // Once the selection is empty the continue button is disabled and greyed, and the
                // bottom bar is hidden.
                if (LabBaseFragment.selectedDiag.size() == 0)
                {
                    addItembutton.setEnabled(false);
                    addItembutton.setClickable(false);
                    addItembutton.setBackgroundResource(R.drawable.button_grey_notrounded);
                    addItembutton.setTextColor(Color.BLACK);
                    LabBaseFragment.bottomholeder.setVisibility(View.GONE);
                }
                cartbutton.setText(""+LabBaseFragment.selectedDiag.size());
                totalCost.setText(con.getResources().getString(R.string.indian_rupees) +LabBaseFragment.price);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * index must lie between 0 and the list size; only the new row is announced to the
     * RecyclerView.
     */
    public void addItem(Diagnostic dataObj, int index) {
        list.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        list.remove(index);
        notifyItemRemoved(index);
    }
    /**
     * Replaces the list reference without notifying, so rows refresh only when a notify method is
     * called afterwards.
     */
    public void setData(ArrayList<Diagnostic> myDataset) {
        list = myDataset;
          }

    /**
     * Defers to the base adapter, which returns 0 for every position, so all rows share one view
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
