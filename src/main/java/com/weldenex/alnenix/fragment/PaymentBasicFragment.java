/*
 * Base for payment fragments: proceed() hands control to the listener given through
 * setProceedListener and does nothing while no listener is set.
 */
package com.weldenex.alnenix.fragment;

import com.weldenex.alnenix.interfaces.FragmentProceedListener;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;

public class PaymentBasicFragment extends FragmentManagePermission {

    FragmentProceedListener proceedListener;

    public void setProceedListener(FragmentProceedListener listener) {
        proceedListener = listener;
    }

    protected void proceed() {
        if (proceedListener != null) {
            proceedListener.doProceed();
        }
    }
}
