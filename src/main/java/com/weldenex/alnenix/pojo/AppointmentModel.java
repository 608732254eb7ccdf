/*
 * Holds one appointment's details as a mutable bean of String fields, each with a getter and a
 * setter. Nothing is converted or validated: cost, balance, rating, discount, dates and flags are
 * all kept as text, so any numeric or boolean meaning is left to the code that reads them. The
 * class declares no constructor, so a new instance starts with every field null until its setter
 * is called.
 */
package com.weldenex.alnenix.pojo;

public class AppointmentModel {
    /**
     * Every field is null until set; no setter rejects null or empty input, and no field is
     * derived from another.
     */
    private String appointmentId;
    private String appointmentService;
    /**
     * Cost, balance and discount are raw strings; nothing here parses them, so a reader doing
     * arithmetic must handle null and non-numeric text itself.
     */
    private String appointmentCost;
    private String appointmentClinician;
    private String appointmentBalance;
    private String appointmentType;
    private String appointmentStatus;
    /**
     * Time, date, timestamp and the combined date-time are four separate strings; setting one does
     * not update the others, so they can disagree if only some are written.
     */
    private String appointmentTime;
    private String appointmentDate;
    private String appointmentRating;
    private String appointmentComment;
    private String appointmentServiceId;
    private String appointmentAddressId;
    private String appointmentHistoryType;
    /**
     * Stored as a String even though its getter uses the is-prefix.
     */
    private String appointmentClinicianTrack;
    private String appointmentTimeStamp;
    private String patientPackageId;
    private String appointmentSubscriptionType;
    /**
     * Kept as text rather than a boolean, so a caller testing it has to compare the string's
     * content.
     */
    private String appointmentIsTrial;
    private String appointmentDateTime;


    /**
     * One string; this class never splits it into separate subservices.
     */
    private String appointmentSubservices;
    private String appointmentClinicianId;

    private String appointmentDiscount;

    /**
     * Returns the stored String unchanged, with no boolean conversion despite the is-prefix; it is
     * null until setAppointmentClinicianTrack is called.
     */
    public String isAppointmentClinicianTrack() {
        return appointmentClinicianTrack;
    }

    public void setAppointmentClinicianTrack(String appointmentClinicianTrack) {
        this.appointmentClinicianTrack = appointmentClinicianTrack;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getAppointmentService() {
        return appointmentService;
    }

    public void setAppointmentService(String appointmentService) {
        this.appointmentService = appointmentService;
    }

    public String getAppointmentCost() {
        return appointmentCost;
    }

    /**
     * Accepts any text, including empty or non-numeric values; nothing ties cost to balance or
     * discount.
     */
    public void setAppointmentCost(String appointmentCost) {
        this.appointmentCost = appointmentCost;
    }

    public String getAppointmentClinician() {
        return appointmentClinician;
    }

    public void setAppointmentClinician(String appointmentClinician) {
        this.appointmentClinician = appointmentClinician;
    }

    public String getAppointmentBalance() {
        return appointmentBalance;
    }

    public void setAppointmentBalance(String appointmentBalance) {
        this.appointmentBalance = appointmentBalance;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentRating() {
        return appointmentRating;
    }

    /**
     * The rating is not range-checked; any string, null included, is stored as given.
     */
    public void setAppointmentRating(String appointmentRating) {
        this.appointmentRating = appointmentRating;
    }

    public String getAppointmentComment() {
        return appointmentComment;
    }

    public void setAppointmentComment(String appointmentComment) {
        this.appointmentComment = appointmentComment;
    }

    public String getAppointmentServiceId() {
        return appointmentServiceId;
    }

    public void setAppointmentServiceId(String appointmentServiceId) {
        this.appointmentServiceId = appointmentServiceId;
    }

    public String getAppointmentAddressId() {
        return appointmentAddressId;
    }

    public void setAppointmentAddressId(String appointmentAddressId) {
        this.appointmentAddressId = appointmentAddressId;
    }

    public String getAppointmentHistoryType() {
        return appointmentHistoryType;
    }

    public void setAppointmentHistoryType(String appointmentHistoryType) {
        this.appointmentHistoryType = appointmentHistoryType;
    }

    public String getAppointmentTimeStamp() {
        return appointmentTimeStamp;
    }

    public void setAppointmentTimeStamp(String appointmentTimeStamp) {
        this.appointmentTimeStamp = appointmentTimeStamp;
    }

    public String getPatientPackageId() {
        return patientPackageId;
    }

    public void setPatientPackageId(String patientPackageId) {
        this.patientPackageId = patientPackageId;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    /**
     * Independent of setAppointmentDate and setAppointmentTime; none of these three setters writes
     * the others.
     */
    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public String getAppointmentSubscriptionType() {
        return appointmentSubscriptionType;
    }

    public void setAppointmentSubscriptionType(String appointmentSubscriptionType) {
        this.appointmentSubscriptionType = appointmentSubscriptionType;
    }

    public String getAppointmentIsTrial() {
        return appointmentIsTrial;
    }

    public void setAppointmentIsTrial(String appointmentIsTrial) {
        this.appointmentIsTrial = appointmentIsTrial;
    }


    public String getAppointmentSubservices() {
        return appointmentSubservices;
    }

    public void setAppointmentSubservices(String appointmentSubservices) {
        this.appointmentSubservices = appointmentSubservices;
    }

    public String getAppointmentClinicianId() {
        return appointmentClinicianId;
    }

    public void setAppointmentClinicianId(String appointmentClinicianId) {
        this.appointmentClinicianId = appointmentClinicianId;
    }


    public String getAppointmentDiscount() {
        return appointmentDiscount;
    }

    /**
     * Stored as given; nothing applies the discount to cost or balance here.
     */
    public void setAppointmentDiscount(String appointmentDiscount) {
        this.appointmentDiscount = appointmentDiscount;
    }

}
