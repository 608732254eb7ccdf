// Stands in for the Citrus SDK's MerchantPaymentOption: the payment ways the merchant's account offers.
package com.citrus.sdk.payment;

import java.util.ArrayList;
import java.util.List;

public class MerchantPaymentOption {

    private final List<NetbankingOption> netbankingOptionList;

    public MerchantPaymentOption(List<NetbankingOption> netbankingOptionList) {
        this.netbankingOptionList = new ArrayList<>(netbankingOptionList);
    }

    public List<NetbankingOption> getNetbankingOptionList() {
        return netbankingOptionList;
    }
}
