// Stand-in for Google Sign-In's GoogleSignInAccount: the account the settings alnenix.signin.name/email name.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    /** Stand-in only: the account this machine's settings name, or null when alnenix.signin.email is unset. */
    public static GoogleSignInAccount fromSettings() {
        String email = System.getProperty("alnenix.signin.email", "").trim();
        if (email.isEmpty()) {
            return null;
        }
        // A numeric id derived from the email, so one account always signs in under the same id.
        byte[] key = email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        String id = Long.toString(UUID.nameUUIDFromBytes(key).getMostSignificantBits() & Long.MAX_VALUE);
        return new GoogleSignInAccount(id, System.getProperty("alnenix.signin.name"), email);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
