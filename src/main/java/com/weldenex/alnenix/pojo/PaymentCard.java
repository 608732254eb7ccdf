package com.weldenex.alnenix.pojo;

/**
 * The card details typed on the card screen, kept as entered and handed to the card gateway when
 * the payment starts.
 */
public class PaymentCard {

    private String cardNumber;
    private String month;
    private String year;
    private String cvv;
    private String name;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
