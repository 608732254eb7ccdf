/*
 * Pairs an appointment id with a pending-feedback flag; the flag starts false and the id starts
 * null.
 */
package com.weldenex.alnenix.pojo;

public class FeedbackModel {

    private String appointmentId;
    private boolean isFeedbackPending;

    public boolean isFeedbackPending() {
        return isFeedbackPending;
    }

    public void setFeedbackPending(boolean feedbackPending) {
        isFeedbackPending = feedbackPending;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }
}
