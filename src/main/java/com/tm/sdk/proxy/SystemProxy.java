package com.tm.sdk.proxy;

import android.content.Context;

/**
 * The app's HTTP and HTTPS proxy (the http(s).proxyHost/proxyPort properties that its connections
 * follow).
 */
public final class SystemProxy {

	private static final String[] SCHEMES = {"http", "https"};

	private SystemProxy() {
	}

	public static void set(Context context, String host, int port) {
		for (String scheme : SCHEMES) {
			System.setProperty(scheme + ".proxyHost", host);
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
	}

	public static void reset(Context context) {
		for (String scheme : SCHEMES) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
	}
}
