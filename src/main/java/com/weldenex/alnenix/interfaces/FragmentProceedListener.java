/*
 * Callback with a single no-argument method for moving to the next step.
 */
package com.weldenex.alnenix.interfaces;

public interface FragmentProceedListener {

	public void doProceed();
	
}
