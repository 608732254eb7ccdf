// Stand-in for the Truecaller SDK's client (com.truecaller.android.sdk.TrueClient). Its "Truecaller
// screen" shares the account that the system properties alnenix.signin.phone (+ alnenix.signin.name,
// alnenix.signin.email, alnenix.signin.gender) name, or declines when no phone is set; the answer comes back as an activity
// result that onActivityResult turns into the ITrueCallback call. A phone without a leading '+' is
// taken as an Indian national number and gets "+91", as Truecaller gives numbers with the country code.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TrueClient {
    private static final String TAG = "TrueClient";
    private static final int REQUEST_CODE = 0x7C00;
    private final Context context;
    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    static String signedInPhone() {
        String phone = System.getProperty("alnenix.signin.phone");
        if (phone == null || phone.trim().isEmpty()) {
            return null;
        }
        phone = phone.trim();
        return phone.startsWith("+") ? phone : "+91" + phone;
    }

    void requestProfile() {
        String phone = signedInPhone();
        final Intent data = new Intent();
        final int resultCode = phone == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        if (phone != null) {
            String name = System.getProperty("alnenix.signin.name", "").trim();
            int space = name.indexOf(' ');
            data.putExtra("phoneNumber", phone)
                    .putExtra("firstName", space < 0 ? name : name.substring(0, space))
                    .putExtra("lastName", space < 0 ? "" : name.substring(space + 1).trim())
                    .putExtra("email", System.getProperty("alnenix.signin.email"))
                    .putExtra("gender", System.getProperty("alnenix.signin.gender", ""));
        }
        Log.i(TAG, "requestProfile " + context.getPackageName() + " -> " + (phone == null ? "declined" : phone));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(REQUEST_CODE, resultCode, data);
            }
        });
    }

    /** Returns whether the result was Truecaller's; if so the callback gets the profile or the error. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("phoneNumber")) {
            TrueProfile profile = new TrueProfile();
            profile.phoneNumber = data.getStringExtra("phoneNumber");
            profile.firstName = data.getStringExtra("firstName");
            profile.lastName = data.getStringExtra("lastName");
            profile.email = data.getStringExtra("email");
            profile.gender = data.getStringExtra("gender");
            callback.onSuccesProfileShared(profile);
        } else {
            callback.onFailureProfileShared(new TrueError("user declined"));
        }
        return true;
    }
}
