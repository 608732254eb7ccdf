/*
 * Declares one callback that passes a String item and an int type to fragmentCall.
 */
package com.weldenex.alnenix.callbacks;

public interface MyAddressCallback {
  void fragmentCall(String item, int type);
}
