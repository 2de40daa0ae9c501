/*
 * Holds only string constants, with no methods or state, that name analytics categories, screens,
 * buttons, steps and outcomes. The constants fall loosely into groups: CATEGORY_ names, request
 * events with success, failed and sometimes empty variants, NAV_MENU_ entries, login events, and
 * apply-flow step labels with generic outcome words. Each field is a public static final String,
 * so javac inlines its text into the classes that use it. Changing a value therefore takes effect
 * only after those callers are rebuilt.
 */
package com.ixrabex.android.util;

public class Analytics {


    /**
     * These four CATEGORY_ values are upper case with underscores, while those from
     * CATEGORY_UPLOAD on use spaced title case. Compare against the exact text rather than
     * assuming one style.
     */
    public static final String CATEGORY_ACTION_BAR = "ACTION_BAR";
    public static final String CATEGORY_SECOND_APPEAL = "SECOND_APPEAL";
    public static final String CATEGORY_FIRST_APPEAL = "FIRST_APPEAL";
    public static final String CATEGORY_TRACK_RTI = "TRACK_RTI";

    public static final String BUTTON_APPLY_AT_HOME = "";
    public static final String CATEGORY_UPLOAD = "Upload";
    public static final String CATEGORY_LOG_OUT = "Log Out";
    public static final String CATEGORY_NOTIFICATION = "Notification";
    public static final String CATEGORY_MAIN_FRAGMENT = "Main Fragment";
    public static final String CATEGORY_SIDE_NAV_PANEL = "Side Navigation Panel";
    /**
     * The stored text reads Sign/Sign Up, which differs from the field name, so search by this
     * value when tracing.
     */
    public static final String CATEGORY_SIGN_IN_SIGN_UP = "Sign/Sign Up";
    public static final String HOME = "Home";
    public static final String VIEW_HOME = "";
    public static final String BUTTON_HELP_AT_HOME = "";
    public static final String BUTTON_CONTACT_AT_HOME = "";

    public static final String BUTTON_TRACK_AT_HOME = "";

    /**
     * Apply-flow events share the Apply_ prefix with underscore separators. Any lookup must match
     * the value text exactly, including its spelling.
     */
    public static final String APPLY_CHOOSE_RTI ="Apply_Choose_RTI";
    public static final String APPLY_PERSONAL_DETAILS = "Apply_Personal_details";
    public static final String APPLY_SUMMERY = "Apply_Summery";
    /**
     * The App_No_Request set ends in Success and Failed, but the payment, my-application and
     * more-info sets below end in upper-case SUCCESS and FAILED. Suffixes cannot be matched
     * case-sensitively across groups.
     */
    public static final String APPLY_APP_NO_REQUEST = "Apply_App_No_Request";
    public static final String APPLY_APP_NO_REQUEST_SUCCESS = "Apply_App_No_Request_Success";
    public static final String APPLY_APP_NO_REQUEST_FAILED = "Apply_App_No_Request_Failed";
    /**
     * The value keeps an Apply_ prefix that the field name drops.
     */
    public static final String PAYMENT_SUCCESS_REQUEST = "Apply_Payment_Success_Request";
    public static final String PAYMENT_REQUEST_PAYTM = "Payment Request Paytm";
    public static final String PAYMENT_SUCCESS_REQUEST_SUCCESS = "Apply_Payment_Success_Request_SUCCESS";
    public static final String PAYMENT_SUCCESS_REQUEST_FAILED = "Apply_Payment_Success_Request_FAILED";
    public static final String MY_APPLICATION = "My_Application";
    public static final String MY_APPLICATION_REQUEST = "My_Application_Request";
    public static final String MY_APPLICATION_REQUEST_SUCCESS = "My_Application_Request_SUCCESS";
    public static final String MY_APPLICATION_REQUEST_FAILED = "My_Application_Request_FAILED";
    public static final String MY_APPLICATION_REQUEST_EMPTY = "My_Application_Request_EMPTY";
    public static final String REQUEST_SERVER = "Request Server";
    public static final String MORE_INFO_NEEDED = "MORE_INFO_NEEDED";
    public static final String MORE_INFO_NEEDED_REQUEST = "MORE_INFO_NEEDED_Request";
    public static final String MORE_INFO_NEEDED_REQUEST_SUCCESS = "MORE_INFO_NEEDED_Request_SUCCESS";
    public static final String MORE_INFO_NEEDED_REQUEST_FAILED = "MORE_INFO_NEEDED_Request_FAILED";
    public static final String MORE_INFO_NEEDED_REQUEST_EMPTY = "MORE_INFO_NEEDED_Request_EMPTY";
    public static final String SECOND_APPEAL_PAYMENT = "SECOND_APPEAL_PAYMENT";
    /**
     * The stored text carries a _TO_IXRABEX suffix the field name lacks, so search by value, not
     * by name, when tracing this event.
     */
    public static final String SECOND_APPEAL_PAYMENT_STATUS = "SECOND_APPEAL_PAYMENT_STATUS_TO_IXRABEX";
    public static final String FIRST_APPEAL_PAYMENT = "FIRST_APPEAL_PAYMENT";
    /**
     * Like the second-appeal status above, the stored text ends in a _TO_IXRABEX suffix that the
     * field name omits.
     */
    public static final String FIRST_APPEAL_PAYMENT_STATUS = "FIRST_APPEAL_PAYMENT_STATUS_TO_IXRABEX";

