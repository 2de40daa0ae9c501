/*
 * Reads an application id and its message out of one JSON object with two fixed key strings.
 */
package com.ixrabex.android.data;

import com.ixrabex.android.util.Util;

import org.json.JSONObject;

/**
 * One item of the mobile/moreinfoneededlist array: {"app_id": ..., "message": ...}.
 */
public class MoreInfoNeededData {
    private String appId;
    private String message;

    public static MoreInfoNeededData getMoreInfoNeededData(JSONObject obj) {
        MoreInfoNeededData data = new MoreInfoNeededData();
        // The keys are literals here, not Constants entries.
        data.appId = Util.getStringFromJson(obj, "app_id");
        data.message = Util.getStringFromJson(obj, "message");
        return data;
    }

    public String getAppId() {
        return appId;
    }

    public String getMessage() {
        return message;
    }
}
