/*
 * Static wrappers over android.util.Log in which the one-argument forms use TAG. Nothing is logged
 * unless DEBUG is true and the message is non-null, and since DEBUG is declared false, every call
 * does nothing.
 */
package com.quanonor.bsuw.util;

import android.util.Log;

public class LogUtils {
	public static final String TAG = "lhsx...";
	public static final boolean DEBUG = false;

	/** Don't let anyone instantiate this class. */
	private LogUtils() {
	}

	public static void d(String s) {
		d(TAG, s);
	}

	public static void e(String s) {
		e(TAG, s);
	}

	public static void i(String s) {
		i(TAG, s);
	}

	public static void v(String s) {
		v(TAG, s);
	}

	/**
	 * Logs at error level under TAG.
	 */
	public static void exception(String s) {
		e(s);
	}

	public static void d(String tag, String s) {
		if (DEBUG && null != s) {
			Log.d(tag, s);
		}
	}

	public static void e(String tag, String s) {
		if (DEBUG && null != s) {
			Log.e(tag, s);
		}
	}

	public static void i(String tag, String s) {
		if (DEBUG && null != s) {
			Log.i(tag, s);
		}
	}

	public static void v(String tag, String s) {
		if (DEBUG && null != s) {
			Log.v(tag, s);
		}
	}
}
