// Stands in for the Citrus SDK's PaymentType: what a payment call is for; PGPayment pays a bill through the gateway.
package com.citrus.sdk.payment;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CitrusException;

/**
 * PGPayment can only be built with a bill, a payment option whose check() passes, and a customer;
 * otherwise it throws CitrusException naming the first problem, checked in that order.
 */
public abstract class PaymentType {

    public static class PGPayment extends PaymentType {

        private final PaymentBill paymentBill;
        private final PaymentOption paymentOption;
        private final CitrusUser citrusUser;

        public PGPayment(PaymentBill paymentBill, PaymentOption paymentOption, CitrusUser citrusUser) throws CitrusException {
            if (paymentBill == null) {
                throw new CitrusException("The bill is missing or could not be read");
            }
            if (paymentOption == null) {
                throw new CitrusException("No payment option given");
            }
            String problem = paymentOption.check();
            if (problem != null) {
                throw new CitrusException(problem);
            }
            if (citrusUser == null) {
                throw new CitrusException("No customer given");
            }
            this.paymentBill = paymentBill;
            this.paymentOption = paymentOption;
            this.citrusUser = citrusUser;
        }

        public PaymentBill getPaymentBill() {
            return paymentBill;
        }

        public PaymentOption getPaymentOption() {
            return paymentOption;
        }

        public CitrusUser getCitrusUser() {
            return citrusUser;
        }
    }
}
