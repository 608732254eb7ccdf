/*
 * Declares one no-argument callback, onSwitchToNextFragment, for implementers to handle.
 */
package com.weldenex.alnenix.adapter;

public interface PageFragmentListener {

    void onSwitchToNextFragment();

}
