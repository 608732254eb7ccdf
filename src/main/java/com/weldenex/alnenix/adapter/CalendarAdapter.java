package com.weldenex.alnenix.adapter;

import android.content.Context;

import java.util.GregorianCalendar;

/**
 * The month RentalDateFragment opens its calendar on, kept with the context it was made in.
 * RentalDateFragment only creates it; the days themselves come from its MaterialCalendarView.
 */
public class CalendarAdapter {

    Context context;
    GregorianCalendar month;

    public CalendarAdapter(Context context, GregorianCalendar month) {
        this.context = context;
        this.month = month;
    }
}
