// Stand-in for Google Sign-In's GoogleSignInApi: the sign-in screen is SignInHubActivity, which signs in
// the account the settings name (or cancels); its result intent carries the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final String EXTRA_REQUEST_EMAIL = "googleSignIn.requestEmail";
    static final String EXTRA_ID = "googleSignIn.id";
    static final String EXTRA_NAME = "googleSignIn.displayName";
    static final String EXTRA_EMAIL = "googleSignIn.email";
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(EXTRA_REQUEST_EMAIL, options != null && options.requestEmail);
    }

    /** A result intent without an account (or none: the screen was cancelled) gives a cancelled result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, new Status(0));
    }

    /** The stand-in keeps no session (each sign-in asks the settings), so signing out always succeeds. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        Log.d("GoogleSignInApi", "signOut");
        return new PendingResult<>(new Status(0));
    }
}
