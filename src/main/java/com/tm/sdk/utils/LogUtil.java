package com.tm.sdk.utils;

import android.util.Log;

/**
 * The proxy SDK's log, by level: d debug, e error, i info, w warning.
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}

	public static void d(Throwable e, String tag) {
		Log.d(tag, String.valueOf(e.getMessage()), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
