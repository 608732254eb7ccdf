/*
 * Declares one callback that passes an int position to setCurrentFragment.
 */
package com.weldenex.alnenix.callbacks;

public interface CherishFragmentBackPress {
  void setCurrentFragment(int position);
}
