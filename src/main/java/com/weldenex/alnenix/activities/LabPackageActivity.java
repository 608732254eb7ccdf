/*
 * Shows the lab package layout and tags the screen with the service name that Utils returns for
 * the constant 71.
 */
package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.utils.Utils;

public class LabPackageActivity extends AlnenixActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_package);
        UXCam.tagScreenName(Utils.getServiceName(71));
    }
}
