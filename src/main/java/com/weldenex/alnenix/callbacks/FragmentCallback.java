/*
 * Declares a single callback, fragmentReplace, which takes no arguments.
 */
package com.weldenex.alnenix.callbacks;

public interface FragmentCallback {
  void fragmentReplace();
}
