/*
 * Static helpers that turn time and date strings into display text, Date objects and comparable
 * integers. Each helper catches its own exceptions and returns a fallback value instead of
 * throwing.
 */
package com.weldenex.alnenix.timeslots;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatParser {

    /**
     * Reads the first four characters as hhmm and inserts a colon, so "0930" becomes "09:30". Null
     * input, or input under four characters, gives "Error".
     */
    public static String parseTime(String time) {
        Integer hour = 0;
        String updateTime = "";
        try {
            String hours = time.substring(0, 2);
            String min = time.substring(2, 4);
            hour = Integer.parseInt(hours);
            if (hour < 12) updateTime = hours + ":" + min;

            updateTime = hours + ":" + min;

        } catch (Exception e) {
            Log.e("", "parseTime" + e);
            updateTime = "Error";
        }
        return updateTime;
    }

    /**
     * Parses text in yyyy-MM-dd form; null or unparseable input returns null.
     */
    public static java.util.Date parseStringToDate(String stringDate) {

        java.util.Date date = null;
        try {
            SimpleDateFormat formatin = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatout = new SimpleDateFormat("dd-MM-yyyy");
            date = formatin.parse(stringDate);

        } catch (Exception e) {
            Log.e("", "parse String to Date" + e);
            date = null;
        }
        return date;

    }

    /**
     * Keeps only the digits and adds 1200 for a pm suffix outside the 12 o'clock hour. For
     * example, "02:30 PM" gives 230 and then 1430, while "12:15 PM" stays 1215. Null input or
     * input with no digits gives 0.
     */
    public static Integer formatTimeToInt(String time) {
        Integer intTime = 0;
        try {
            String tt = "am";
            intTime = Integer.parseInt(time.replaceAll("[\\D]", ""));
            if (time.length() > 2) {
                tt = time.substring(time.length() - 2);
            } else {
                tt = time;
            }

            if (tt.equalsIgnoreCase("pm")) {
                if (intTime >= 1200 && intTime <= 1259) {
                    // 12 PM hour is already in 24-hour form
                } else {
                    intTime = intTime + 1200;
                }
            }
        } catch (Exception e) {
            intTime = 0;
        }
        return intTime;

    }

}
