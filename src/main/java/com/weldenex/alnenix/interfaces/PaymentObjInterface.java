/*
 * Supplies a Payment object to whoever holds this interface.
 */
package com.weldenex.alnenix.interfaces;

import com.weldenex.alnenix.pojo.Payment;

public interface PaymentObjInterface {

	public Payment getPaymentProcess();
	
}
