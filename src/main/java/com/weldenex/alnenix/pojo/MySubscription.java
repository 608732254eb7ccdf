/*
 * Holds one subscription record as plain fields, filled either through the nine-argument
 * constructor or through setters after the empty one. Counts and dates are kept as text and
 * amounts as double, with no parsing or checks, so values come back exactly as given. The flag
 * read by isPackage and getIsPackage is a single field written by both setPackage and
 * setIsPackage.
 */
package com.weldenex.alnenix.pojo;

public class MySubscription {
    private String packageName;
    private String name;
    /**
     * The visit count is stored as text, so callers that need a number must parse it themselves.
     */
    private String noOfVisit;
    private String subscribedDate;
    private String startDate;
    private double subscriptionCost;
    private String status;
    private String packageId;
    private double pendingAmount;
    private String isPackage;
    private double cost;
    private double advanceCost;
    private String serviceTypeId;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public MySubscription() {
    }

    /**
     * Sets nine fields; pendingAmount, cost and advanceCost stay at 0.0 and isPackage stays null
     * until their own setters run.
     */
    public MySubscription(String packageId, String packageName, String name, String noOfVisit, String subscribedDate, String startDate, double subscriptionCost, String status, String serviceTypeId) {
        this.packageId = packageId;
        this.packageName = packageName;
        this.name = name;
        this.noOfVisit = noOfVisit;
        this.subscribedDate = subscribedDate;
        this.startDate = startDate;
        this.subscriptionCost = subscriptionCost;
        this.status = status;
        this.serviceTypeId = serviceTypeId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoOfVisit() {
        return noOfVisit;
    }

    public void setNoOfVisit(String noOfVisit) {
        this.noOfVisit = noOfVisit;
    }

    public String getSubscribedDate() {
        return subscribedDate;
    }

    public void setSubscribedDate(String subscribedDate) {
        this.subscribedDate = subscribedDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public double getSubscriptionCost() {
        return subscriptionCost;
    }

    public void setSubscriptionCost(double subscriptionCost) {
        this.subscriptionCost = subscriptionCost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public void setPendingAmount(double pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

    /**
     * Reads the same field as getIsPackage, so the two getter names are interchangeable, as are
     * setPackage and setIsPackage.
     */
    public String isPackage() {
        return isPackage;
    }

    public void setPackage(String aPackage) {
        isPackage = aPackage;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getAdvanceCost() {
        return advanceCost;
    }

    public void setAdvanceCost(double advanceCost) {
        this.advanceCost = advanceCost;
    }

    public String getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(String aPackage) {
        isPackage = aPackage;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    /**
     * Joins package name and name with one space, e.g. "Basic" and "Home" give "Basic Home";
     * string concatenation prints a null field as the text "null".
     */
    public String printSubscription() {
        return packageName + " " + name;
    }
}
