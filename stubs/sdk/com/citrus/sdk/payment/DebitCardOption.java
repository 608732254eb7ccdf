// Stands in for the Citrus SDK's DebitCardOption: paying by debit card.
package com.citrus.sdk.payment;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

import java.util.Calendar;

/**
 * Holds card details with spaces and dashes stripped from the number, and check() rejects, in
 * order, a number that is not 12 to 19 digits or fails the Luhn sum, a CVV that is not 3 or 4
 * digits, a missing expiry, and an expiry month already past.
 */
public class DebitCardOption extends PaymentOption {

    private final String cardHolderName;
    private final String cardNumber;
    private final String cardCVV;
    private final Month month;
    private final Year year;

    public DebitCardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        this.cardHolderName = cardHolderName;
        // The number may come grouped ("4111 1111 ..."), as CardNumberEditText shows it.
        this.cardNumber = cardNumber == null ? "" : cardNumber.replaceAll("[\\s-]", "");
        this.cardCVV = cardCVV == null ? "" : cardCVV.trim();
        this.month = month;
        this.year = year;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    /** The last four digits, the only part of the number a gateway answer may show. */
    public String getLastFourDigits() {
        return cardNumber.length() < 4 ? cardNumber : cardNumber.substring(cardNumber.length() - 4);
    }

    @Override
    String check() {
        if (!cardNumber.matches("[0-9]{12,19}") || !luhn(cardNumber)) {
            return "Invalid card number";
        }
        if (!cardCVV.matches("[0-9]{3,4}")) {
            return "Invalid CVV";
        }
        if (month == null || year == null) {
            return "Invalid expiry date";
        }
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (year.getNumber() * 12 + month.getNumber() < thisMonth) {
            return "Card has expired";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
