/*
 * Turns one JSON object from the user-applications list into an object that cannot be changed: the
 * static factory fills every field through Util's JSON helpers, and the class offers only getters.
 */
package com.ixrabex.android.data;

import com.ixrabex.android.Constants;
import com.ixrabex.android.util.Util;

import org.json.JSONObject;

/**
 * One item of the mobile/get_user_applications result, read with the KEY_APP_LIST_ITEM_* keys.
 */
public class ApplicationData {
    private String appId;
    private String firstName;
    private String lastName;
    private String email;
    private String date;
    private String status;
    /**
     * 1 once the application is paid, else 0.
     */
    private int payment;

    /**
     * Nothing is checked here: whatever the Util helpers return for an absent or wrongly typed key
     * is stored as it is.
     */
    public static ApplicationData getApplicationData(JSONObject obj) {
        ApplicationData data = new ApplicationData();
        data.appId = Util.getStringFromJson(obj, Constants.KEY_APP_LIST_ITEM_APP_ID);
        data.firstName = Util.getStringFromJson(obj, Constants.KEY_APP_LIST_ITEM_FNAME);
        data.lastName = Util.getStringFromJson(obj, Constants.KEY_APP_LIST_ITEM_LNAME);
        data.email = Util.getStringFromJson(obj, Constants.KEY_APP_LIST_ITEM_EMAIl);
        data.date = Util.getStringFromJson(obj, Constants.KEY_APP_LIST_ITEM_DATE);
        data.status = Util.getStringFromJson(obj, Constants.KEY_APP_LIST_ITEM_STATUS);
        // The only number read; every other field is kept as a string, including the date.
        data.payment = Util.getIntFromJson(obj, Constants.KEY_APP_LIST_ITEM_PAYMENT);
        return data;
    }

    public String getAppId() {
        return appId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public int getPayment() {
        return payment;
    }
}
