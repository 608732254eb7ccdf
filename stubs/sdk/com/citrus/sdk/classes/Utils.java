// Stands in for the Citrus SDK's classes.Utils: checks of what a customer types.
package com.citrus.sdk.classes;

public class Utils {

    /** An Indian mobile number: ten digits starting 6-9, optionally after +91, 91 or 0. */
    public static boolean isValidMobile(String mobile) {
        if (mobile == null) {
            return false;
        }
        String number = mobile.replaceAll("[\\s-]", "");
        return number.matches("(\\+91|91|0)?[6-9][0-9]{9}");
    }
}
