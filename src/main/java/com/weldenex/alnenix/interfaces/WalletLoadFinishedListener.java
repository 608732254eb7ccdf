/*
 * Callback with separate no-argument methods for finished loading and for an error.
 */
package com.weldenex.alnenix.interfaces;

public interface WalletLoadFinishedListener {
	public void onLoadFinished();
	public void onError();
}
