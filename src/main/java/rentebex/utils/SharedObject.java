/*
 * Static int and string get and put helpers over one private preferences file named kengsdk,
 * opened through Utils.getContext on every call. Writes use apply, so they reach disk
 * asynchronously but are visible to later reads at once.
 */
package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储
 */
public class SharedObject {
	private static SharedPreferences prefs() {
		return Utils.getContext().getSharedPreferences("kengsdk", Context.MODE_PRIVATE);
	}

	public static void updateKey(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static int getKey(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static void updateKey(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static String getKey(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}
}
