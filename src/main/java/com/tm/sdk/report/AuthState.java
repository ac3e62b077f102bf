package com.tm.sdk.report;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The stored auth answer: its token, auth mode, WAP and bypass flags and config, and the phone
 * number with its expiry.
 */
public final class AuthState {

	public static final String CONFIG = "config";
	public static final String AUTH_MODE = "authMode";
	public static final String PHONE_NUMBER = "phoner_number";
	public static final String PHONE_NUMBER_EXPIRY = "phoner_number_expired";
	private static final String TOKEN = "token";
	private static final String EXPIRY = "expiredTime";
	private static final String WAP = "enableWap";
	private static final String BYPASS = "bypassOnFailure";

	private final SharedPreferences prefs;

	public AuthState(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getToken() {
		return prefs.getString(TOKEN, "");
	}

	/** Auth is due with no token, or once the config's expiredTime (ms) has passed. */
	public boolean isAuthRequired() {
		return getToken().isEmpty() || prefs.getLong(EXPIRY, 0) < System.currentTimeMillis();
	}

	public boolean isWapEnabled() {
		return prefs.getBoolean(WAP, false);
	}

	/** Whether traffic goes direct when auth fails; true until an answer says otherwise. */
	public boolean isBypassOnFailure() {
		return prefs.getBoolean(BYPASS, true);
	}

	public void save(JSONObject answer) {
		JSONObject config = answer.optJSONObject(CONFIG);
		prefs.edit().putString(TOKEN, answer.optString(TOKEN))
				.putString(AUTH_MODE, answer.optString(AUTH_MODE))
				.putBoolean(WAP, answer.optBoolean(WAP))
				.putBoolean(BYPASS, answer.optBoolean(BYPASS, true))
				.putString(CONFIG, config == null ? "" : config.toString())
				.putLong(EXPIRY, config == null ? 0 : config.optLong(EXPIRY)).commit();
	}

	public void savePhoneNumber(String number, long expiredTime) {
		prefs.edit().putString(PHONE_NUMBER, number).putLong(PHONE_NUMBER_EXPIRY, expiredTime).commit();
	}
}
