// Stands in for Smooch's obfuscated string helper io.smooch.core.e.g: an empty test and a file-name-safe key.
package io.smooch.core.e;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class g {
    private g() {
    }

    /** True for null or "". */
    public static boolean a(String value) {
        return value == null || value.isEmpty();
    }

    /** The value as URL-safe Base64, fit for a preferences file name. */
    public static String c(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
