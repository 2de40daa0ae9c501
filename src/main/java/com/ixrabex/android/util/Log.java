/*
 * Wraps android.util.Log behind the compile-time DEBUG flag, so while DEBUG is false every method
 * returns without writing anything. Methods without a tag argument use the OI: tag. i(message)
 * also appends the calling method's name, and wtf forwards to d under a fixed tag.
 */
package com.ixrabex.android.util;

public class Log {
	
	private static final String TAG = "OI:";
	/**
	 * Because this is a constant, the guarded branches are dead code while it is false. Callers
	 * still evaluate their message arguments.
	 */
	private static final boolean DEBUG = false;

	public static void d(String message) {
		if (DEBUG)
            android.util.Log.d(TAG, message);
	}
	
	public static void e(String message) {
		if (DEBUG)
            android.util.Log.e(TAG, message);
	}
	
	public static void e(String message, Throwable t) {
		if (DEBUG)
            android.util.Log.e(TAG, message, t);
	}
	
	public static void e(String tag, String message) {
		if (DEBUG)
            android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable t) {
		if (DEBUG)
            android.util.Log.e(tag, message, t);
	}
	
	public static void i(String message) {
		if (DEBUG) {
                // Frame index 3 is read as the caller of i. If i is called through another helper,
                // the helper's name appears in the tag instead.
                android.util.Log.i(TAG + " - " + Thread.currentThread().getStackTrace()[3].getMethodName(), message);
		}
	}
	
	public static void i(String tag, String message) {
		if (DEBUG)
            android.util.Log.i(tag, message);
	}
	
	public static void d(String tag, String message) {
		if (DEBUG)
            android.util.Log.d(tag, message);
	}
	
	@SuppressWarnings("unused")
	public static void wtf(String message) {
		d("Mass", message);
	}
}
