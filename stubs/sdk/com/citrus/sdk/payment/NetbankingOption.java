// Stands in for the Citrus SDK's NetbankingOption: paying through a bank's net banking.
package com.citrus.sdk.payment;

public class NetbankingOption extends PaymentOption {

    private final String bankName;
    private final String bankCID;

    public NetbankingOption(String bankName, String bankCID) {
        this.bankName = bankName;
        this.bankCID = bankCID;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCID() {
        return bankCID;
    }

    @Override
    String check() {
        return bankCID == null || bankCID.trim().isEmpty() ? "No bank chosen" : null;
    }
}
