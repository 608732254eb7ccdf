/*
 * Holds one pharmacy order in public fields with no accessors; the price is an int, so it cannot
 * hold fractional amounts.
 */
package com.weldenex.alnenix.pojo;

public class PharmacyOrdersModel {
    public String order_date;
    public String order_id;
    public String order_patient_age;
    public String order_patient_gender;
    public String order_patient_mail;
    public String order_patient_name;
    public String order_patient_phone;
    public int order_price;
    public String order_status;
}
