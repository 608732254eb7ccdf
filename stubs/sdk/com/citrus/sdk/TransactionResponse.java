// Stands in for the Citrus SDK's TransactionResponse: the gateway's answer to a paid transaction.
package com.citrus.sdk;

public class TransactionResponse {

    private final String transactionId;

    /** Made only by a CitrusClient.Gateway that answers paid (test code). */
    public TransactionResponse(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
