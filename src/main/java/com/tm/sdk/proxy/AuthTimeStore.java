/*
 * Keeps each process's last auth time in a private preferences file keyed by process name. A name
 * never stored reads as 0.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The time of each process's last auth.
 */
final class AuthTimeStore {

	private final SharedPreferences prefs;

	AuthTimeStore(Context context) {
		prefs = context.getSharedPreferences("tm_sdk_auth_time", Context.MODE_PRIVATE);
	}

	long getLastAuthTime(String processName) {
		return prefs.getLong(processName, 0);
	}

	void setLastAuthTime(String processName, long time) {
		prefs.edit().putLong(processName, time).apply();
	}
}
