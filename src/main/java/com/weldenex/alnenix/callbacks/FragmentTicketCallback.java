package com.weldenex.alnenix.callbacks;

/**
 * interface which pass data via activity to another fragment
 */

public interface FragmentTicketCallback {
  /**
   * No format is enforced on data; sender and receiver must agree on it.
   */
  void passData(String data);
}
