/* Stand-in for the native proxy engine's debug levels (see HttpHandler). */
package com.mato.android.matoid.service.mtunnel.settings;

public enum DebugLevel {
	DEBUG
}