    /**
     * Each NAV_MENU_ value is exactly its own field name, unlike most constants above, where case
     * or wording differs.
     */
    public static final String NAV_MENU_APPLY = "NAV_MENU_APPLY";
    public static final String NAV_MENU_MY_APPLICATIONS = "NAV_MENU_MY_APPLICATIONS";
    public static final String NAV_MENU_MORE_INFO_NEEDED = "NAV_MENU_MORE_INFO_NEEDED";
    public static final String NAV_MENU_PRICING = "NAV_MENU_PRICING";
    public static final String NAV_MENU_CONTACT = "NAV_MENU_CONTACT";
    public static final String NAV_MENU_HELP = "NAV_MENU_HELP";
    public static final String NAV_MENU_ABOUT_US = "NAV_MENU_ABOUT_US";
    public static final String NAV_MENU_UPLOAD_ATTACHMENT = "NAV_MENU_UPLOAD_ATTACHMENT";
    public static final String NAV_MENU_UPLOAD_SIGNATURE = "NAV_MENU_UPLOAD_SIGNATURE";
    public static final String NAV_MENU_LOG_OUT = "NAV_MENU_LOG_OUT";

    public static final String APP_DETAILS = "App Details";


    /**
     * Google events and LOGIN_SERVER_ events are separate values, so a provider outcome and a
     * server outcome are recorded under different texts.
     */
    public static final String GOOGLE_LOGIN_FAILED = "Google_Login_Failed";
    public static final String GOOGLE_LOGIN = "Google_Login";
    public static final String GUEST_LOGIN = "Guest_Login";
    public static final String GOOGLE_LOGOUT = "Google_Logout";
    public static final String LOGIN_SERVER_SUCCESS = "Login_Server_Success";
    public static final String LOGIN_SERVER_FAILED = "Login_Server_Failed";
    public static final String GOOGLE_LOGIN_ITEM_CLICK = "Google_Login_item_click";


    /**
     * ACTION_CLICK is the only ACTION_ constant. The other values in this group are labels written
     * with spaces.
     */
    public static final String ACTION_CLICK = "CLICK";
    public static final String NEXT_CLICK = "Next Click";
    public static final String APPLY_EDIT_RTI_APPLICATION_DESCRIPTION = "Edit RTI Application Description";
    public static final String PAY_NOW = "PAY Now";

    public static final String BLOG = "Blog";
    /**
     * Both values carry an IxraBex prefix with spaces, unlike the underscore-style request events
     * above.
     */
    public static final String SERVER_FAILED = "IxraBex Server Failed";
    public static final String SIGN_IN_REQUEST = "IxraBex SignIn Request";

    /**
     * The step labels below, from Choose RTI through Payment Acknowledge, are written as short
     * spaced phrases to go with this category.
     */
    public static final String CATEGORY_APPLY_RTI = "Apply RTI";

    public static final String APPLY_RTI_CHOOSE_RTI = "Choose RTI";
    public static final String APPLY_RTI_DETAILS_ACTIVITY = "RTI Details Dialogue";
    public static final String APPLY_RTI_PERSONAL_DETAILS = "Personal Details Filled";
    public static final String APPLY_RTI_SUMMERY = "Summery";
    public static final String APPLY_RTI_PAYMENT = "Payment";
    public static final String APPLY_RTI_PAYMENT_ACKNOWLEDGE = "Payment Acknowledge";
    /**
     * SUCCESS and FAILED are standalone words. The constants above that end in the same text spell
     * it out literally and are not built from these fields.
     */
    public static final String SUCCESS ="SUCCESS";
    public static final String FAILED = "FAILED";
    /**
     * OPEN and OPENED are different texts, so one event should use one of them consistently.
     */
    public static final String OPEN = "Open";
    public static final String APPLY_RTI_DETAILS_SENT_TO_SERVER = "Apply RTI Details Sent to server";
    public static final String APP_STATUS = "App Status";
    public static final String SIGNATURE = "Signature";
    public static final String OPENED = "Opened";
    public static final String REQUEST = "Request";
    public static final String RECEIVED = "Received";
}
