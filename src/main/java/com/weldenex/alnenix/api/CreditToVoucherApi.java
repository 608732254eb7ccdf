package com.weldenex.alnenix.api;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Credits redeemed Health Miles to the patient's wallet as a voucher. The body carries amount,
 * patientId, voucherTitle, voucherType and expiryDate; the reply's "status" is "success" when the
 * voucher was credited.
 */
public class CreditToVoucherApi extends PostApi {

    private static final String URL = "https://ops.service.example/walletwebservice/creditToVoucher";

    public CreditToVoucherApi(Context context, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener, JSONObject body) {
        super(Method.POST, URL, body, listener, errorListener);
    }
}
