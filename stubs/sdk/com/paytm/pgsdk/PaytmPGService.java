// Stands in for the Paytm PG SDK's PaytmPGService: no Paytm server can be had here, so every transaction fails unless a test sets a Gateway.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PaytmPGService {

    private static final String TAG = "PaytmPGService";

    /** Answers a transaction. Main code keeps the one that answers unpaid; only test code may set another. */
    public interface Gateway {
        void pay(Context context, PaytmOrder order, PaytmMerchant merchant, boolean staging,
                 PaytmPaymentTransactionCallback callback);
    }

    private static final Gateway UNPAID = new Gateway() {
        @Override
        public void pay(Context context, PaytmOrder order, PaytmMerchant merchant, boolean staging,
                        PaytmPaymentTransactionCallback callback) {
            String message = "Transaction failed: no Paytm server can be reached from this host";
            Bundle response = new Bundle();
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", message);
            callback.onTransactionFailure(message, response);
        }
    };

    private static Gateway gateway = UNPAID;

    private final boolean staging;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PaytmOrder order;
    private PaytmMerchant merchant;

    private PaytmPGService(boolean staging) {
        this.staging = staging;
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService(true);
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(false);
    }

    /** Test seam: the gateway that answers transactions; null puts back the one that answers unpaid. */
    public static synchronized void setGateway(Gateway newGateway) {
        gateway = newGateway == null ? UNPAID : newGateway;
    }

    /** clientCertificate: no client certificate is used by this stand-in (the app passes null). */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
        this.merchant = merchant;
    }

    public void startPaymentTransaction(final Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        if (order == null || merchant == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.someUIErrorOccurred("PaytmPGService is not initialised with an order and a merchant");
                }
            });
            return;
        }
        Log.d(TAG, "startPaymentTransaction " + (staging ? "staging" : "production") + " " + order.getRequestParamMap());
        final Gateway answering;
        synchronized (PaytmPGService.class) {
            answering = gateway;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                answering.pay(context, order, merchant, staging, callback);
            }
        });
    }
}
