/* Stand-in for the native proxy engine's work modes (see HttpHandler). */
package com.mato.android.matoid.service.mtunnel.settings;

public enum WorkMode {
	PROXY
}
