// Stands in for the Citrus SDK's PaymentOption: the way a customer pays (card, net banking).
package com.citrus.sdk.payment;

public abstract class PaymentOption {

    /** What is wrong with the details given, or null when a payment can be made with them. */
    abstract String check();
}
