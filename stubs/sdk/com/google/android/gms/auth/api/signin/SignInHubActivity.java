// Stand-in for Google Sign-In's sign-in screen: signs in the account the settings alnenix.signin.name/email
// name and returns it (RESULT_OK), or returns RESULT_CANCELED when no email is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInAccount.fromSettings();
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent()
                    .putExtra(GoogleSignInApi.EXTRA_ID, account.getId())
                    .putExtra(GoogleSignInApi.EXTRA_NAME, account.getDisplayName());
            if (getIntent().getBooleanExtra(GoogleSignInApi.EXTRA_REQUEST_EMAIL, false)) {
                data.putExtra(GoogleSignInApi.EXTRA_EMAIL, account.getEmail());
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
