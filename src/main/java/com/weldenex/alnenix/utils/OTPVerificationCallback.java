package com.weldenex.alnenix.utils;

import org.json.JSONObject;

/**
 * Implemented by an activity that hosts OTPVerificationModuleFragment. The fragment calls it once
 * the OTP is verified, with the type it was started with and a JSON holding "otp" and "phone".
 */
public interface OTPVerificationCallback {
    void OTPVerificationCallback(boolean result, int type, JSONObject json);
}
