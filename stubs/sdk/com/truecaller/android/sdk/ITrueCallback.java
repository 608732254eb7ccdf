// Stand-in for the Truecaller SDK's result callback (com.truecaller.android.sdk.ITrueCallback).
package com.truecaller.android.sdk;

import android.support.annotation.NonNull;

public interface ITrueCallback {
    void onSuccesProfileShared(@NonNull TrueProfile trueProfile);

    void onFailureProfileShared(@NonNull TrueError trueError);
}
