// Stands in for React Native's ViewManager: a native view the JS side can place. The app registers none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
