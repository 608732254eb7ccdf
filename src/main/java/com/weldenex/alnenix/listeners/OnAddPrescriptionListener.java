/*
 * Callback with a single no-argument method for the add-prescription action.
 */
package com.weldenex.alnenix.listeners;

public interface OnAddPrescriptionListener {
	public void onAddPrescription();
}
