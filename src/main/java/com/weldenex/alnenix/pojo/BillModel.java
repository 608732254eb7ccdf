package com.weldenex.alnenix.pojo;

/**
 * One bill of the billing history: invoice number, amount, date and the link of its invoice.
 */
public class BillModel {

    private String invoiceNumber;
    private String amount;
    private String date;
    private String url;

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
