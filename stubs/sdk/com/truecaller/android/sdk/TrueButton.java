// Stand-in for the Truecaller SDK's sign-in button (com.truecaller.android.sdk.TrueButton): a plain
// Button whose click asks its TrueClient for the profile.
package com.truecaller.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TrueButton extends Button {
    private TrueClient trueClient;

    public TrueButton(Context context) {
        this(context, null);
    }

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trueClient != null) {
                    trueClient.requestProfile();
                }
            }
        });
    }

    /** Whether a Truecaller account is on this machine (the alnenix.signin.phone setting). */
    public boolean isUsable() {
        return TrueClient.signedInPhone() != null;
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }
}
