/*
 * Base holder for a stored notification's id, type, title, description and timestamp, filled
 * through setters. The type has a setter but no getter in this class, and subclasses set it from
 * their constructors.
 */
package com.ixrabex.android.data;

/**
 * A notification kept in the NOTIFICATION table. Subclasses set their type ("payment" or "blog")
 * at construction; the timestamp is in milliseconds.
 */
public abstract class DataNotification {
    private int notificationId;
    private String notificationType;
    private String notificationTitle;
    private String notificationDesc;
    /**
     * Milliseconds, so it can be compared directly with System.currentTimeMillis().
     */
    private long timestamp;

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * The id is set from outside; nothing here assigns one by default, so it stays 0 until set.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationDesc() {
        return notificationDesc;
    }

    public void setNotificationDesc(String notificationDesc) {
        this.notificationDesc = notificationDesc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
