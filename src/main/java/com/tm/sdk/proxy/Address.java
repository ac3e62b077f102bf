/*
 * Holds a proxy endpoint's host and port, both fixed at construction.
 */
package com.tm.sdk.proxy;

/**
 * A proxy's host and port.
 */
public final class Address {

	private final String host;
	private final int port;

	public Address(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
