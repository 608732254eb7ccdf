// Stands in for the Paytm PG SDK's PaytmMerchant: the merchant server's checksum URLs.
package com.paytm.pgsdk;

public class PaytmMerchant {

    private final String checksumGenerationURL;
    private final String checksumValidationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumValidationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumValidationURL = checksumValidationURL;
    }

    public String getChecksumGenerationURL() {
        return checksumGenerationURL;
    }

    public String getChecksumValidationURL() {
        return checksumValidationURL;
    }
}
