/*
 * Stand-in backend, area G's paths, written minimally by area C for paying a booking: the wallet
 * consumer id of a patient (named by the last six digits of the id and the app key), which no
 * patient has until a wallet is made, so the answer is error_code 404.
 */
package com.weldenex.alnenix.server;

import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StartRoutes.obj;

final class WalletRoutes {

    private final Store store;

    private WalletRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        WalletRoutes r = new WalletRoutes(store);
        server.routePrefix("GET", "/walletwebservice/getWalletConsumerId/", r::consumerId);
    }

    /** /getWalletConsumerId/{last six digits of the patient id}?appKey=: 404 while the patient has no wallet. */
    private Answer consumerId(Call call) {
        String digits = call.path.substring(call.path.lastIndexOf('/') + 1);
        synchronized (store) {
            for (long id = 0; id < 10; id++) {
                Store.Patient p = store.patient(id + digits);
                if (p != null && p.appKey.equals(call.param("appKey"))) {
                    return Answer.json(200, obj("error_code", "404", "message", "Wallet not found"));
                }
            }
        }
        return Answer.json(401, message(401, "Invalid patient or app key"));
    }
}
