// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager). Its "login screen"
// signs in the account the system properties alnenix.signin.email / alnenix.signin.name name (no
// email: the user cancelled) and returns that as an activity result, which reaches the app's
// FacebookCallback through the fragment's onActivityResult and its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final int REQUEST_CODE = 0xFB00;
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogIn(resultCode, data, callback);
            }
        });
    }

    /** Answers to the fragment when there is one, else straight to the callback manager. */
    public void logIn(final Fragment fragment, final CallbackManager callbackManager, Collection<String> permissions) {
        String email = System.getProperty("alnenix.signin.email");
        final int resultCode;
        final Intent data;
        if (email == null || email.isEmpty()) {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        } else {
            resultCode = Activity.RESULT_OK;
            data = new Intent()
                    .putExtra(EXTRA_NAME, System.getProperty("alnenix.signin.name"))
                    .putExtra(EXTRA_EMAIL, email)
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        }
        Log.i(TAG, "logIn " + permissions + " -> " + (data == null ? "cancelled" : email));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onActivityResult(REQUEST_CODE, resultCode, data);
                } else if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE, resultCode, data);
                }
            }
        });
    }

    /**
     * This stub never calls onError, unlike the real LoginManager, which reports login failures
     * there; here any result that is not RESULT_OK with data counts as a cancel.
     */
    private boolean finishLogIn(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        // The same email always gets the same numeric user id.
        UUID key = UUID.nameUUIDFromBytes(("facebook:" + email).getBytes(StandardCharsets.UTF_8));
        // Unlike Facebook, which assigns user ids on its servers, this stub derives one from the
        // email: the high 64 bits of a name-based UUID, with the sign bit cleared so the decimal
        // id is never negative.
        String userId = Long.toString(key.getMostSignificantBits() & Long.MAX_VALUE);
        AccessToken token = new AccessToken(userId, data.getStringExtra(EXTRA_NAME), email,
                data.getStringArrayListExtra(EXTRA_PERMISSIONS));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
