package com.tm.sdk.utils;

/**
 * The SDK's server and default proxy node are settings (system properties) that point at this
 * machine unless set: tm.sdk.server (the server's base URL) and tm.sdk.host.
 */
public final class AppConstants {

	public static final boolean DEBUG = false;

	public static final String DEFAULT_HOST = System.getProperty("tm.sdk.host", "127.0.0.1");

	public static final String BASE_URL = System.getProperty("tm.sdk.server", "http://" + DEFAULT_HOST);

	private AppConstants() {
	}
}
