package com.weldenex.alnenix.callbacks;

/**
 * Activity interface which calls default and replace another fragment
 */

public interface FragmentAddressCallback {

  /**
   * No arguments are passed, so the implementer alone decides which fragment comes next.
   */
  void fragmentCall();
}
