package com.weldenex.alnenix.pojo;

/**
 * A pharmacy order status: the tracker stage the order screens draw and the line shown under it.
 */
public class PharmacyStatus {

    private final String status;
    private final String substatus;

    public PharmacyStatus(String status, String substatus) {
        this.status = status;
        this.substatus = substatus;
    }

    public String getStatus() {
        return status;
    }

    public String getSubstatus() {
        return substatus;
    }
}
