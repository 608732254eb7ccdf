/*
 * Bean for one wallet transaction, filled through setters. Every value, including the amount and
 * the creation time, is held as an unparsed string, so any number or date handling happens where
 * it is read. A getter returns null for any field whose setter was never called.
 */
package com.weldenex.alnenix.pojo;

/**
 * One wallet transaction as stored in table_wallet.
 */
public class WalletTransaction {

    private String walletId;
    private String walletAmount;
    private String walletPaymentMethod;
    private String walletStatus;
    private String walletType;
    private String createdOn;

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    /**
     * Returns the text exactly as set, e.g. "250" stays a string, not a number.
     */
    public String getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public void setWalletPaymentMethod(String walletPaymentMethod) {
        this.walletPaymentMethod = walletPaymentMethod;
    }

    public String getWalletStatus() {
        return walletStatus;
    }

    public void setWalletStatus(String walletStatus) {
        this.walletStatus = walletStatus;
    }

    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        this.walletType = walletType;
    }

    /**
     * Kept as the string given, in whatever format the writer used.
     */
    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
