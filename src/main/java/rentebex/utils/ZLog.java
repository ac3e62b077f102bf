/*
 * Writes info, warning and error lines to the Android log under the single tag KengSDK, which the
 * tests filter on.
 */
package rentebex.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class ZLog {
	private static final String TAG = "KengSDK";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void warring(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
