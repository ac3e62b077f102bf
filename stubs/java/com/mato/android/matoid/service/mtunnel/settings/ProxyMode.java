/* Stand-in for the native proxy engine's proxy modes (see HttpHandler). */
package com.mato.android.matoid.service.mtunnel.settings;

public enum ProxyMode {
	DEFAULT
}
