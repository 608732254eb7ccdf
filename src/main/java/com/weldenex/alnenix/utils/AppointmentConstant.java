/*
 * Integer codes used across the appointment flow, in three groups: fragment types, service types,
 * and where the user is coming from.
 */
package com.weldenex.alnenix.utils;

public class AppointmentConstant {

    /**
     * Codes are unique within each group but repeat across groups. For example, 2 is both
     * FRAGMENT_TYPE_EXISTING_ADDRESS and SERVICE_TYPE_LEAD, so a value has meaning only alongside
     * its group.
     */
    public static final int FRAGMENT_TYPE_EXISTING_ADDRESS=2;
    public static final int FRAGMENT_TYPE_ADD_ADDRESS=3;
    public static final int FRAGMENT_TYPE_TIMESLOT=4;
    public static final int FRAGMENT_TYPE_ORDER=5;
    public static final int FRAGMENT_TYPE_DEVICES=6;
    public static final int FRAGMENT_TYPE_EQUIP_CALENDAR=7;
    public static final int FRAGMENT_TYPE_SERVICE_DETAILS=8;
    public static final int FRAGMENT_TYPE_DIAGNOSTICS=9;
    public static final int FRAGMENT_TYPE_NURSINGSEARCH=10;
    public static final int FRAGMENT_TYPE_ADD_LOCALITY=11;
    public static final int FRAGMENT_TYPE_PATIENT_DETAILS=12;
    public static final int FRAGMENT_TYPE_PHONE_VERIFY_OTP=13;

    public static final int SERVICE_TYPE_BOOKING=1;
    public static final int SERVICE_TYPE_LEAD=2;
    public static final int SERVICE_TYPE_EQUIPMENT=3;
    public static final int SERVICE_TYPE_PHARMACY=4;

    /**
     * Numbered from 0, unlike the other groups, so an int field left at its default 0 reads as
     * COMING_FROM_APPOINTMENT.
     */
    public static final int COMING_FROM_APPOINTMENT=0;
    public static final int COMING_FROM_ORDER=1;
    public static final int COMING_AFTER_SUCCESSFUL_PAYMENT=2;
    public static final int COMING_AFTER_REQUESTING_PHARMACY=3;
    public static final int COMING_AFTER_PAY_LATER=4;
    public static final int COMING_AFTER_LEAD_GENERATION=5;
}
