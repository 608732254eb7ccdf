// Stands in for React Native's ActivityEventListener (RN 0.30-0.32 form): hears the host Activity's results and new intents.
package com.facebook.react.bridge;

import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
