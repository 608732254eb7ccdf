/*
 * Supplies a grid with one radio button per promoted bank of a Payment, putting a logo on the
 * right side of each button by its position. The count comes from
 * paymenProcess.getPromotedBanks(), but the logos follow a fixed position order, not the bank
 * data. Both must therefore list banks in the same order.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.Payment;

public class BankGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read on every getCount call, so a changed promoted bank list is picked up whenever the grid
     * asks for the count again.
     */
    Payment paymenProcess;

    // Constructor
    public BankGridAdapter(Context c,Payment paymenProcess) {
        mContext = c;
        this.paymenProcess = paymenProcess;
    }

    @Override
    public int getCount() {
        return paymenProcess.getPromotedBanks().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflate a RadioButton or reuse the recycled one, then set the bank logo for this position
        RadioButton radioButton;
        // The inflated layout's root must be a RadioButton. A recycled view is cast the same way,
        // and only its drawable is reset below.
        if (view==null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_item_xml, parent, false);
            radioButton = (RadioButton)view;
        }else{
            radioButton = (RadioButton)view;
        }

        // Positions 0 to 5 map to six logos in this order. Any later position gets no drawable,
        // which also clears a logo left on a recycled button. The button text is left as the
        // layout gives it.
        switch (position){
            case 0:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hdfc, 0);
                break;
            case 1:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_icici, 0);
                break;
            case 2:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_axis, 0);
                break;
            case 3:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sbi, 0);
                break;
            case 4:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_punjab, 0);
                break;
            case 5:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_kotak, 0);
                break;
            default:
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return radioButton;
    }




    View.OnClickListener radioClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
