package com.google.a;

import android.util.Log;

/**
 * The proxy SDK's log, by level: a debug, b error, c info, d warning.
 */
public final class c {

	private c() {
	}

	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void a(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}

	public static void a(Throwable e, String tag) {
		Log.d(tag, String.valueOf(e.getMessage()), e);
	}

	public static void b(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void c(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.w(tag, msg);
	}
}
