// Stands in for React Native's Promise: the caller's (JS side's) receiver of a module's result or failure.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
