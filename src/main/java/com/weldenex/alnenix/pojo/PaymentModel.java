/*
 * Plain holder of one payment-history entry, filled through setters and read through getters. All
 * four values are kept as the strings given, with no parsing or checks, so any number or date
 * formatting is left to the code that reads them.
 */
package com.weldenex.alnenix.pojo;

/**
 * One payment of the payment history: its id, amount, date and payment mode.
 */
public class PaymentModel {

    private String id;
    private String amount;
    private String date;
    private String mode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
