/*
 * Models one calendar day offered for booking: its year, month, display strings, Date, a position
 * index, and its TimeSlot objects split into morning, afternoon and evening lists, plus a flag for
 * whether the day has slots. Instances compare by their Date, so a list of them sorts
 * chronologically. TimeSlotAdapter reads the display date, display day and flag to draw each row.
 */
package com.weldenex.alnenix.timeslots;

import java.util.ArrayList;
import java.util.Date;

public class DayDetail implements Comparable<DayDetail> {

    /**
     * Kept as strings for display; nothing here checks that they agree with dayDate.
     */
    String year,month,displaydate,displayday;
    java.util.Date dayDate;
    Integer index;
    ArrayList<TimeSlot>morningList;
    ArrayList<TimeSlot>afternoonList;
    ArrayList<TimeSlot>eveningList;
    /**
     * TimeSlotAdapter reads this flag to choose the row colour for days that are not selected.
     */
    boolean slotAvailableAllDay;

    /**
     * The three lists are stored as given, not copied, so later changes the caller makes to them
     * show up in this object.
     */
    public DayDetail(Integer indexL,String year, String monthL, String displaydateL, String displaydayL, Date dateDateL, ArrayList<TimeSlot> mL, ArrayList<TimeSlot> aL, ArrayList<TimeSlot> eL, boolean slotsAvailableL){
        this.index=indexL;
        this.year=year;
        this.month=monthL;
        this.displaydate=displaydateL;
        this.displayday=displaydayL;
        this.dayDate=dateDateL;
        this.morningList=mL;
        this.afternoonList=aL;
        this.eveningList=eL;
        this.slotAvailableAllDay=slotsAvailableL;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDisplaydate() {
        return displaydate;
    }

    public void setDisplaydate(String displaydate) {
        this.displaydate = displaydate;
    }

    public String getDisplayday() {
        return displayday;
    }

    public void setDisplayday(String displayday) {
        this.displayday = displayday;
    }

    public Date getDayDate() {
        return dayDate;
    }

    public void setDayDate(Date dayDate) {
        this.dayDate = dayDate;
    }

    public ArrayList<TimeSlot> getMorningList() {
        return morningList;
    }

    public void setMorningList(ArrayList<TimeSlot> morningList) {
        this.morningList = morningList;
    }

    public ArrayList<TimeSlot> getAfternoonList() {
        return afternoonList;
    }

    public void setAfternoonList(ArrayList<TimeSlot> afternoonList) {
        this.afternoonList = afternoonList;
    }

    public ArrayList<TimeSlot> getEveningList() {
        return eveningList;
    }

    public void setEveningList(ArrayList<TimeSlot> eveningList) {
        this.eveningList = eveningList;
    }

    public boolean isSlotAvailableAllDay() {
        return slotAvailableAllDay;
    }

    public void setSlotAvailableAllDay(boolean slotAvailableAllDay) {
        this.slotAvailableAllDay = slotAvailableAllDay;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }



    /**
     * Orders by dayDate alone and ignores index and the strings, so two days with equal dates
     * compare as equal. A null dayDate on either side throws NullPointerException.
     */
    @Override
    public int compareTo(DayDetail obj) {
        return getDayDate().compareTo(obj.getDayDate());
    }
}
