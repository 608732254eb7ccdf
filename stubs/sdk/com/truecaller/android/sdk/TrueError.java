// Stand-in for the Truecaller SDK's error (com.truecaller.android.sdk.TrueError): here always the
// user declining to share a profile (no Truecaller account set on this machine).
package com.truecaller.android.sdk;

public class TrueError {
    private final String reason;

    TrueError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "TrueError{" + reason + "}";
    }
}
