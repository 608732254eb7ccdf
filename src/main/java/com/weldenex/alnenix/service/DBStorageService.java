/*
 * Runs each intent on the IntentService worker thread, one at a time. It copies title and message
 * from the "bundle" extra into one row with a fixed type and the current time. It then inserts
 * that row through the app's database helper.
 */
package com.weldenex.alnenix.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.data.DbClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Stores a CleverTap push (a "tip") handed over in the "bundle" extra in the external
 * notification table, where the notification screens list it as a "Clevertap" notification.
 */
public class DBStorageService extends IntentService {

    private static final String TAG = "DBStorageService";

    public DBStorageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing bundle is logged and skipped, with nothing inserted.
        Bundle bundle = intent == null ? null : intent.getBundleExtra("bundle");
        if (bundle == null) {
            Log.e(TAG, "no notification bundle");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DbClass.EXT_NOTIFICATION_COL_TITLE, bundle.getString("title"));
        values.put(DbClass.EXT_NOTIFICATION_COL_MESSAGE, bundle.getString("message"));
        values.put(DbClass.EXT_NOTIFICATION_COL_TYPE, "Clevertap");
        // Locale.US keeps the digits ASCII on any device locale. The pattern has no zone, so this
        // is device-local time, e.g. "2020-01-31 18:05:09".
        values.put(DbClass.EXT_NOTIFICATION_COL_CREATED_AT,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // insertExtNotification takes a list, so the single row is wrapped in one.
        ArrayList<ContentValues> rows = new ArrayList<>();
        rows.add(values);
        // With CONFLICT_REPLACE, a row that clashes on a unique constraint replaces the stored row
        // instead of failing the insert.
        App.getDb().insertExtNotification(rows, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(TAG, "stored notification: " + bundle.getString("title"));
    }
}
