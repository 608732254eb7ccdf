// Stands in for the Citrus SDK's CitrusClient: no Citrus server can be had here, so every payment answers unpaid unless a test sets a Gateway.
package com.citrus.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.PaymentType.PGPayment;
import com.citrus.sdk.response.CitrusError;

public class CitrusClient {

    private static final String TAG = "CitrusClient";

    /** Answers a payment. Main code keeps the one that answers unpaid; only test code may set another. */
    public interface Gateway {
        void pay(PGPayment payment, Environment environment, Callback<TransactionResponse> callback);
    }

    private static final Gateway UNPAID = new Gateway() {
        @Override
        public void pay(PGPayment payment, Environment environment, Callback<TransactionResponse> callback) {
            callback.error(new CitrusError("Transaction failed: no Citrus gateway can be reached from this host"));
        }
    };

    private static Gateway gateway = UNPAID;
    private static CitrusClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Environment environment;
    private boolean logging;

    private CitrusClient() {
    }

    /** One client per process; the context is not needed by this stand-in. */
    public static synchronized CitrusClient getInstance(Context context) {
        if (instance == null) {
            instance = new CitrusClient();
        }
        return instance;
    }

    /** Test seam: the gateway that answers simpliPay; null puts back the one that answers unpaid. */
    public static synchronized void setGateway(Gateway newGateway) {
        gateway = newGateway == null ? UNPAID : newGateway;
    }

    /** The keys and vanity name are checked by Citrus's servers, which can't be had here; only the environment is kept. */
    public void init(String signUpId, String signUpSecret, String signInId, String signInSecret,
                     String vanity, Environment environment) {
        this.environment = environment;
        log("init vanity=" + vanity + " environment=" + environment);
    }

    public void enableLog(boolean enable) {
        logging = enable;
    }

    /** The merchant's options live on Citrus's servers, so this answers an error. */
    public void getMerchantPaymentOptions(final Callback<MerchantPaymentOption> callback) {
        answerError(callback, environment == null ? "CitrusClient is not initialised"
                : "Merchant payment options can't be fetched: no Citrus server can be reached from this host");
    }

    /** No Citrus user can sign in through this stand-in, so the answer is false once initialised. */
    public void isUserSignedIn(final Callback<Boolean> callback) {
        if (environment == null) {
            answerError(callback, "CitrusClient is not initialised");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(false);
            }
        });
    }

    public void simpliPay(final PGPayment payment, final Callback<TransactionResponse> callback) {
        if (environment == null) {
            answerError(callback, "CitrusClient is not initialised");
            return;
        }
        log("simpliPay txn=" + payment.getPaymentBill().getMerchantTxnId() + " amount=" + payment.getPaymentBill().getAmount());
        final Gateway answering;
        synchronized (CitrusClient.class) {
            answering = gateway;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                answering.pay(payment, environment, callback);
            }
        });
    }

    private void answerError(final Callback<?> callback, final String message) {
        log(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.error(new CitrusError(message));
            }
        });
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
