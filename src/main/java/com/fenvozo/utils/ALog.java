/*
 * Sends log output to android.util.Log under one fixed tag. Verbose, debug, info and warning calls
 * pass only if their bitmask overlaps the LEVEL filter, while the error calls always log. The
 * Object and Class overloads prefix the message with the class's simple name and pass it to the
 * String forms.
 */
package com.fenvozo.utils;

import android.util.Log;

public class ALog {

	public static final boolean ENABLED = true;

	public static final int MASK_NONE = 0;
	public static final int MASK_VERBOSE = 1 << 0;//1
	public static final int MASK_DEBUG = 1 << 1;//2
	public static final int MASK_INFO = 1 << 2;//4
	/**
	 * Warning reuses the info and verbose bits, so warnings are logged whenever either of those
	 * levels is enabled.
	 */
	public static final int MASK_WARNING = MASK_INFO | MASK_VERBOSE;//5

	//111 - all levels
	public static final int ALL_MASK = MASK_VERBOSE | MASK_DEBUG | MASK_INFO;//7

	/**
	 * Filter value for the logger (NONE, VERBOSE, DEBUG, INFO, WARNING)
	 */
	public static final int LEVEL = MASK_INFO | MASK_DEBUG | MASK_VERBOSE;

	/**
	 * Indicates if a level should be logged or not
	 * 
	 * @param level
	 *            level to be compared with the filter value to determine the result
	 * @return true if the requested level is allowed for logger, false otherwise
	 */
	public static boolean isMaskEnabled(int level) {
		// Both sides are cut to the three known bits and must share one. With LEVEL 7, debug (2)
		// gives 2 & 7 = 2, which is enabled. With LEVEL 4 alone, debug gives 0 and is dropped,
		// while warning gives 5 & 4 = 4 and is kept. MASK_NONE always gives false.
		return ((ALL_MASK & level) & (ALL_MASK & LEVEL)) != 0;
	}

	private static final String TAG = "SWISS";

	public static void d(String msg) {
		if (ALog.isMaskEnabled(MASK_DEBUG))
			Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (ALog.isMaskEnabled(MASK_INFO))
			Log.i(TAG, msg);
	}

	public static void v(String msg) {
		if (ALog.isMaskEnabled(MASK_VERBOSE))
			Log.v(TAG, msg);
	}

	public static void w(String msg) {
		if (ALog.isMaskEnabled(MASK_WARNING))
			Log.w(TAG, msg);
	}

	/**
	 * objSource must not be null, since getClass() is called on it.
	 */
	public static void d(Object objSource, String msg) {
		d(objSource.getClass(), msg);
	}

	public static void d(Class<?> clazz, String msg) {
		d(clazz.getSimpleName() + ": " + msg);
	}

	public static void i(Object objSource, String msg) {
		i(objSource.getClass(), msg);
	}

	public static void i(Class<?> clazz, String msg) {
		i(clazz.getSimpleName() + ": " + msg);
	}

	public static void v(Object objSource, String msg) {
		v(objSource.getClass(), msg);
	}

	public static void v(Class<?> clazz, String msg) {
		v(clazz.getSimpleName() + ": " + msg);
	}

	public static void w(Object objSource, String msg) {
		w(objSource.getClass(), msg);
	}

	public static void w(Class<?> clazz, String msg) {
		w(clazz.getSimpleName() + ": " + msg);
	}

	public static void w(String msg, Throwable t) {
		if (ALog.isMaskEnabled(MASK_WARNING))
			Log.w(TAG, msg, t);
	}

	/**
	 * Error overloads skip isMaskEnabled, so errors log whatever LEVEL is.
	 */
	public static void e(Class<?> clazz, String msg, Throwable e) {
		Log.e(TAG, clazz.getSimpleName() + ": " + msg, e);
	}

	public static void e(Class<?> clazz, String msg) {
		Log.e(TAG, clazz.getSimpleName() + ": " + msg);
	}

	public static void e(Object objSource, String msg, Throwable e) {
		e(objSource.getClass(), msg, e);
	}

	public static void e(Object objSource, String msg) {
		e(objSource.getClass(), msg);
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Logs the throwable with the fixed message "Exception".
	 */
	public static void e(Throwable e) {
		e("Exception", e);
	}

}
