/*
 * Stand-in for the GCM client library (com.google.android.gcm), which is not served anywhere.
 * The push service is not rebuilt: register() makes a registration id on the device and hands it
 * to the app's GCMIntentService as the service would.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Registers the device and keeps the registration id and the registered-on-server flag in
 * preferences.
 */
public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Every device here can receive messages, so there is nothing to check.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException when the manifest lacks the app's GCMIntentService.
     */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(service(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + service(context).getClassName() + " in the manifest");
        }
    }

    /**
     * The stored registration id, or "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Makes a registration id, stores it and delivers it to the app's GCMIntentService.
     */
    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        setRegistrationId(context, regId);
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setComponent(service(context));
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /**
     * Stores the id and returns the one it replaces.
     */
    static String setRegistrationId(Context context, String regId) {
        String old = getRegistrationId(context);
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        return old;
    }

    private static ComponentName service(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
