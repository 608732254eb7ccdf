/*
 * Lists nursing sub-services in a RecyclerView, each row showing name, rupee price and an add or
 * remove button. Selection lives in two places that are kept in step: the selectedStatus flag on
 * each SubService, and static state on NursingFragmentSearch (running price, selectedSubservice
 * list, cart and add buttons). An add click sets the flag, adds the parsed price and appends a
 * SelectedNursingSubService. A remove click reverses each of these and then refreshes the two
 * buttons. The fragment's static buttons must be set before this adapter is constructed, since the
 * fields copy them at that moment.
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

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.ViewHolder.DiagnosticViewHolder;
import com.weldenex.alnenix.fragment.NursingFragmentSearch;
import com.weldenex.alnenix.pojo.SelectedNursingSubService;
import com.weldenex.alnenix.pojo.SubService;

import java.util.ArrayList;
import java.util.Iterator;

public class NursingSelectedServiceAdapter  extends RecyclerView.Adapter<DiagnosticViewHolder> {
    private static final String TAG = "DiagnosticSrhAdtr";

    ArrayList<SubService> list = new ArrayList<>();
    /**
     * Copied from the fragment's static fields when the adapter is built, so a later reassignment
     * of NursingFragmentSearch.cart or add is not seen here.
     */
    Button cartbutton = NursingFragmentSearch.cart;
    Button addItembutton = NursingFragmentSearch.add;
    Context con;
    public NursingSelectedServiceAdapter(Context context, ArrayList<SubService> list) {
   con = context;
        this.list = list;

    }


    @Override
    public DiagnosticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diagnostic_list_items_search, parent, false);
        DiagnosticViewHolder dataObjectHolder = new DiagnosticViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DiagnosticViewHolder holder, int position) {

        // Held final so both click listeners act on the item bound to this row, not on whatever
        // position the holder is later reused for.
        final SubService diag = list.get(position);
        holder.diagName.setText(list.get(position).getSubServiceName());
        holder.diagPrice.setText("\u20B9 "+list.get(position).getPrice());
        // Recycled holders keep their last visibility, so both buttons are set on every bind from
        // the item's own flag.
        if (diag.getSelectedStatus()){
            holder.addbutton.setVisibility(View.GONE);
            holder.removebutton.setVisibility(View.VISIBLE);
        }else
        {
            holder.addbutton.setVisibility(View.VISIBLE);
            holder.removebutton.setVisibility(View.GONE);

        }
        holder.addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diag.setSelectedStatus(true);
                Log.d("diag",diag.getPrice());
                holder.addbutton.setVisibility(View.GONE);
                holder.removebutton.setVisibility(View.VISIBLE);
                // A price that fails to parse counts as 0, so the total is unchanged but the item
                // is still added to the selection.
                double tempPrice  = 0.0;
                try {
                    tempPrice = Double.parseDouble(diag.getPrice());
                } catch (Exception e) {
                    Log.d("diag","exceptione");
                }
                NursingFragmentSearch.price += tempPrice;
                Log.d("diag",""+NursingFragmentSearch.price);
                // The selection entry carries code, name and the raw price string; the remove
                // handler later finds it again by this code.
                SelectedNursingSubService sd = new SelectedNursingSubService(diag.getSubServiceCode(),diag.getSubServiceName(),diag.getPrice());
                NursingFragmentSearch.selectedSubservice.add(sd);

                // Turns the add-items button on, orange with white text, once the selection holds
                // anything.
                if (NursingFragmentSearch.selectedSubservice.size()>0)
                {
                    addItembutton.setEnabled(true);
                    addItembutton.setClickable(true);
                    addItembutton.setBackgroundResource(R.drawable.button_orange_notrounded);
                    addItembutton.setTextColor(Color.WHITE);
                }
                // Shows the selection size, for example "2 item selected" after two adds.
                cartbutton.setText(NursingFragmentSearch.selectedSubservice.size()+ " item selected");
            }
        });
        holder.removebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diag.setSelectedStatus(false);
                holder.addbutton.setVisibility(View.VISIBLE);
                holder.removebutton.setVisibility(View.GONE);
                double tempPrice  = 0.0;
                try {
                    tempPrice = Double.parseDouble(diag.getPrice());
                } catch (Exception e) {
                    Log.d("diag","excpetion in remove ");
                }
                // Subtracts the same parsed amount the add handler added; a price that failed to
                // parse subtracts 0, mirroring the add.
                NursingFragmentSearch.price -= tempPrice;
                Log.d("diag",""+NursingFragmentSearch.price);
                 // Removal goes through the iterator so the list can shrink while it is walked;
                 // every entry whose code matches ignoring case is dropped, so an item added twice
                 // is removed entirely.
                 Iterator<SelectedNursingSubService> itr = NursingFragmentSearch.selectedSubservice.iterator();

                while (itr.hasNext()) {
                    SelectedNursingSubService diagnostic = itr.next();
                    if (diagnostic.getSubserviceCode().equalsIgnoreCase(diag.getSubServiceCode())) {
                        itr.remove();
                    }
                }

                // With nothing selected, the add-items button is disabled and shown grey with
                // black text.
                if (NursingFragmentSearch.selectedSubservice.size() == 0)
                {
                    addItembutton.setEnabled(false);
                    addItembutton.setClickable(false);
                    addItembutton.setBackgroundResource(R.drawable.button_grey_notrounded);
                    addItembutton.setTextColor(Color.BLACK);
                }
                cartbutton.setText(NursingFragmentSearch.selectedSubservice.size()+ " item selected");
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * index must lie between 0 and the list size; notifyItemInserted animates only the new row.
     */
    public void addItem(SubService dataObj, int index) {
        list.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Removes the row at index and tells the RecyclerView so later rows shift up.
     */
    public void deleteItem(int index) {
        list.remove(index);
        notifyItemRemoved(index);
    }
    /**
     * Swaps the list reference without any notify call, so rows refresh only when a notify method
     * is called afterwards.
     */
    public void setData(ArrayList<SubService> myDataset) {
        list = myDataset;
          }
}
