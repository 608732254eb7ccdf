// Stands in for react-native-auto-updater's ReactNativeAutoUpdater (com.aerofs.reactnativeautoupdater), which the
// Maven registry does not serve. It fetches the update metadata ({"version":"x.y.z","url":{"url":..,"isRelative":..}}),
// compares it with the current one (last downloaded, else the bundled asset), downloads a newer JS bundle of an
// allowed update type into the files dir, and tells the parent Activity (an Interface) when done. Like the app's
// own requests it fetches from the stand-in server when the setting alnenix.server names one.
package com.aerofs.reactnativeautoupdater;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ReactNativeAutoUpdater {
    private static final String TAG = "ReactNativeAutoUpdater";
    private static ReactNativeAutoUpdater instance;
    private final Context context;
    private String updateMetadataUrl;
    private String metadataAssetName;
    private String hostname;
    private ReactNativeAutoUpdaterFrequency frequency;
    private ReactNativeAutoUpdaterUpdateType updateType;
    private boolean showProgress;
    private Activity parentActivity;

    private ReactNativeAutoUpdater(Context context) {
        this.context = context;
    }

    public static synchronized ReactNativeAutoUpdater getInstance(Context context) {
        if (instance == null) instance = new ReactNativeAutoUpdater(context.getApplicationContext());
        return instance;
    }

    public ReactNativeAutoUpdater setUpdateMetadataUrl(String url) {
        updateMetadataUrl = url;
        return this;
    }

    public ReactNativeAutoUpdater setMetadataAssetName(String name) {
        metadataAssetName = name;
        return this;
    }

    public ReactNativeAutoUpdater setUpdateFrequency(ReactNativeAutoUpdaterFrequency frequency) {
        this.frequency = frequency;
        return this;
    }

    public ReactNativeAutoUpdater setUpdateTypesToDownload(ReactNativeAutoUpdaterUpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    /** Base for relative bundle URLs; null resolves them against the metadata URL. */
    public ReactNativeAutoUpdater setHostnameForRelativeDownloadURLs(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public ReactNativeAutoUpdater showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public ReactNativeAutoUpdater setParentActivity(Activity activity) {
        parentActivity = activity;
        return this;
    }

    public void checkForUpdates() {
        final SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong("lastCheck", 0) < frequency.intervalMillis) return;
        prefs.edit().putLong("lastCheck", now).apply();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String saved = prefs.getString("metadata", null);
                JSONObject current = new JSONObject(saved != null ? saved : read(context.getAssets().open(metadataAssetName)));
                JSONObject latest = new JSONObject(read(server(new URL(updateMetadataUrl)).openStream()));
                if (!isAllowedUpdate(current.getString("version"), latest.getString("version"))) {
                    Log.d(TAG, "no update to take: " + latest.getString("version"));
                    return;
                }
                JSONObject link = latest.getJSONObject("url");
                URL bundleUrl = link.optBoolean("isRelative")
                        ? new URL(new URL(hostname != null ? hostname : updateMetadataUrl), link.getString("url"))
                        : new URL(link.getString("url"));
                if (showProgress) main.post(() -> Toast.makeText(context, "Downloading update", Toast.LENGTH_SHORT).show());
                try (InputStream in = server(bundleUrl).openStream()) {
                    Files.copy(in, new File(context.getFilesDir(), new File(bundleUrl.getPath()).getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                prefs.edit().putString("metadata", latest.toString()).apply();
                main.post(() -> {
                    if (parentActivity instanceof Interface) ((Interface) parentActivity).updateFinished();
                });
            } catch (Exception e) {
                Log.e(TAG, "update check failed", e);
            }
        }).start();
    }

    /** The URL with its scheme and host(:port) replaced by the setting alnenix.server when it is set. */
    private static URL server(URL url) throws MalformedURLException {
        String server = System.getProperty("alnenix.server");
        if (server == null || server.trim().isEmpty() || !url.getProtocol().startsWith("http")) return url;
        return new URL(server.trim().replaceAll("/+$", "") + url.getFile());
    }

    /** Newer, and differing from the current version no higher than the allowed level (major.minor.patch). */
    private boolean isAllowedUpdate(String current, String latest) {
        int[] c = parse(current);
        int[] l = parse(latest);
        for (int k = 0; k < 3; k++) {
            if (l[k] != c[k]) return k >= updateType.level && l[k] > c[k];
        }
        return false;
    }

    private static int[] parse(String version) {
        int[] parts = new int[3];
        String[] given = version.split("\\.");
        for (int k = 0; k < Math.min(3, given.length); k++) parts[k] = Integer.parseInt(given[k]);
        return parts;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public enum ReactNativeAutoUpdaterFrequency {
        /**
         * Only EACH_TIME exists in this stub, unlike the library, which also offers DAILY and
         * WEEKLY checks.
         */
        EACH_TIME(0);

        final long intervalMillis;

        ReactNativeAutoUpdaterFrequency(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }
    }

    /** The highest version part (0 major, 1 minor, 2 patch) an update may change. */
    public enum ReactNativeAutoUpdaterUpdateType {
        /**
         * Only PATCH exists in this stub, unlike the library, which also offers MAJOR and MINOR.
         * With level 2, isAllowedUpdate takes only a higher patch number when major and minor are
         * equal.
         */
        PATCH(2);

        final int level;

        ReactNativeAutoUpdaterUpdateType(int level) {
            this.level = level;
        }
    }

    public interface Interface {
        void updateFinished();
    }
}
