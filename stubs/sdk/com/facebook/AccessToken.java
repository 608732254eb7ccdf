// Stand-in for the Facebook SDK's AccessToken (com.facebook.AccessToken): the token the stand-in
// login issues, holding the account it was issued for (read by GraphRequest's /me answer).
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    final String name;
    final String email;
    private final Set<String> permissions;

    public AccessToken(String userId, String name, String email, Collection<String> permissions) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = new HashSet<>(permissions);
    }

    /** Set by the login (null on log out). */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public String getUserId() {
        return userId;
    }

    boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
