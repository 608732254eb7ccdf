/*
 * Holds one bookable slot: its display text, an integer time used for ordering, and whether it can
 * be booked. The static lookup scans a list by display text to report a slot's availability.
 */
package com.weldenex.alnenix.timeslots;

import com.weldenex.alnenix.utils.Logger;

import java.util.ArrayList;

public class TimeSlot implements Comparable<TimeSlot>{

    private static final String TAG = "TimeSlot";
    String displayTime;
    Integer time;
    boolean available;


    public TimeSlot(String displayTime, Integer time, boolean available) {
        this.displayTime = displayTime;
        this.time = time;
        this.available = available;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Sorts by the integer time, so hhmm-style values such as 1430 give clock order. A null time
     * on either side throws NullPointerException.
     */
    @Override
    public int compareTo(TimeSlot obj) {
        return getTime().compareTo(obj.getTime());
    }


    /**
     * Returns the availability of the first slot whose display text matches either search string,
     * ignoring case. No match or an empty list gives false. With a non-empty list, a null
     * searchTime throws.
     */
    public static boolean getThisTimeslot(ArrayList<TimeSlot>alist,String searchTime,String altSearchTime){

        boolean available = false;

        for (int i=0;i<alist.size();i++) {

            Logger.v(TAG, alist.get(i).getDisplayTime());
            if (searchTime.equalsIgnoreCase(alist.get(i).getDisplayTime()) ||
                    altSearchTime.equalsIgnoreCase(alist.get(i).getDisplayTime())) {

                available = alist.get(i).isAvailable();
                break;
            }

        }

        return available;
    }
}
