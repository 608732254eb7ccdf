// Stands in for the Citrus SDK's Month: a card's expiry month.
package com.citrus.sdk.classes;

public enum Month {
    JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC;

    /** "1".."12" or "01".."12"; null for anything else. */
    public static Month getMonth(String month) {
        try {
            int number = Integer.parseInt(month.trim());
            return number >= 1 && number <= 12 ? values()[number - 1] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 1 for JAN .. 12 for DEC. */
    public int getNumber() {
        return ordinal() + 1;
    }
}
