/*
 * Holds the app's shared string keys, URLs and numeric defaults as static fields, read by other
 * classes by name. ActivityViewURL builds its log tag from TAG and reads the FROM_NOTIFICATION and
 * NOTIFICATION_ID extras. Most fields are static final literals, which Java inlines into the code
 * that uses them, so changing one requires recompiling those users. TAG_FRAGMENT and DIR are not
 * final and can be reassigned at runtime. Several keys share one string value, so any map or
 * preference read through one of them also sees data stored through the other.
 */
package com.ixrabex.android;

/**
 * Stores all the data required in the activities
 */

public class Constants {

    /**
     * Prefix for log tags: ActivityViewURL's tag becomes "OI:ActivityViewURL".
     */
    public static final String TAG = "OI:";
    public static final String TAG_ACTIVITY = TAG + "Activity";
    /**
     * Not final, so it is not a compile-time constant; readers see whatever value it holds when
     * they read it.
     */
    public static String TAG_FRAGMENT = TAG + "frgmnt";
    public static final String CHANNEL_ID = "WAP";
    /**
     * Boolean extra; ActivityViewURL treats a missing value as false and skips the notification
     * handling.
     */
    public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
    /**
     * Int extra; when it is missing, ActivityViewURL cancels id -1.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID"; // the id of the notification
    // IMAGE Constants
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Differs from CAMERA_CAPTURE_IMAGE_REQUEST_CODE (101 vs 100), so a returned code matches at
     * most one of them.
     */
    public static final int PICK_FILE_RESULT_CODE = 101;
    public static final int MEDIA_TYPE_IMAGE = 1;
    // SOCIAL SHARING BUNDLES
    public static final String MESSAGE = "message";
    // USER DETAILS
    public static final String EMAIL = "email";
    /**
     * Same "phone" value as PREFKEY_PHONE, KEY_PAYMENT and KEY_PHONE.
     */
    public static final String PHONE = "phone";
    public static final String APP_ID = "app_id";
    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String RESULT = "result";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CATEGORY = "category";
    public static final String VALUE_IMAGE = "image";
    public static final String VALUE_FILE = "file";
    public static final String KEY_SIGNATURE_SIGN_PAD = "signPad";
    public static final String KEY_SIGNATURE_SIGN_CAMERA = "Camera";
    /**
     * Plain ints; DEFAULT_SHIPPING_FEE/DEFAULT_SHIPPING_PRICE and
     * DEFAULT_DRAFTING_FEES/DEFAULT_DRAFTING_PRICE hold equal values but are separate fields, so
     * changing one leaves its pair unchanged.
     */
    public static final int DEFAULT_LEGAL_FEE = 100;
    public static final int SERVICE_TAX = 18;
    public static final int DEFAULT_SHIPPING_FEE = 49;
    public static final int DEFAULT_DRAFTING_FEES = 100;
    public static final int DEFAULT_PROCESSING_FEE = 100;
    //    MESSAGE TYPES, KEYS AND VALUES and SENDER ID for GCM
    public static final String GUEST_EMAIL = "guest";
    public static final String VALUE_RTI = "rti";
    public static final String VALUE_FIRST_APPEAL = "firstAppeal";
    public static final String VALUE_SECOND_APPEAL = "secondAppeal";
    public static final String VALUE_SIGNATURE = "signature";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    // Key Post Param
    public static final String POST_KEY_TOKEN = "token";
    public static final String POST_KEY_FIRST_NAME = "first_name";
    public static final String POST_KEY_LAST_NAME = "last_name";
    /**
     * Same "email" value as EMAIL and PREFKEY_EMAIL.
     */
    public static final String POST_KEY_EMAIL = "email";
    /**
     * Same "status" value as STATUS.
     */
    public static final String POST_KEY_STATUS = "status";
    public static final String POST_KEY_DEV_ID = "deviceId";
    public static final String POST_KEY_ID = "id";
    public static final String POST_KEY_GENDER = "gender";
    public static final String POST_KEY_DEV_NAME = "deviceName";
    public static final String POST_KEY_GCM_REG_ID = "gcm_id";
    public static final String POST_KEY_APPEAL_REASON = "appealReason";
    public static final String POST_KEY_PAGE = "page";
    /**
     * Base address; the derived URLs below are joined to it at compile time, so changing it moves
     * them all.
     */
    public static final String MAIN_WEBSITE_URL = "https://portal.example";
    // Website -----------------------------------------------
    public static final String TERMS_AND_CONDITIONS_URL = MAIN_WEBSITE_URL + "/terms-conditions";
    // MERECHANT KEYS ---------------------------------------------
    public static final String MERCHENT_ID = "YOUR_MERCHANT_ID";
    public static final String MERCHENT_TYPE_ID = "Retail120";
    public static final String MERCHENT_APP_NAME = "shopapp";
    public static final String MERCHENT_WEB = "shopweb";
    /**
     * Adds a port and path to the same host, so the checksum endpoints follow any change to
     * MAIN_WEBSITE_URL.
     */
    public static final String MERCHENT_URL_CHECHSUM_GENERATE = MAIN_WEBSITE_URL + ":8989/generate_checksum";
    public static final String MERCHENT_URL_CHECHSUM_VERIFY = MAIN_WEBSITE_URL + ":8989/verify_checksum";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String KEY_SIGNATURE_TYPE = "signatureType";
    /**
     * The text differs from KEY_APP_NO ("APPNO" vs "app_no"), not just the case.
     */
    public static final String KEY_APP_NO_CAPS = "APPNO";
    public static final String KEY_APP_NO = "app_no";
    public static final String KEY_APP_LIST_ITEM_APP_ID = "NUMBER";
    public static final String KEY_APP_LIST_ITEM_FNAME = "FIRST_NAME";
    public static final String KEY_APP_LIST_ITEM_LNAME = "LAST_NAME";
    /**
     * Holds "EMAIL", which a case-sensitive lookup does not match with EMAIL's "email".
     */
    public static final String KEY_APP_LIST_ITEM_EMAIl = "EMAIL";
    public static final String KEY_APP_LIST_ITEM_DATE = "MDATE";
    public static final String KEY_APP_LIST_ITEM_PAYMENT = "PAID";
    public static final String KEY_APP_LIST_ITEM_STATUS = "STATUS";
    /**
     * The leading space lets it be appended straight after a product name to give "<name>
     * Application".
     */
    public static final String PRODUCT_TYPE_APPEND = " Application";
    public static final String PRODUCT_TYPE_VALUE_RTI_BASE = "RTI_BASE";
    public static final String PRODUCT_TYPE_VALUE_RTI_PREMIUM = "RTI_PREMIUM";
    public static final String PRODUCT_TYPE_VALUE_FA = "FA";
    public static final String PRODUCT_TYPE_VALUE_SA = "SA";
    public static final int DEFAULT_PROCESSING_PRICE = 150;
    public static final String POST_INFO = "info";
    /**
     * The int literal widens to a float, 499.0f; SECOND_APPEAL_PRICE and FIRST_APPEAL_PRICE_199
     * work the same way.
     */
    public static final float FIRST_APPEAL_PRICE = 499;
    public static final float SECOND_APPEAL_PRICE = 999;
    public static final String PREF_KEY_GCM_REGISTER = "PREF_KEY_GCM_REGISTER"; // The string stored in preference indicating whether gcm is registered or not
    public static final String PREFKEY_FNAME = "fname";
    public static final String PREFKEY_LNAME = "lname";
    /**
     * Separate keys from PREFKEY_FNAME/PREFKEY_LNAME/PREFKEY_EMAIL, so values stored under these
     * don't overwrite the profile ones.
     */
    public static final String PREFKEY_APPLY_FNAME = "PREFKEY_APPLY_FNAME";
    public static final String PREFKEY_APPLY_LNAME = "PREFKEY_APPLY_LNAME";
    public static final String PREFKEY_APPLY_EMAIL = "PREFKEY_APPLY_EMAIL";
    public static final String PREFKEY_EMAIL = "email";
    public static final String PREFKEY_PHONE = "phone";
    public static final String PREFKEY_PINCODE = "pincode";
    public static final String PREFKEY_ADDRESS = "address";
    public static final String PREFKEY_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String PREFKEY_TOKEN = "TOKEN";
    public static final String PREFKEY_USER_ID = "USER_ID";
    public static final String PREFKEY_PROFILE_PIC_URL = "profile_url";
    public static final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";
    /**
     * Not final, unlike IMAGE_DIRECTORY_NAME, which holds the same text.
     */
    public static String DIR = "IxraBex";
    /**
     * By file-system convention, the leading dot keeps the folder out of normal directory
     * listings.
     */
    public static final String HIDDEN_DIR = ".IxraBex"; // A hidden dir
    public static final String IMAGE_DIRECTORY_NAME = "IxraBex";
    public static final String PAYMENT_KEY_ID = "payment_key_id"; // Key of payment API
    // PAYMENT THEME
    public static final String PAYMENT_THEME_COLOR = "payment_theme_color";
    public static final String PAYMENT_MERCHANT_NAME = "payment_merchant_name";
    public static final String PAYMENT_lOGO_URL = "payment_logo_url";
    public static final String PAYTM_WEBSITE = "shopapp"; // paytm website
    public static final String PAYTM_THEME = "merchant";
    public static final String GUEST_TOKEN = "guest_token"; // The main key for guest which all guest have
    // RAZORPAY
    public static final String KEY_RAZORPAY_ORDER_ID = "razorpay_order_id";
    /**
     * Holds "phone", the same value as KEY_PHONE and PHONE.
     */
    public static final String KEY_PAYMENT = "phone";
    public static final String KEY_AMOUNT = "final_amount_in_paisa";
    public static final String KEY_PACK_NAME = "pack_name";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_RAZORPAY_PAYMENT_ID = "razorpay_payment_id";
    public static final String KEY_RAZORPAY_SIGNATURE = "razorpay_signature";
    public static final int DEFAULT_DRAFTING_PRICE = 100;
    public static final int DEFAULT_SHIPPING_PRICE = 49;
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_ORDER_ID = "order_id";
    public static final float FIRST_APPEAL_PRICE_199 = 199;
    public static final int DEFAULT_PHONE_FROM_RTI_PRICE = 200;
    public static final int DEFAULT_CONSULTATION_BY_PHONE_PRICE = 499;
    public static final int DEFAULT_CONSULTATION_BY_EMAIL_PRICE = 299;
    /**
     * Action and key strings compared by value, so each must stay unique among the strings used
     * alongside it.
     */
    public static final String LOGOUT = "LOGOUT";
    public static final String PAYMENT_SUCCESS = "PAYMENT_SUCCESS";
    public static final String KEY_ALL_APP_IDS = "KEY_ALL_APP_IDS";

}
