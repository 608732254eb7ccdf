package com.weldenex.alnenix.dataholder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The rental period chosen in RentalDateFragment: start and end dates as "d/M/yyyy" (e.g.
 * "7/1/2017") and the duration label from its list ("15 days" .. "3 Months").
 */
public class EquipmentEventHolder {

    String startDate;
    String endDate;
    String duration;

    public EquipmentEventHolder(String startDate, String endDate, String duration) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.duration = duration;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * A "d/M/yyyy" date in the form the booking screens show and order/add sends, e.g. "7/1/2017"
     * gives "07 Jan 2017". Text that doesn't parse is returned as given.
     */
    public String getEquipmentDateFormat(String date) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("d/M/yyyy", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(in.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * The duration label in days: the number it starts with, counted as months of 30 days when
     * the label names months ("15 days" gives 15, "3 Months" gives 90). 0 when it holds no number.
     */
    public int getEquipmentDurationInNumbers() {
        if (duration == null) {
            return 0;
        }
        String digits = duration.replaceAll("\\D+", " ").trim();
        if (digits.isEmpty()) {
            return 0;
        }
        int number = Integer.parseInt(digits.split(" ")[0]);
        return duration.toLowerCase(Locale.US).contains("month") ? number * 30 : number;
    }
}
