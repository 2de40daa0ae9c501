package com.ixrabex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixrabex.android.Constants;
import com.ixrabex.android.callback.CallbackEndAction;

/**
 * Asks the user to rate the app on the store. The launch count, the first launch time and the
 * opt-out ("rta_opt_out", also read by MainActivity) are kept in the default SharedPreferences.
 */
public class RateThisApp {

    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    /**
     * The dialog is due from the tenth launch, or a week after the first one.
     */
    private static final int LAUNCH_TIMES = 10;
    private static final long INSTALL_DAYS_MS = 7L * 24 * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Counts a launch and keeps the time of the first one.
     */
    public static void onStart(Context context) {
        SharedPreferences pref = prefs(context);
        SharedPreferences.Editor editor = pref.edit();
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * Shows the dialog when it is due and the user has not opted out.
     */
    public static void showRateDialogIfNeeded(Activity activity) {
        SharedPreferences pref = prefs(activity);
        long now = System.currentTimeMillis();
        if (!pref.getBoolean(KEY_OPT_OUT, false) && (pref.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES
                || now - pref.getLong(KEY_INSTALL_DATE, now) >= INSTALL_DAYS_MS)) {
            showRateDialog(activity, null);
        }
    }

    /**
     * Shows the dialog once after a paid application; the caller has checked the opt-out.
     */
    public static void showRateDialogForApply(Activity activity) {
        prefs(activity).edit().remove(Constants.PAYMENT_SUCCESS).apply();
        showRateDialog(activity, null);
    }

    public static void showRateDialogAfterTaskSuccess(Activity activity) {
        showRateDialogAfterTaskSuccess(activity, null);
    }

    /**
     * Shows the dialog unless the user opted out. callback.endAction() runs once the dialog is
     * closed, or at once when it is not shown.
     */
    public static void showRateDialogAfterTaskSuccess(Activity activity, CallbackEndAction callback) {
        if (prefs(activity).getBoolean(KEY_OPT_OUT, false)) {
            if (callback != null) {
                callback.endAction();
            }
            return;
        }
        showRateDialog(activity, callback);
    }

    /**
     * Rate opens the store page, Later starts the count again, Never opts out. Rate opts out too.
     */
    private static void showRateDialog(final Activity activity, final CallbackEndAction callback) {
        final SharedPreferences pref = prefs(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you find this app useful, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        String id = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.endAction();
                        }
                    }
                })
                .show();
    }
}
