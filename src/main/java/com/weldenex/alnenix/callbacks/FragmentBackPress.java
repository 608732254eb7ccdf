/*
 * Declares a single callback that passes an int position to setCurrentFragment.
 */
package com.weldenex.alnenix.callbacks;

public interface FragmentBackPress {
  void setCurrentFragment(int position);
}
