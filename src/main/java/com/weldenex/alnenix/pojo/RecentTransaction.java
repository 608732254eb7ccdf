/*
 * Holds one payment transaction as seven text fields, each null until set. Every setter returns
 * this, so a record can be built as one chain, e.g. new
 * RecentTransaction().setTransactionId(id).setTransactionStatus(s). The amount and creation time
 * are kept as text exactly as supplied, so sorting by time or summing amounts needs the caller to
 * parse them first.
 */
package com.weldenex.alnenix.pojo;

public class RecentTransaction {


    private String transactionId;
    /**
     * Text rather than a number, so "100" and "100.00" count as different values here.
     */
    private String transactionAmount;
    private String transactionPaymentMethod;
    private String transactionStatus;
    private String transactionGateway;
    private String createdOn;
    /**
     * The package is kept by name as text rather than by id, so it is not checked against any
     * package record.
     */
    private String packageName;

    public RecentTransaction() {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public RecentTransaction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public RecentTransaction setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
        return this;
    }

    public String getTransactionPaymentMethod() {
        return transactionPaymentMethod;
    }

    public RecentTransaction setTransactionPaymentMethod(String transactionPaymentMethod) {
        this.transactionPaymentMethod = transactionPaymentMethod;
        return this;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public RecentTransaction setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
        return this;
    }

    public String getTransactionGateway() {
        return transactionGateway;
    }

    public RecentTransaction setTransactionGateway(String transactionGateway) {
        this.transactionGateway = transactionGateway;
        return this;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public RecentTransaction setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public RecentTransaction setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
