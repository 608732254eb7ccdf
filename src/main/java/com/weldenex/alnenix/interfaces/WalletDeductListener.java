/*
 * Callback reporting a wallet deduction, with the amount as text, or an error.
 */
package com.weldenex.alnenix.interfaces;

public interface WalletDeductListener {

	public void onWalletDeducted(String walletAmount);
	
	public void onWalletError();
	
}
