/*
 * Shows a list of DayDetail objects as RecyclerView rows, each with a two-digit date and an
 * upper-case day name. The row whose position equals selectedItem gets the highlight colour. Other
 * days that have slots get a dark grey, and the rest a light grey.
 */
package com.weldenex.alnenix.timeslots;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {

    ArrayList<DayDetail> list;
    /**
     * Static, so every adapter instance shares one selection. A row only picks up a new value when
     * it is rebound.
     */
    public static int selectedItem;

    public TimeSlotAdapter(ArrayList<DayDetail> list_l){
        this.list=list_l;
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeslot_item_list, viewGroup, false);
        return new TimeSlotViewHolder(v);
    }


    @Override
    public void onBindViewHolder(TimeSlotAdapter.TimeSlotViewHolder timeSlotViewHolder, final int i) {

        // Pads numeric dates of 9 or below with a leading zero, so "5" shows as "05". Text that is
        // not a number is shown unchanged because the parse failure is caught.
        String dat = list.get(i).getDisplaydate();
        try {
            Integer d = Integer.parseInt(dat);
            if (d<=9){
                timeSlotViewHolder.tv_display_date.setText("0"+dat);
            }else {
                timeSlotViewHolder.tv_display_date.setText(list.get(i).getDisplaydate());
            }
        }catch (Exception e){
            timeSlotViewHolder.tv_display_date.setText(list.get(i).getDisplaydate());
        }
        // Only the date parse is guarded, so a null display day throws NullPointerException here.
        timeSlotViewHolder.tv_display_day.setText(list.get(i).getDisplayday().toUpperCase());

        // Selection takes priority over availability: a selected day is highlighted even when it
        // has no slots.
        if (i==selectedItem){
            timeSlotViewHolder.tv_display_day.setTextColor(Color.parseColor("#3fc1bf"));
            timeSlotViewHolder.tv_display_date.setTextColor(Color.parseColor("#3fc1bf"));
        }else if (list.get(i).isSlotAvailableAllDay()){
            timeSlotViewHolder.tv_display_day.setTextColor(Color.parseColor("#757575"));
            timeSlotViewHolder.tv_display_date.setTextColor(Color.parseColor("#757575"));
        }else{
            timeSlotViewHolder.tv_display_day.setTextColor(Color.parseColor("#C0C0C0"));
            timeSlotViewHolder.tv_display_date.setTextColor(Color.parseColor("#C0C0C0"));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class TimeSlotViewHolder extends RecyclerView.ViewHolder {

        TextView tv_display_date;
        TextView tv_display_day;

        TimeSlotViewHolder(View itemView) {
            super(itemView);
            tv_display_date = (TextView)itemView.findViewById(R.id.tv_display_date);
            tv_display_day = (TextView) itemView.findViewById(R.id.tv_display_day);
        }
    }


}
