// Stands in for the Citrus SDK's Year: a card's expiry year.
package com.citrus.sdk.classes;

public class Year {

    private final int year;

    private Year(int year) {
        this.year = year;
    }

    /** "27" or "2027"; null for anything else. */
    public static Year getYear(String year) {
        try {
            String text = year.trim();
            int number = Integer.parseInt(text);
            if (text.length() == 2) {
                return new Year(2000 + number);
            }
            return text.length() == 4 ? new Year(number) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getNumber() {
        return year;
    }
}
