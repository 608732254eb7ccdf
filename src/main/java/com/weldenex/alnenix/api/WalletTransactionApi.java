package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.data.DbClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * POST - the patient's recent wallet transactions (getRecentWalletTransactionsMob). The caller
 * re-reads table_wallet on success, so the rows are stored here: the reply's "transactions" array
 * holds one object per transaction, keyed like the table's columns (wallet_id, wallet_amt,
 * wallet_action, walletstatus, wallettype, wallet_createdon), and replaces the stored rows.
 */
public class WalletTransactionApi extends PostApi {

    private static final String TAG = "WalletTransactionApi";
    private static final String[] COLUMNS = {DbClass.WALLET_COL_ID, DbClass.WALLET_COL_AMOUNT,
            DbClass.WALLET_COL_PAYMENT_METHOD, DbClass.WALLET_COL_STATUS, DbClass.WALLET_COL_TYPE,
            DbClass.WALLET_CREATED_ON};

    public WalletTransactionApi(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed = super.parseNetworkResponse(response);
        if (parsed.isSuccess()) {
            try {
                JSONArray transactions = parsed.result.getJSONArray("transactions");
                ArrayList<ContentValues> conList = new ArrayList<>();
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject item = transactions.getJSONObject(i);
                    ContentValues con = new ContentValues();
                    for (String column : COLUMNS) {
                        con.put(column, item.optString(column, null));
                    }
                    conList.add(con);
                }
                // The table has no unique key, so the old rows go before the new list is stored.
                App.getDb().getWritableDatabase().delete(DbClass.TABLE_WALLET, null, null);
                App.getDb().insertWalletTransactions(conList, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e(TAG, "wallet transactions not stored: " + e);
            }
        }
        return parsed;
    }
}
