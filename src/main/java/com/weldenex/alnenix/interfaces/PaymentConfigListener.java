/*
 * Callback with a single no-argument method signalling that loading has finished.
 */
package com.weldenex.alnenix.interfaces;

public interface PaymentConfigListener {

	public void onLoadFinished();

}
