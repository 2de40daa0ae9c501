/*
 * Adds the application id, email, phone and payment status to the base notification fields, with
 * the type fixed to TYPE by the constructor, and offers plain getters and setters for the rest.
 */
package com.ixrabex.android.data;

public class DataPaymentNotification extends DataNotification {
    /**
     * The value written into the base class's type field for every payment notification.
     */
    public static final String TYPE = "payment";
    private String appId;
    private String email;
    private String phone;
    /**
     * 1 once the application is paid, else 0.
     */
    private int payStatus;

    /**
     * Every instance is tagged with type "payment" at construction.
     */
    public DataPaymentNotification() {
        super.setNotificationType(TYPE);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
