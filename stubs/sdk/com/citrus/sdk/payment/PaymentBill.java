// Stands in for the Citrus SDK's PaymentBill: the merchant server's bill for one transaction.
package com.citrus.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBill {

    private final String merchantTxnId;
    private final String amount;

    private PaymentBill(String merchantTxnId, String amount) {
        this.merchantTxnId = merchantTxnId;
        this.amount = amount;
    }

    /** Reads merchantTxnId and amount ({"value": ...} or a plain value). Null when the text is no bill. */
    public static PaymentBill fromJSON(String json) {
        try {
            JSONObject bill = new JSONObject(json);
            JSONObject amount = bill.optJSONObject("amount");
            String value = amount != null ? amount.getString("value") : bill.getString("amount");
            return new PaymentBill(bill.getString("merchantTxnId"), value);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getMerchantTxnId() {
        return merchantTxnId;
    }

    public String getAmount() {
        return amount;
    }
}
