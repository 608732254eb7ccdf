// Stands in for React Native's Callback: the caller's (JS side's) function that a module invokes with its results.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
