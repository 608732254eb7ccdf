// Stands in for React Native's DefaultHardwareBackBtnHandler: the Activity's own back action, run when JS does not take back.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
