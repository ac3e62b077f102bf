package com.tm.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.report.AuthState;

/**
 * What the SDK keeps between starts: the last auth answer (through AuthState), with the config
 * that it carried, the phone number, and the device's marks.
 */
public final class LocalConfigStore {

	private final SharedPreferences prefs;
	private final AuthState stateHolder;
	private String parsedConfig;
	private MaaConfig config;

	public LocalConfigStore(Context context) {
		prefs = context.getSharedPreferences("tm_sdk", Context.MODE_PRIVATE);
		stateHolder = new AuthState(prefs);
	}

	/** The stored config, parsed again only when a new one was stored. */
	public synchronized MaaConfig getConfig() {
		String local = getLocalConfig();
		if (config == null || !local.equals(parsedConfig)) {
			config = MaaConfig.parse(local);
			parsedConfig = local;
		}
		return config;
	}

	public String getLocalConfig() {
		return readString(AuthState.CONFIG, "");
	}

	public AuthState getStateHolder() {
		return stateHolder;
	}

	public String getToken() {
		return stateHolder.getToken();
	}

	public String getAuthMode() {
		return readString(AuthState.AUTH_MODE, "");
	}

	public String getUserInfoToken() {
		return readString(AuthState.PHONE_NUMBER, "");
	}

	public boolean isUserInfoExpired() {
		return prefs.getLong(AuthState.PHONE_NUMBER_EXPIRY, 0) < System.currentTimeMillis();
	}

	public boolean readBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public String readString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public int readInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public void setNdkCrashMark(boolean mark) {
		prefs.edit().putBoolean("ndk_crash_mark", mark).apply();
	}

	public void setWsgSupport(int value) {
		prefs.edit().putInt("wsg_support", value).apply();
	}
}
