/*
 * Plain holder for one notification. The no-argument constructor plus setters lets a caller fill
 * every field one by one. The five-argument constructor fills only the content fields, leaving id
 * and createdAt at 0 and patientId null until their setters run.
 */
package com.weldenex.alnenix.pojo;

/**
 * A push notification: its text, what it is about (type, object type and id) and when it arrived.
 */
public class NotificationModel {

    /**
     * Stays 0 until setId is called, as neither constructor sets it.
     */
    private long id;
    private String patientId;
    private String title;
    private String message;
    private String whatType;
    private String objectId;
    private String objectType;
    /**
     * Neither constructor sets this, so it reads 0 until setCreatedAt is called.
     */
    private long createdAt;

    public NotificationModel() {
    }

    public NotificationModel(String title, String message, String whatType, String objectId, String objectType) {
        this.title = title;
        this.message = message;
        this.whatType = whatType;
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The notification_type of the push, e.g. "feedback", "status" or "promotion".
     */
    public String getwhatType() {
        return whatType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Epoch milliseconds.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
