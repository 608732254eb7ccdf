/*
 * Handles the system's download-complete broadcast. It ignores other actions and broadcasts
 * without a download id, then looks up the download's status through DownloadManager. It then
 * either shows a failure toast or starts a viewer for the file's content URI with its MIME type.
 */
package com.weldenex.alnenix.receivers;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

/**
 * Receives DownloadManager.ACTION_DOWNLOAD_COMPLETE for a report download: a finished download is
 * opened in a viewer app, a failed one is reported.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is the fallback when the extra is absent, and the check below drops such a broadcast.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadId == -1 || downloadManager == null) {
            return;
        }
        // Defaults to failed, so a null or empty cursor, such as for a removed download, leads to
        // the failure toast.
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }
        Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
        // A null URI is handled like a failed status, since there is then no file to open.
        if (status != DownloadManager.STATUS_SUCCESSFUL || fileUri == null) {
            Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(fileUri, downloadManager.getMimeTypeForDownloadedFile(downloadId));
        // NEW_TASK is needed because a receiver's context is not an activity; the read grant lets
        // the viewer app open the content URI.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            // With no app for this MIME type, the user gets a notice instead of the receiver
            // crashing.
            Toast.makeText(context, "Report downloaded to Downloads.", Toast.LENGTH_SHORT).show();
        }
    }
}
