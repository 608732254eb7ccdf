/*
 * Callback that receives a chosen date as year, month and day.
 */
package com.weldenex.alnenix.interfaces;

public interface DateSetListener {

	public void onSetDate(int year, int monthOfYear, int dayOfMonth);

}
