/*
 * Gathers server endpoints and request field names, and provides builders that turn QueryData and
 * ApplyData into request bodies. Every URL is concatenated at class load from
 * URL_BASE_URL_NO_HASH. getServerUrl swaps that host for a domain saved in preferences, so a
 * constant only follows that setting when it is passed through getServerUrl. Apply data can be
 * shaped three ways: a plain field map, a JSONObject, or a map that also carries the email and
 * token read through Util. The last two read AppController.getInstance(), so that instance must
 * exist first.
 */
package com.ixrabex.android.util;

import android.text.TextUtils;

import com.ixrabex.android.AppController;
import com.ixrabex.android.Settings;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.data.QueryData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * All endpoints derive from this host. URL_BASE_URL adds a trailing slash, while the image
     * URLs append a path that starts with a slash, so each ends up with exactly one separator.
     */
    public static final String URL_BASE_URL_NO_HASH = "https://portal.example";
    public static final String URL_BASE_URL = URL_BASE_URL_NO_HASH +"/";
    public static final String URL_POST_QUERY = URL_BASE_URL + "contact/";
    public static final String KEY_QUERY_NAME = "contact_first_name";
    public static final String KEY_QUERY_EMAIL = "contact_email";
    public static final String KEY_QUERY_MESSAGE = "contact_message";

    /**
     * The apply keys that follow are not final, unlike the URLs. They are read on every builder
     * call rather than inlined, so reassigning one changes the key in all three apply bodies.
     */
    public static final String URL_POST_APPLY = URL_BASE_URL + "applyNewTest/";
    // APPLY PARAM
    public static String KEY_APPLY_FIRST_NAME = "apply_first_name";
    public static String KEY_APPLY_LAST_NAME = "apply_last_name";
    public static String KEY_APPLY_EMAIL = "apply_email";
    public static String KEY_APPLY_PHONE = "apply_phone";
    public static String KEY_APPLY_ADDRESS = "apply_address";
    public static String KEY_APPLY_PINCODE = "apply_pincode";
    public static String KEY_APPLY_COMPLAINT_DESCRIPTION = "apply_complaint_description";
    public static String KEY_APPLY_REGION = "apply_region_category";

    public static final String URL_GET_TRACK = URL_BASE_URL + "mobile/information/";
    /**
     * Some endpoints end in a slash and some do not. For example, URL_GET_TRACK plus an id gives
     * mobile/information/ followed by the id, while this one needs its own separator before any
     * added path.
     */
    public static final String URL_GET_USER_APPLICATION = URL_BASE_URL + "mobile/get_user_applications";

    public static final String URL_POST_FIRST_APPEAL_REASON = URL_BASE_URL + "appealReason";
    /**
     * Although declared among the appeal URLs, this key is written by all three apply builders,
     * carrying ApplyData.getQuery().
     */
    public static String KEY_APPLY_TEMPLATE = "choose-template";

    public static final String URL_POST_SECOND_APPEAL_REASON = URL_BASE_URL + "secondAppealReason";

    public static final String URL_POST_FIRST_APPEAL_STATUS = URL_BASE_URL + "appealstatus";
    public static final String URL_POST_SECOND_APPEAL_STATUS = URL_BASE_URL + "secondappealstatus";

    public static final String URL_POST_PAYMENT_STATUS = URL_BASE_URL + "mobile/paymentstatus";
    public static final String URL_NO_IMAGE = URL_BASE_URL_NO_HASH +"/images/no.png";
    public static final String URL_YES_IMAGE = URL_BASE_URL_NO_HASH +"/images/yes.png";
    public static final String URL_GET_PAYMENT_METADATA = URL_BASE_URL + "mobile/getPaymentMetaData/";

    public static final String URL_SAVE_USER = URL_BASE_URL + "mobile/save_user";
    public static final String FILE_UPLOAD_URL = URL_BASE_URL + "mobile/upload";

    public static final String URL_POST_MORE_INFO = URL_BASE_URL + "moreinfoneeded";
    public static final String URL_GET_MORE_INFO_NEEDED_LIST = URL_BASE_URL + "mobile/moreinfoneededlist";
    public static final String URL_POST_ORDER_DETAILS = URL_BASE_URL + "mobile/getOrderDetails";
    public static final String URL_DELETE_USER_APPLICATION = URL_BASE_URL + "delete";
    public static final String URL_GET_MORE_INFO = URL_BASE_URL + "mobile/moreinfoneeded";
    public static final String URL_POST_UPDATE_INFO = URL_BASE_URL + "mobile/updateFields/";
    public static final String URL_POST_UPDATE_ORDER = URL_BASE_URL + "mobile/UpdateOrder";
    public static final String URL_UPDATE_APPLICATION_DESCRIPTION = URL_BASE_URL + "api/updateRTI";

    public static final String URL_REGISTER_GCM_DEVICE = URL_BASE_URL + "mobile/save_user_gcm";

    /**
     * The URL with the default domain replaced by the domain saved on the Settings screen, if any.
     */
    public static String getServerUrl(String url) {
        // The domain is read from preferences on each call, so a change saved on the Settings
        // screen applies to the next request built.
        String domain = Util.getStringFromPref(AppController.getInstance(), Settings.PREF_KEY_DOMAIN);
        // An unset or empty domain, or a URL not on the default host, is returned unchanged. The
        // saved domain is used as typed, with no trailing-slash trimming.
        if (TextUtils.isEmpty(domain) || !url.startsWith(URL_BASE_URL_NO_HASH)) {
            return url;
        }
        // The substring keeps the path together with its leading slash. With saved domain D,
        // URL_GET_TRACK becomes D followed by /mobile/information/.
        return domain + url.substring(URL_BASE_URL_NO_HASH.length());
    }


    /**
     * Copies the name, email and query text into the contact form keys. HashMap accepts null
     * values, so a missing field becomes a null entry rather than an absent key.
     */
    public static Map<String, String> getNameValuepareForQuery(QueryData queryData) {

        Map<String, String> nameValues = new HashMap<String, String>();
        nameValues.put(KEY_QUERY_NAME, queryData.getName());
        nameValues.put(KEY_QUERY_EMAIL, queryData.getEmail());
        nameValues.put(KEY_QUERY_MESSAGE, queryData.getQuery());

        return nameValues;
    }

    /**
     * Builds the same nine apply fields as getMapPostApply, but without the email and token
     * entries. Phone takes getMobile and region takes getGovernment.
     */
    public static Map<String, String> getNameValuepareForPostApply(ApplyData applyData) {
        Map<String, String> nameValues = new HashMap<String, String>();

        nameValues.put(KEY_APPLY_FIRST_NAME, applyData.getFirstName());
        nameValues.put(KEY_APPLY_LAST_NAME, applyData.getLastName());
        nameValues.put(KEY_APPLY_EMAIL, applyData.getEmail());
        nameValues.put(KEY_APPLY_PHONE, applyData.getMobile());
        nameValues.put(KEY_APPLY_ADDRESS, applyData.getAddress());
        nameValues.put(KEY_APPLY_PINCODE, applyData.getPincode());
        nameValues.put(KEY_APPLY_COMPLAINT_DESCRIPTION, applyData.getDescription());
        nameValues.put(KEY_APPLY_REGION, applyData.getGovernment());
        nameValues.put(KEY_APPLY_TEMPLATE, applyData.getQuery());
        return nameValues;
    }

    /**
     * For JSONObject, putting a null value removes the key instead of storing it, so empty
     * ApplyData fields are absent from the body. If a JSONException occurs, the object built so
     * far is returned and later keys are missing.
     */
    public static JSONObject getJSONPostApply(ApplyData applyData) {
        JSONObject nameValues = new JSONObject();
        try {
            nameValues.put(KEY_APPLY_FIRST_NAME, applyData.getFirstName());
            nameValues.put(KEY_APPLY_LAST_NAME, applyData.getLastName());
            nameValues.put(KEY_APPLY_EMAIL, applyData.getEmail());
            nameValues.put(KEY_APPLY_PHONE, applyData.getMobile());
            nameValues.put(KEY_APPLY_ADDRESS, applyData.getAddress());
            nameValues.put(KEY_APPLY_PINCODE, applyData.getPincode());
            nameValues.put(KEY_APPLY_COMPLAINT_DESCRIPTION, applyData.getDescription());
            nameValues.put(KEY_APPLY_REGION, applyData.getGovernment());
            nameValues.put(KEY_APPLY_TEMPLATE, applyData.getQuery());
            // The email and token come from the application context via Util, so this body
            // identifies the device user as well as the applicant typed into ApplyData.
            nameValues .put("email", Util.getEmail(AppController.getInstance().getApplicationContext()));
            nameValues .put("token", Util.getToken(AppController.getInstance().getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameValues;
    }

    /**
     * This is the map form of getJSONPostApply with the same eleven keys. Unlike the JSON form, a
     * null field stays in the map as a null entry.
     */
    public static Map<String, String> getMapPostApply(ApplyData applyData) {
        Map<String, String> nameValues = new HashMap<String, String>();
        nameValues.put(KEY_APPLY_FIRST_NAME, applyData.getFirstName());
        nameValues.put(KEY_APPLY_LAST_NAME, applyData.getLastName());
        nameValues.put(KEY_APPLY_EMAIL, applyData.getEmail());
        nameValues.put(KEY_APPLY_PHONE, applyData.getMobile());
        nameValues.put(KEY_APPLY_ADDRESS, applyData.getAddress());
        nameValues.put(KEY_APPLY_PINCODE, applyData.getPincode());
        nameValues.put(KEY_APPLY_COMPLAINT_DESCRIPTION, applyData.getDescription());
        nameValues.put(KEY_APPLY_REGION, applyData.getGovernment());
        nameValues.put(KEY_APPLY_TEMPLATE, applyData.getQuery());
        nameValues .put("email", Util.getEmail(AppController.getInstance().getApplicationContext()));
        nameValues .put("token", Util.getToken(AppController.getInstance().getApplicationContext()));
        return nameValues;
    }
}
