// Stands in for the Citrus SDK's CitrusUser: the customer a payment is made for.
package com.citrus.sdk;

import org.json.JSONObject;

public class CitrusUser {

    private final String emailId;
    private final String mobileNo;

    private CitrusUser(String emailId, String mobileNo) {
        this.emailId = emailId;
        this.mobileNo = mobileNo;
    }

    /** Reads the customer's email and mobileNo; returns null without a JSON object. */
    public static CitrusUser fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CitrusUser(json.optString("email"), json.optString("mobileNo"));
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
